package com.galritor.agile.framework.core.dapper.aspect;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Drops arguments from the span line. */
public interface JaReqArgsFilter {

  /** True drops the argument. */
  boolean filter(Object arg);

  /** The application's filters. */
  final class Container {

    /**
     * Volatile, for the same reason as the resolvers. Empty until init, so every argument is kept.
     */
    private static volatile List<JaReqArgsFilter> Filters = Collections.emptyList();

    private Container() {
    }

    public static void init(List<JaReqArgsFilter> filters) {
      Filters = filters;
    }

    /** The arguments that no filter drops. */
    public static List<Object> filter(Object[] args) {
      // An argument is kept only when every filter returns false. With no filters, all arguments
      // are kept. A null array throws.
      return Arrays.stream(args)
          .filter(arg -> Filters.stream().noneMatch(filter -> filter.filter(arg)))
          .collect(Collectors.toList());
    }
  }
}
