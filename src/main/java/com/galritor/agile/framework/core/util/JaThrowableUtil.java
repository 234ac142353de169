/*
 * Finds the innermost cause of a throwable chain.
 */
package com.galritor.agile.framework.core.util;

/** Throwable helpers. */
public final class JaThrowableUtil {

  private JaThrowableUtil() {
  }

  /** The innermost cause. */
  public static Throwable getCause(Throwable throwable) {
    // Stops when there is no cause or when a throwable names itself as its cause. A throwable with
    // no cause is returned as is, and the argument must not be null.
    while (null != throwable.getCause() && throwable != throwable.getCause()) {
      throwable = throwable.getCause();
    }
    return throwable;
  }
}
