package com.galritor.agile.framework.core.dapper.log;

import java.util.UUID;

import org.slf4j.MDC;

/** The thread's trace id, kept in the slf4j MDC. */
public final class JaMDC {

  /** The MDC key and the HTTP header of the trace id. */
  public static final String TraceId = "traceId";

  private JaMDC() {
  }

  /** The thread's trace id; a new one is made and kept when there is none. */
  public static String get() {
    String traceId = MDC.get(TraceId);
    // The new id is stored in the MDC, so later calls on this thread return the same id.
    if (null == traceId) {
      // A UUID without its dashes: 32 hex characters.
      traceId = UUID.randomUUID().toString().replace("-", "");
      set(traceId);
    }
    return traceId;
  }

  public static void set(String traceId) {
    MDC.put(TraceId, traceId);
  }

  public static void remove() {
    MDC.remove(TraceId);
  }
}
