package com.galritor.agile.spring.boot.example;

import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.meta.exception.JaException;
import com.galritor.agile.spring.boot.dapper.node.JaNodeSpanRestTemplate;
import com.galritor.agile.spring.boot.middleware.mq.JaMqListenerExcludeTypeFilter;
import com.galritor.agile.spring.boot.util.JaI18nUtil;
import com.galritor.agile.spring.util.JaSpringBeanUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/** An application that takes the starter in: started by the README and by the tests. */
@SpringBootApplication
@RestController
@ComponentScan(excludeFilters = {
    @ComponentScan.Filter(type = FilterType.CUSTOM, classes = TypeExcludeFilter.class),
    @ComponentScan.Filter(type = FilterType.CUSTOM, classes = JaMqListenerExcludeTypeFilter.class)})
public class ExampleApplication {

  public static void main(String[] args) {
    SpringApplication.run(ExampleApplication.class, args);
  }

  @Bean
  public RestTemplate restTemplate() {
    // A plain RestTemplate, separate from the starter's. It passes no context along.
    return new RestTemplate();
  }

  @GetMapping("/hello")
  public Map<String, Object> hello(@RequestParam(required = false) String name) {
    JaLog.info("hello {}", name);
    Map<String, Object> result = new LinkedHashMap<>();
    result.put("name", name);
    // The id from the request header, or a new one.
    result.put("traceId", JaMDC.get());
    // Null without an Accept-Language header. The mapper then leaves the key out.
    result.put("locale", JaI18nUtil.LocaleThreadLocal.get());
    return result;
  }

  /** Calls /hello of this server through the starter's RestTemplate. */
  @GetMapping("/relay")
  public Object relay(HttpServletRequest request) {
    // Must be the starter's template, so the trace id and locale headers go with the inner call.
    return JaSpringBeanUtil.getBean(JaNodeSpanRestTemplate.class)
        .getForObject("http://localhost:" + request.getLocalPort() + "/hello?name=relay", Map.class);
  }

  @GetMapping("/fail")
  public void fail(@RequestParam(required = false) String code) {
    // A null code gives a plain exception. A code gives JaException, which comes back as
    // {"code":...}.
    throw null == code ? new IllegalStateException("fail without code") : new JaException(code);
  }

  /** The MQ listener type named by mq.listener.class. */
  public interface MqConsumer {

    /**
     * Left out of scanning when MQ_LISTENER_ENABLED is set and not true. Nested here, not in the
     * application class, whose member classes Spring registers without scanning them.
     */
    @Component
    class OrderListener implements MqConsumer {
    }
  }
}
