package com.galritor.agile.framework.core.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Properties of the application, loaded at start and pushed into the environment. */
public final class JaProperty {

  /**
   * Shared by all threads. ConcurrentHashMap rejects null keys and values, so putting a null, or
   * getting with a null key, throws.
   */
  private static final Map<String, String> PropertyMap = new ConcurrentHashMap<>();

  private JaProperty() {
  }

  public static Map<String, String> getPropertyMap() {
    return PropertyMap;
  }

  public static String get(String key, String defaultValue) {
    return PropertyMap.getOrDefault(key, defaultValue);
  }
}
