package com.galritor.agile.framework.core.dapper.aspect;

import java.util.List;
import java.util.stream.Collectors;

/** An AspectJ expression of the calls that the dapper aspect traces. */
public interface JaDapperAspectPointcut {

  String getPointcut();

  /** Joins the expressions of the application's beans. */
  final class Container {

    /** Used when the application declares no expression: every RestController. */
    private static final String DefaultPointcut =
        "@within(org.springframework.web.bind.annotation.RestController)";

    private Container() {
    }

    public static String get(List<JaDapperAspectPointcut> pointcuts) {
      // An empty list falls back to the default. A null list throws.
      if (pointcuts.isEmpty()) {
        return DefaultPointcut;
      }
      // Joined with ||, so a call that matches any expression is traced: "a()" and "b()" give "a()
      // || b()".
      return pointcuts.stream().map(JaDapperAspectPointcut::getPointcut).collect(Collectors.joining(" || "));
    }
  }
}
