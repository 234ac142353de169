package com.galritor.agile.framework.core.dapper.log.logback;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaMDC;

/** Puts the trace id into Spring Boot's logback pattern. */
public final class JaLogback {

  private JaLogback() {
  }

  public static void init() {
    // Spring Boot builds its log pattern from this key. %5p pads the level, so lines read " INFO
    // [traceid] ...".
    JaProperty.getPropertyMap().put("logging.pattern.level", "%5p [%X{" + JaMDC.TraceId + "}]");
  }
}
