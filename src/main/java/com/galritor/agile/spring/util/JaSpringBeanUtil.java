/*
 * Looks up beans through the context held by JaSpringContextUtil. Until that holder receives the
 * context, each call fails with a NullPointerException.
 */
package com.galritor.agile.spring.util;

import java.util.ArrayList;
import java.util.List;

/** Beans of the application context. */
public final class JaSpringBeanUtil {

  private JaSpringBeanUtil() {
  }

  public static <T> T getBean(Class<T> beanClass) {
    return JaSpringContextUtil.getApplicationContext().getBean(beanClass);
  }

  public static Object getBean(String beanName) {
    return JaSpringContextUtil.getApplicationContext().getBean(beanName);
  }

  public static <T> List<T> getBeanList(Class<T> beanClass) {
    // The values are copied into a new list, so the caller may change it; the order follows the
    // map that getBeansOfType returns.
    return new ArrayList<>(JaSpringContextUtil.getApplicationContext().getBeansOfType(beanClass).values());
  }
}
