/*
 * Wraps one slf4j logger named after this class, so every library line shares that category. info
 * hands its {} format and its arguments straight to slf4j.
 */
package com.galritor.agile.framework.core.dapper.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The library's logger. */
public final class JaLog {

  private static final Logger Log = LoggerFactory.getLogger(JaLog.class);

  private JaLog() {
  }

  public static Logger get() {
    return Log;
  }

  public static void info(String format, Object... args) {
    Log.info(format, args);
  }
}
