package com.galritor.agile.framework.core.dapper.aspect;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/** Gives a traced method its node id. */
public interface JaNodeSpanResolver {

  /** The node id, or null when this resolver has none for the method. */
  String resolve(Method method);

  /** The application's resolvers. */
  final class Container {

    /**
     * Volatile, because init swaps the whole list while request threads read it. It is empty until
     * init, so every id falls back to the default.
     */
    private static volatile List<JaNodeSpanResolver> Resolvers = Collections.emptyList();

    private Container() {
    }

    public static void init(List<JaNodeSpanResolver> resolvers) {
      Resolvers = resolvers;
    }

    /** The first id that a resolver gives, else SimpleClassName#method. */
    public static String resolve(Method method) {
      for (JaNodeSpanResolver resolver : Resolvers) {
        // The first non-null id wins, so the order of the list decides between resolvers that both
        // match.
        String nodeId = resolver.resolve(method);
        if (null != nodeId) {
          return nodeId;
        }
      }
      // OrderService.create gives "OrderService#create". Overloads share one id.
      return method.getDeclaringClass().getSimpleName() + "#" + method.getName();
    }
  }
}
