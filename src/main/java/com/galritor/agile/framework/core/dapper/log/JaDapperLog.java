package com.galritor.agile.framework.core.dapper.log;

import org.slf4j.LoggerFactory;

/** Tells which logging backend slf4j is bound to. */
public final class JaDapperLog {

  private JaDapperLog() {
  }

  public static boolean getUseLogback() {
    // Compares the factory's class name, so logback need not be on the classpath for this check.
    return LoggerFactory.getILoggerFactory().getClass().getName().startsWith("ch.qos.logback.");
  }
}
