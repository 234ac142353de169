/*
 * Runs on context refresh and adds tracing beans to the bean factory unless a "dapperAspect"
 * singleton already exists. It registers a JaNodeSpanRestTemplate when some bean's class name
 * starts with Spring's RestTemplate class name. It then fills the request-argument filter and
 * node-span resolver containers from beans, and finally registers an AspectJ advisor whose
 * pointcut comes from the JaDapperAspectPointcut beans.
 */
package com.galritor.agile.spring.boot.dapper;

import com.galritor.agile.framework.core.dapper.aspect.JaDapperAspect;
import com.galritor.agile.framework.core.dapper.aspect.JaDapperAspectPointcut;
import com.galritor.agile.framework.core.dapper.aspect.JaNodeSpanResolver;
import com.galritor.agile.framework.core.dapper.aspect.JaReqArgsFilter;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.spring.boot.dapper.node.JaNodeSpanRestTemplate;
import com.galritor.agile.spring.util.JaSpringBeanUtil;
import com.galritor.agile.spring.util.JaSpringContextUtil;

import java.util.Objects;

import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.lang.Nullable;

/** JaDapper 响应事件 */
public class JaDapperBeanFactoryPostProcessor
    implements ApplicationListener<ContextRefreshedEvent> {

  /**
   * The event argument is not used; the context comes from JaSpringContextUtil.
   */
  @Override
  public void onApplicationEvent(@Nullable ContextRefreshedEvent event) {
    ConfigurableApplicationContext context =
        (ConfigurableApplicationContext) JaSpringContextUtil.getApplicationContext();

    // 替换已有bean，实现拦截
    ConfigurableListableBeanFactory beanFactory = context.getBeanFactory();
    // "dapperAspect" is registered last, so its presence means a previous run completed and later
    // refreshes skip all of this.
    if (beanFactory.containsSingleton("dapperAspect")) {
      return;
    }
    boolean loadJaNodeSpanMongoTemplate = false;
    boolean loadJaNodeSpanRestTemplate = false;

    String[] beanNames = beanFactory.getBeanDefinitionNames();
    for (String beanName : beanNames) {
      if (loadJaNodeSpanMongoTemplate && loadJaNodeSpanRestTemplate) {
        break;
      }
      // Each bean is fetched by name to read its runtime class; a null result throws
      // NullPointerException.
      String name = Objects.requireNonNull(JaSpringBeanUtil.getBean(beanName)).getClass().getName();

      // Matching on the name prefix also catches classes whose names extend it, such as nested
      // classes of RestTemplate.
      if (!loadJaNodeSpanRestTemplate && name.startsWith("org.springframework.web.client.RestTemplate")) {
        loadJaNodeSpanRestTemplate = true;
      }
    }

    if (loadJaNodeSpanRestTemplate) {
      // registerSingleton adds an already built instance, which skips the factory's creation
      // callbacks.
      beanFactory.registerSingleton("jaNodeSpanRestTemplate", new JaNodeSpanRestTemplate());
    }

    // 初始化请求参数过滤
    JaReqArgsFilter.Container.init(JaSpringBeanUtil.getBeanList(JaReqArgsFilter.class));

    // 初始化特定的节点ID和等别
    JaNodeSpanResolver.Container.init(JaSpringBeanUtil.getBeanList(JaNodeSpanResolver.class));

    // 初始化JaDapper切面
    String pointcut =
        JaDapperAspectPointcut.Container.get(
            Objects.requireNonNull(JaSpringBeanUtil.getBeanList(JaDapperAspectPointcut.class)));
    AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();

    JaLog.info("dapperAspect pointcut : {}", pointcut);
    advisor.setExpression(pointcut);
    // A low order value gives this advisor precedence over advisors with higher order values.
    advisor.setOrder(-10);
    advisor.setAdvice(new JaDapperAspect());

    beanFactory.registerSingleton("dapperAspect", advisor);
  }
}
