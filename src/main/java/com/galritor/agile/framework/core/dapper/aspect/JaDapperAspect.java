/*
 * Times each intercepted call and logs its node id, the arguments that pass the filters, and the
 * elapsed milliseconds. The log call is in a finally block, so a line is written whether the call
 * returns or throws, and a thrown exception still reaches the caller.
 */
package com.galritor.agile.framework.core.dapper.aspect;

import com.galritor.agile.framework.core.dapper.log.JaLog;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/** Logs one span line for each call it is applied to. */
public class JaDapperAspect implements MethodInterceptor {

  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    // The start is taken from wall-clock time, so the logged cost is in whole milliseconds.
    long start = System.currentTimeMillis();
    try {
      return invocation.proceed();
    } finally {
      JaLog.info("span node:{} args:{} cost:{}ms",
          JaNodeSpanResolver.Container.resolve(invocation.getMethod()),
          JaReqArgsFilter.Container.filter(invocation.getArguments()),
          System.currentTimeMillis() - start);
    }
  }
}
