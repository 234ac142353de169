/*
 * Writes an object to a servlet response as UTF-8 JSON through one shared ObjectMapper. That
 * mapper omits null fields and ignores unknown properties.
 */
package com.galritor.agile.framework.web.util;

import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.io.serialize.json.adapter.jackson.JaJacksonProcessor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Servlet helpers. */
public final class JaServletUtil {

  private static final ObjectMapper Mapper = JaJacksonProcessor.createObjectMapper();

  private JaServletUtil() {
  }

  /** Writes the result as JSON. */
  public static void printResponse(HttpServletRequest request, HttpServletResponse response, Object result) {
    // The content type is set before getWriter, because the writer's charset is fixed when
    // getWriter is first called.
    response.setContentType("application/json;charset=UTF-8");
    try {
      // Jackson's write errors are IOExceptions too, so they are logged with the request URI and
      // not rethrown. Other runtime exceptions reach the caller.
      Mapper.writeValue(response.getWriter(), result);
    } catch (IOException ex) {
      JaLog.get().error("print response of {}", request.getRequestURI(), ex);
    }
  }
}
