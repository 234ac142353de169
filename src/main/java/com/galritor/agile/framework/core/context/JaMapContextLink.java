package com.galritor.agile.framework.core.context;

import com.galritor.agile.framework.core.util.JaStringUtil;

import java.util.Map;

/** One part of the per-request context, read from and written to headers; found by ServiceLoader. */
public interface JaMapContextLink<T> {

  /** Takes this part from the incoming headers. */
  void inherit(Map<String, String> source, T context);

  /** Writes this part into the outgoing headers. */
  void transmit(T source, Map<String, String> target);

  /** Clears this part from the thread. */
  void remove();

  /** Puts the value only when it is not empty. */
  default void transmit(Map<String, String> target, String key, String value) {
    // Skipping an empty value leaves the key out, so the receiving side inherits nothing for it
    // rather than an empty header.
    if (JaStringUtil.isNotEmpty(value)) {
      target.put(key, value);
    }
  }
}
