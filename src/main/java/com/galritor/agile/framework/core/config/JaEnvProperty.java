package com.galritor.agile.framework.core.config;

/** The env the application runs in. */
public final class JaEnvProperty {

  private JaEnvProperty() {
  }

  /** System property "env", else environment variable "ENV", else null. */
  public static String getEnv() {
    String env = System.getProperty("env");
    // The system property wins over the variable, even when the property is set to an empty
    // string.
    return null != env ? env : System.getenv("ENV");
  }

  /**
   * Runs every JaEnvPropertyHandler that ServiceLoader finds on the classpath.
   */
  public static void init() {
    JaPropertyHandler.Processor.loadJaPropertyHandler(JaEnvPropertyHandler.class);
  }
}
