/*
 * Null-tolerant string checks.
 */
package com.galritor.agile.framework.core.util;

/** String checks. */
public final class JaStringUtil {

  private JaStringUtil() {
  }

  public static boolean isEmpty(String str) {
    return null == str || str.isEmpty();
  }

  public static boolean isNotEmpty(String str) {
    return !isEmpty(str);
  }

  /** Not null and not blank. */
  public static boolean isSafeNotEmpty(String str) {
    // Unlike isEmpty, a blank string such as "  " counts as empty here, because trim removes the
    // spaces.
    return null != str && !str.trim().isEmpty();
  }
}
