/*
 * Adds one interceptor that handles each outgoing request. It copies the current thread's context
 * headers from WebContextChain onto the request, then times the exchange and logs the method, URI,
 * status and milliseconds.
 */
package com.galritor.agile.spring.boot.dapper.node;

import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.web.context.WebContextChain;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RestTemplate;

/** A RestTemplate that passes the request's context on and logs a span line for each call. */
public class JaNodeSpanRestTemplate extends RestTemplate {

  public JaNodeSpanRestTemplate() {
    getInterceptors().add((request, body, execution) -> {
      Map<String, String> headers = new HashMap<>();
      WebContextChain.getInstance().transmit(headers);
      // set replaces any header of the same name that the caller put on the request.
      headers.forEach(request.getHeaders()::set);
      long start = System.currentTimeMillis();
      ClientHttpResponse response = execution.execute(request, body);
      // The log call comes after execute, so a call that throws leaves no span line.
      JaLog.info("span {} {} status:{} cost:{}ms", request.getMethod(), request.getURI(),
          response.getRawStatusCode(), System.currentTimeMillis() - start);
      return response;
    });
  }
}
