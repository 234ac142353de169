/*
 * Starts the example application on a random port and checks the starter's jobs end to end. It
 * covers property loading, the env and precedence rules, rebinding, trace ids in logs and
 * responses, JSON errors with localized messages, per-request cleanup of thread state, omission of
 * null fields, the MQ listener exclusion and span tracing. Most tests send real requests through
 * TestRestTemplate, and a few call JaSpringPropertyProcessor or the servlet filter directly.
 * Console output is captured so that log lines can be matched.
 */
package com.galritor.agile.spring.boot.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaSpringProperty;
import com.galritor.agile.framework.core.context.biz.JaCoreContextEntity;
import com.galritor.agile.framework.core.dapper.aspect.JaDapperAspectPointcut;
import com.galritor.agile.framework.core.dapper.aspect.JaNodeSpanResolver;
import com.galritor.agile.framework.core.dapper.aspect.JaReqArgsFilter;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.meta.exception.JaException;
import com.galritor.agile.spring.boot.core.JaSpringPropertyProcessor;
import com.galritor.agile.spring.boot.util.JaI18nUtil;
import com.galritor.agile.spring.boot.web.servlet.JaServletConfig;
import com.galritor.agile.spring.boot.web.servlet.JaServletFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.MDC;
import org.springframework.aop.Advisor;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The starter's jobs, through the example application. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {

  @Autowired
  private TestRestTemplate rest;

  @Autowired
  private ApplicationContext context;

  @Autowired
  private ConfigurableEnvironment environment;

  /** The node id resolver and argument filter that job 9 applies. */
  @TestConfiguration
  static class DapperBeans {

    /**
     * Gives node.hello for any method named hello and null for every other method, so for those
     * the container falls back to SimpleClassName#method.
     */
    @Bean
    JaNodeSpanResolver helloResolver() {
      return method -> "hello".equals(method.getName()) ? "node.hello" : null;
    }

    @Bean
    JaReqArgsFilter secretFilter() {
      // Drops any argument equal to the string secret from span lines.
      return "secret"::equals;
    }
  }

  /**
   * The header arguments alternate name and value, so ("a","1","b","2") sets a=1 and b=2. An odd
   * count throws ArrayIndexOutOfBoundsException when the last value is read.
   */
  private ResponseEntity<Map> get(String url, String... headerPairs) {
    HttpHeaders headers = new HttpHeaders();
    for (int i = 0; i < headerPairs.length; i += 2) {
      headers.set(headerPairs[i], headerPairs[i + 1]);
    }
    return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), Map.class);
  }

  @Test
  void startLoadsPropertiesAndPushesThemIntoTheEnvironment() {
    // The name ends with $MqConsumer because a nested type's binary name uses $.
    assertThat(JaProperty.get("mq.listener.class", null)).endsWith("ExampleApplication$MqConsumer");
    assertThat(JaSpringProperty.getEnv()).isEqualTo("dev");
    assertThat(JaSpringProperty.getApplicationName()).isEqualTo("ja-example");
    List<String> names = new ArrayList<>();
    environment.getPropertySources().forEach(source -> names.add(source.getName()));
    // Expects jaProperties directly ahead of the first config-file source, which gives it a higher
    // precedence than the config files.
    assertThat(names.get(names.indexOf("jaProperties") + 1)).startsWith("applicationConfig: ");
  }

  @Test
  void initRulesForEnvProfilesAndPropertySources() {
    // The finally block clears this property and reloads the real environment, so later tests see
    // the state the application started with.
    System.setProperty("env", "qa");
    try {
      StandardEnvironment plain = new StandardEnvironment();
      JaSpringProperty.setEnv(null);
      // With no active profiles, the test expects env to stay null even though the env system
      // property is set.
      JaSpringPropertyProcessor.init(plain);
      assertThat(JaSpringProperty.getEnv()).isNull();
      plain.setActiveProfiles("p1", "p2");
      // With two active profiles, the test expects env to be taken from the system property,
      // giving qa.
      JaSpringPropertyProcessor.init(plain);
      assertThat(JaSpringProperty.getEnv()).isEqualTo("qa");

      plain.getPropertySources().addLast(new MapPropertySource("applicationConfig: [test]",
          Collections.singletonMap("logging.pattern.level", "%5p own")));
      // The test expects a value already in an applicationConfig source to survive initJaProperty.
      JaSpringPropertyProcessor.initJaProperty(plain);
      assertThat(plain.getProperty("logging.pattern.level")).isEqualTo("%5p own");

      StandardEnvironment noConfig = new StandardEnvironment();
      // With no config-file source at all, jaProperties is expected last, at precedence index size
      // - 1.
      JaSpringPropertyProcessor.setEnvironment(noConfig, "jaProperties");
      assertThat(noConfig.getPropertySources().precedenceOf(noConfig.getPropertySources().get("jaProperties")))
          .isEqualTo(noConfig.getPropertySources().size() - 1);
    } finally {
      System.clearProperty("env");
      JaSpringPropertyProcessor.initJaProperty(environment);
    }
  }

  @Test
  void propertyChangeRebindsServletConfig() {
    // The test expects a change to JaProperty followed by a reload to rebind JaServletConfig,
    // splitting "/a,/b" into exactly two pass urls.
    JaProperty.getPropertyMap().put("ja.servlet.filter.pass-urls", "/a,/b");
    JaSpringPropertyProcessor.initJaProperty(environment);
    assertThat(context.getBean(JaServletConfig.class).getFilter().getPassUrls()).containsOnly("/a", "/b");
  }

  @Test
  void logLinesShowTheRequestTraceId(CapturedOutput output) {
    get("/hello?name=log", JaMDC.TraceId, "trace-log");
    // The trace id must appear in brackets before the message on the same line, where the level
    // pattern places %X{traceId}.
    assertThat(output.getOut()).containsPattern("\\[trace-log\\].*hello log");
  }

  @Test
  void everyResponseCarriesTheTraceId() {
    // Without the header, the generated id must match in both the body and the response header.
    ResponseEntity<Map> fresh = get("/hello");
    assertThat(fresh.getBody().get("traceId")).isEqualTo(fresh.getHeaders().getFirst(JaMDC.TraceId));
    // An id the client sends is kept as it is, not replaced.
    ResponseEntity<Map> kept = get("/hello", JaMDC.TraceId, "t-kept");
    assertThat(kept.getHeaders().getFirst(JaMDC.TraceId)).isEqualTo("t-kept");
    assertThat(kept.getBody().get("traceId")).isEqualTo("t-kept");
  }

  @Test
  void uncaughtExceptionsBecomeJsonErrors() {
    // A JaException gives status 500. The exact body holds only the code, so no codeMsg field is
    // written.
    ResponseEntity<String> coded = rest.getForEntity("/fail?code=E1", String.class);
    assertThat(coded.getStatusCodeValue()).isEqualTo(500);
    assertThat(coded.getBody()).isEqualTo("{\"code\":\"E1\"}");
    // Any other exception gives an English message that carries the request path and the
    // response's trace id.
    ResponseEntity<Map> english = get("/fail");
    assertThat(english.getStatusCodeValue()).isEqualTo(500);
    assertThat((String) english.getBody().get("codeMsg")).startsWith("Unknown error")
        .contains("/fail", english.getHeaders().getFirst(JaMDC.TraceId));
    // With zh-CN, the message must come from the Chinese bundle and still carry the path and the
    // trace id.
    ResponseEntity<Map> chinese = get("/fail", HttpHeaders.ACCEPT_LANGUAGE, "zh-CN");
    assertThat((String) chinese.getBody().get("codeMsg")).startsWith("\u672a\u77e5\u9519\u8bef")
        .contains("/fail", chinese.getHeaders().getFirst(JaMDC.TraceId));
  }

  @Test
  void acceptLanguageSetsTheThreadLocaleUntilTheRequestEnds() throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/x");
    // Only the first tag counts, so "en-US,en;q=0.9" is expected to give Locale.US.
    request.addHeader(HttpHeaders.ACCEPT_LANGUAGE, "en-US,en;q=0.9");
    List<Object> seen = new ArrayList<>();
    // Calls the filter directly. The chain lambda records both locale holders and whether a
    // context entity exists while the request is inside the filter.
    context.getBean(JaServletFilter.class).doFilter(request, new MockHttpServletResponse(), (req, res) ->
        seen.addAll(Arrays.asList(JaI18nUtil.LocaleThreadLocal.get(), LocaleContextHolder.getLocale(),
            JaCoreContextEntity.ContextThreadLocal.get() != null)));
    assertThat(seen).containsExactly(Locale.US, Locale.US, true);
    // After the filter returns, every thread-local it set, and the MDC trace id, must be cleared.
    assertThat(JaI18nUtil.LocaleThreadLocal.get()).isNull();
    assertThat(LocaleContextHolder.getLocaleContext()).isNull();
    assertThat(JaCoreContextEntity.ContextThreadLocal.get()).isNull();
    assertThat(MDC.get(JaMDC.TraceId)).isNull();
    // A request with no Accept-Language leaves the locale null, and null fields are left out, so
    // the key is missing.
    assertThat(get("/hello").getBody()).doesNotContainKey("locale");
  }

  @Test
  void responseBodiesLeaveOutNullFields() {
    // name is null when the parameter is absent, so the key is missing from the body.
    assertThat(get("/hello").getBody()).doesNotContainKey("name");
    assertThat(get("/hello?name=a").getBody()).containsEntry("name", "a");
  }

  @Test
  void mqListenerIsLeftOutWhenDisabled() {
    // Expects the custom exclude filter to have kept OrderListener out of the context.
    assertThat(context.getBeansOfType(ExampleApplication.MqConsumer.OrderListener.class)).isEmpty();
  }

  @Test
  void dapperTracesCallsAndPassesTheContextOn(CapturedOutput output) {
    // /relay calls /hello through JaNodeSpanRestTemplate. The inner body shows that the trace id
    // and the locale were passed on as headers, and the locale is serialized as zh_CN.
    ResponseEntity<Map> relay = get("/relay", HttpHeaders.ACCEPT_LANGUAGE, "zh-CN", JaMDC.TraceId, "t-relay");
    assertThat(relay.getBody()).containsEntry("traceId", "t-relay").containsEntry("locale", "zh_CN");
    assertThat(output.getOut()).containsPattern("span GET http://localhost:\\d+/hello\\?name=relay status:200");

    // The refresh event is published again before tracing. The checks below rely on the
    // DapperBeans resolver and filter being in use after it.
    context.publishEvent(new ContextRefreshedEvent(context));
    // A class-based proxy with the dapperAspect advisor sends calls through the interceptor
    // directly, without relying on pointcut matching.
    ProxyFactory proxyFactory = new ProxyFactory(context.getBean(ExampleApplication.class));
    proxyFactory.setProxyTargetClass(true);
    proxyFactory.addAdvisor(context.getBean("dapperAspect", Advisor.class));
    ExampleApplication traced = (ExampleApplication) proxyFactory.getProxy();
    // The secret argument is dropped, which gives args:[], and the resolver names the node
    // node.hello.
    traced.hello("secret");
    assertThat(output.getOut()).contains("span node:node.hello args:[] cost:");
    try {
      // No resolver matches fail, so the default id is used. The span line is still written
      // because the interceptor logs in finally.
      traced.fail("E2");
    } catch (JaException expected) {
      assertThat(output.getOut()).contains("span node:ExampleApplication#fail args:[E2] cost:");
    }
  }

  @Test
  void pointcutContainerJoinsExpressionsOrFallsBackToRestControllers() {
    // An empty list falls back to the RestController expression, and two expressions are joined
    // with " || ".
    assertThat(JaDapperAspectPointcut.Container.get(Collections.emptyList())).contains("RestController");
    assertThat(JaDapperAspectPointcut.Container.get(Arrays.asList(() -> "a()", () -> "b()")))
        .isEqualTo("a() || b()");
  }
}
