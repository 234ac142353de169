/*
 * Null-safe non-empty checks for arrays, collections and maps. Each check gives false both for
 * null and for a size of zero.
 */
package com.galritor.agile.framework.core.util.datastructure;

import java.util.Collection;
import java.util.Map;

/** Collection checks. */
public final class JaCollectionUtil {

  private JaCollectionUtil() {
  }

  public static <T> boolean isNotEmpty(T[] array) {
    return null != array && array.length > 0;
  }

  public static boolean isNotEmpty(Collection<?> collection) {
    return null != collection && !collection.isEmpty();
  }

  public static boolean isNotEmpty(Map<?, ?> map) {
    return null != map && !map.isEmpty();
  }
}
