/*
 * Stores the ApplicationContext that Spring hands to this bean in a static field, so static code
 * elsewhere can reach it. The field stays null until setApplicationContext runs.
 */
package com.galritor.agile.spring.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** Holds the application context. */
public class JaSpringContextUtil implements ApplicationContextAware {

  private static ApplicationContext applicationContext;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) {
    JaSpringContextUtil.applicationContext = applicationContext;
  }

  public static ApplicationContext getApplicationContext() {
    return applicationContext;
  }
}
