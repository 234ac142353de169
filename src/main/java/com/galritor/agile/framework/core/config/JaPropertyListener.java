/*
 * Keeps two static lists of callbacks that callers fill and later run on demand. The lists do not
 * order their own runs, so the caller must run the common list before the business one. Because
 * the lists are copy-on-write, a listener added during a run is not seen by that run.
 */
package com.galritor.agile.framework.core.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners run after the properties are loaded: the common ones first, then the business ones. */
public final class JaPropertyListener {

  private static final List<Runnable> CommonListeners = new CopyOnWriteArrayList<>();

  private static final List<Runnable> BizListeners = new CopyOnWriteArrayList<>();

  private JaPropertyListener() {
  }

  public static void addCommonListener(Runnable listener) {
    CommonListeners.add(listener);
  }

  public static void addBizListener(Runnable listener) {
    BizListeners.add(listener);
  }

  public static void executeCommonListener() {
    // Runs in the order the listeners were added; an exception from one listener stops the rest
    // and reaches the caller.
    CommonListeners.forEach(Runnable::run);
  }

  public static void executeBizListener() {
    BizListeners.forEach(Runnable::run);
  }
}
