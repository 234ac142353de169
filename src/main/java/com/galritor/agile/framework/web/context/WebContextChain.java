/*
 * Carries a request's context through its thread. inherit puts the incoming trace id into the MDC,
 * stores a new JaCoreContextEntity, and hands every header to each link that ServiceLoader finds.
 * transmit writes the trace id and each link's part into an outgoing header map, and remove clears
 * the links, the entity and the MDC. All of this state is thread-local, so the calls must run on
 * the same thread in the order inherit, any number of transmits, then remove.
 */
package com.galritor.agile.framework.web.context;

import com.galritor.agile.framework.core.context.JaMapContextLink;
import com.galritor.agile.framework.core.context.biz.JaCoreContextEntity;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.util.JaStringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.servlet.http.HttpServletRequest;

/** The request's context: its trace id and the parts of the {@link JaMapContextLink}s. */
public final class WebContextChain {

  /**
   * A single eager instance, so the list of links is fixed once, when the class loads.
   */
  private static final WebContextChain Instance = new WebContextChain();

  private final List<JaMapContextLink<JaCoreContextEntity>> links = new ArrayList<>();

  @SuppressWarnings("unchecked")
  private WebContextChain() {
    // Providers come from the service entries for JaMapContextLink. The cast is unchecked, so each
    // provider must accept a JaCoreContextEntity.
    for (JaMapContextLink<?> link : ServiceLoader.load(JaMapContextLink.class)) {
      links.add((JaMapContextLink<JaCoreContextEntity>) link);
    }
  }

  public static WebContextChain getInstance() {
    return Instance;
  }

  /** Sets up the thread's context from the request's headers. */
  public void inherit(HttpServletRequest request) {
    String traceId = request.getHeader(JaMDC.TraceId);
    // An absent or empty header leaves the MDC as it is. transmit later makes an id when none is
    // set.
    if (JaStringUtil.isNotEmpty(traceId)) {
      JaMDC.set(traceId);
    }
    JaCoreContextEntity context = new JaCoreContextEntity();
    JaCoreContextEntity.ContextThreadLocal.set(context);
    Map<String, String> headers = new HashMap<>();
    // getHeader returns only the first value of a repeated header, so only that value reaches the
    // links.
    for (String name : Collections.list(request.getHeaderNames())) {
      headers.put(name, request.getHeader(name));
    }
    links.forEach(link -> link.inherit(headers, context));
  }

  /** Writes the thread's context into outgoing headers. */
  public void transmit(Map<String, String> target) {
    // JaMDC.get creates and stores an id when none is set, so every outgoing map carries a trace
    // id.
    target.put(JaMDC.TraceId, JaMDC.get());
    // This is null when inherit has not run on this thread, and the links then receive null.
    JaCoreContextEntity context = JaCoreContextEntity.ContextThreadLocal.get();
    links.forEach(link -> link.transmit(context, target));
  }

  /** Clears the thread's context. */
  public void remove() {
    links.forEach(JaMapContextLink::remove);
    JaCoreContextEntity.ContextThreadLocal.remove();
    JaMDC.remove();
  }
}
