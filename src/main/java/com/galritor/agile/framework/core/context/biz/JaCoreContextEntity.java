package com.galritor.agile.framework.core.context.biz;

/** The per-request context entity, held by the request's thread. */
public class JaCoreContextEntity {

  /**
   * Set by WebContextChain.inherit and cleared by its remove. A pooled thread keeps it between
   * requests unless it is cleared.
   */
  public static final ThreadLocal<JaCoreContextEntity> ContextThreadLocal = new ThreadLocal<>();
}
