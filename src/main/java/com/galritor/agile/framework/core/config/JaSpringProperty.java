/*
 * Holds the env and the application name in static volatile fields, so a value written by one
 * thread is seen by every reader. Both stay null until their setters run.
 */
package com.galritor.agile.framework.core.config;

/** Env and application name read from the Spring environment. */
public final class JaSpringProperty {

  private static volatile String env;

  private static volatile String applicationName;

  private JaSpringProperty() {
  }

  public static String getEnv() {
    return env;
  }

  public static void setEnv(String env) {
    JaSpringProperty.env = env;
  }

  public static String getApplicationName() {
    return applicationName;
  }

  public static void setApplicationName(String applicationName) {
    JaSpringProperty.applicationName = applicationName;
  }
}
