/*
 * Wraps every HTTP request in a filter that sets up the per-thread web context from the request
 * and forces UTF-8 request decoding. It also adds a trace-id response header before passing the
 * request on. Any Throwable from the rest of the chain is logged and turned into a 500 response
 * whose body is a JaResultDTO carrying an error code or a localized fallback message. The
 * thread-local context is removed in a finally block. The nested Register configuration creates
 * the filter bean and maps it to all paths near the front of the filter order.
 */
package com.galritor.agile.spring.boot.web.servlet;

import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.JaThrowableUtil;
import com.galritor.agile.framework.meta.dto.JaResultDTO;
import com.galritor.agile.framework.meta.exception.JaException;
import com.galritor.agile.framework.web.context.WebContextChain;
import com.galritor.agile.framework.web.util.JaServletUtil;
import com.galritor.agile.spring.boot.core.JaSpringPropertyProcessor;
import com.galritor.agile.spring.boot.util.JaI18nUtil;

import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.http.HttpStatus;

public class JaServletFilter implements javax.servlet.Filter {

    @Resource
    private JaServletConfig jaServletConfig;

    @Override
    public void init(javax.servlet.FilterConfig filterConfig) {
        try {
            // Later property changes rebind JaServletConfig through this listener; a failure while
            // registering is only logged, so the filter still starts.
            JaPropertyListener.addCommonListener(() -> JaSpringPropertyProcessor.refresh(JaServletConfig.class));
        } catch (Throwable ex) {
            JaLog.get().error("refresh JaServletFilter config", ex);
        }
        JaLog.info("JaServletFilter init");
    }

    @Override
    public void doFilter(javax.servlet.ServletRequest servletRequest, javax.servlet.ServletResponse servletResponse, javax.servlet.FilterChain chain) {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        try {
            //just init and clear the thread local!!!
            WebContextChain.getInstance().inherit(request);
            // This must run before anything reads parameters or the body, otherwise the container
            // has already decoded them with its default charset.
            request.setCharacterEncoding(StandardCharsets.UTF_8.name());
            // add trace id header
            if (JaStringUtil.isEmpty(response.getHeader(JaMDC.TraceId))) {
                // The header is only added when an earlier component has not already set one,
                // which avoids a duplicate header.
                response.addHeader(JaMDC.TraceId, JaMDC.get());
            }
            chain.doFilter(servletRequest, servletResponse);
        } catch (Throwable ex) {
            // Catching Throwable, Errors included, means failures from later filters or the
            // servlet become a 500 body here instead of reaching the container.
            handleException(request, response, ex);
        } finally {
            // Runs on success and failure alike so a reused request thread does not carry this
            // request's context into the next request.
            WebContextChain.getInstance().remove();
        }
    }

    @Override
    public void destroy() {
        JaLog.info("JaServletFilter destroy");
    }

    protected static void handleException(HttpServletRequest request, HttpServletResponse response, Throwable ex) {
        JaLog.get().error("http filter catch ex", ex);
        // The JaException check below tests what JaThrowableUtil.getCause returns, not the
        // exception originally caught.
        ex = JaThrowableUtil.getCause(ex);
        String code = null, codeMsg = null;
        if (ex instanceof JaException) {
            code = ((JaException) ex).getCode();
        }
        // With no code, the message is looked up using the request URI and current trace id as
        // arguments; when a code exists, codeMsg stays null.
        if (JaStringUtil.isEmpty(code)) {
            // TODO: 返回message
            codeMsg = JaI18nUtil.getMessage("Unknown Error", request.getRequestURI(), JaMDC.get());
        }
        JaResultDTO<Object> result = new JaResultDTO<>();
        result.setCode(code);
        result.setCodeMsg(codeMsg);
        // The status is 500 for every caught exception, including a JaException with a code; that
        // code reaches the client only in the body.
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        JaServletUtil.printResponse(request, response, result);
    }

    @Configuration
    public static class Register {

        @Bean
        public JaServletFilter jaServletFilter() {
            return new JaServletFilter();
        }

        @Bean
        public FilterRegistrationBean<JaServletFilter> registerJaServletFilter(JaServletFilter jaServletFilter) {
            FilterRegistrationBean<JaServletFilter> registration = new FilterRegistrationBean<>();
            registration.setFilter(jaServletFilter);
            registration.addUrlPatterns("/*");
            registration.setName("jaServletFilter");
            // Integer.MIN_VALUE + 10 puts this filter near the front of the chain while leaving
            // ten smaller order values for filters that must run earlier.
            registration.setOrder(Ordered.HIGHEST_PRECEDENCE + 10);
            return registration;
        }

    }
}
