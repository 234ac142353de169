/*
 * Copies Spring Boot's local configuration into the shared JaProperty map, then publishes that map
 * back into the Spring environment as its own property source. initJaProperty sets the order:
 * JaEnvProperty.init, then init (profile, application name and a first local-config load), pre
 * handlers, a second loadLocalConfig, post handlers, setEnvironment, and finally the common and
 * business listeners. Every method except refresh and getMutablePropertySources is static
 * synchronized, so calls that change the JaProperty map or the property sources run one at a time.
 * refresh rebinds one configuration bean after the context exists.
 */
package com.galritor.agile.spring.boot.core;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPostPropertyHandler;
import com.galritor.agile.framework.core.config.JaPrePropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyHandler;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.config.JaSpringProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.spring.util.JaSpringBeanUtil;
import com.galritor.agile.spring.util.JaSpringContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationPropertiesBindingPostProcessor;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;

/**
 * 自定义属性-增强处理方法
 */
public class JaSpringPropertyProcessor {

  /**
   * Name prefix that marks a property source as local configuration, used both to choose the
   * sources that loadLocalConfig copies and to place the source that setEnvironment adds.
   */
  private static final String LoadPropertySourcePre = "applicationConfig: ";

  /**
   * Only static methods, so no instances.
   */
  private JaSpringPropertyProcessor() {
  }

  /**
   * 加载应用环境
   *
   * @param environment 属性
   */
  public static synchronized void init(ConfigurableEnvironment environment) {
    // 加载环境
    String env = JaEnvProperty.getEnv();
    // A non-empty JaEnvProperty env replaces the first profile. For example, env "test" with
    // profiles ["dev", "db"] makes JaSpringProperty's env "test". With no active profiles the env
    // is ignored and nothing is set.
    String[] activeProfiles = environment.getActiveProfiles();
    if (JaStringUtil.isSafeNotEmpty(env) && JaCollectionUtil.isNotEmpty(activeProfiles)) {
      activeProfiles[0] = env;
    }

    if (JaCollectionUtil.isNotEmpty(activeProfiles)) {
      String activeProfile = activeProfiles[0];
      // An empty first profile only logs a warning and leaves JaSpringProperty's env as it was.
      if (JaStringUtil.isEmpty(activeProfile)) {
        JaLog.get().warn("get activeProfile is empty");
      } else {
        JaSpringProperty.setEnv(activeProfile);
      }
    }
    // 加载应用名称
    JaSpringProperty.setApplicationName(environment.getProperty("spring.application.name"));

    // 加载本地配置
    loadLocalConfig(environment);
  }

  /**
   * 替换 environment
   *
   * @param environment spring environment
   * @param name 属性名称
   */
  public static synchronized void setEnvironment(ConfigurableEnvironment environment, String name) {

    // Null for a non-AbstractEnvironment, in which case no source is added.
    MutablePropertySources propertySources = getMutablePropertySources(environment);
    if (null == propertySources) {
      return;
    }

    String relativePropertySourceName = null;

    // MutablePropertySources iterates from highest to lowest precedence, so the first match is the
    // highest-ranked local config source.
    for (PropertySource<?> propertySource : propertySources) {
      if (null == propertySource) {
        continue;
      }

      // 找到最顶部的本地配置
      if (propertySource.getName().startsWith(LoadPropertySourcePre)) {
        relativePropertySourceName = propertySource.getName();
        break;
      }
    }

    // Snapshot of the JaProperty map; Properties is a Hashtable, so a null key or value would
    // throw NullPointerException here.
    Properties properties = new Properties();
    JaProperty.getPropertyMap().forEach(properties::put);

    // With no local config source the new source goes last and has the lowest precedence.
    if (null == relativePropertySourceName) {
      propertySources.addLast(new PropertiesPropertySource(name, properties));
      return;
    }

    // Placed just above the top local config source, so these values override the application
    // files but not sources already ranked above them.
    propertySources.addBefore(
        relativePropertySourceName, new PropertiesPropertySource(name, properties));
  }

  /**
   * 重新刷新属性，使配置文件生效；
   *
   * <p>注意：不能在bean初始化之前，调用
   *
   * @param configBeanClass 配置bean
   */
  public static <T> void refresh(Class<T> configBeanClass) {

    // Needs a started context, as the Javadoc warns; the asserts below only run when assertions
    // are enabled.
    T targetConfigBean = JaSpringBeanUtil.getBean(configBeanClass);
    ConfigurationPropertiesBindingPostProcessor bindingPostProcessor =
        JaSpringBeanUtil.getBean(ConfigurationPropertiesBindingPostProcessor.class);

    assert bindingPostProcessor != null;
    assert targetConfigBean != null;
    // Takes the first bean name of that type; with no such bean, index 0 throws
    // ArrayIndexOutOfBoundsException. Running the binding post-processor again rebinds the
    // existing instance from the environment's current values.
    String beanName = JaSpringContextUtil.getApplicationContext().getBeanNamesForType(configBeanClass)[0];
    // 重新设置值
    bindingPostProcessor.postProcessBeforeInitialization(targetConfigBean, beanName);
  }

  /**
   * 加载 env jaProperty
   *
   * @param environment 环境变量
   */
  public static synchronized void loadLocalConfig(ConfigurableEnvironment environment) {
    MutablePropertySources propertySources = getMutablePropertySources(environment);
    if (null == propertySources) {
      return;
    }

    // Collects the Map-backed local sources in precedence order, highest first.
    List<Map<String, Object>> propertySourcesList = new ArrayList<>();

    propertySources.stream()
        .forEach(
            (propertySource) -> {
              if (null == propertySource) {
                return;
              }

              if (!propertySource.getName().startsWith(LoadPropertySourcePre)) {
                return;
              }

              // Non-Map sources cannot be copied and are only logged.
              Object source = propertySource.getSource();
              if (source instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> sourceMap = (Map<String, Object>) source;
                if (JaCollectionUtil.isNotEmpty(sourceMap)) {
                  propertySourcesList.add(sourceMap);
                }
              } else {
                JaLog.info("unknown propertySource, name:{}", propertySource.getName());
              }
            });

    if (JaCollectionUtil.isNotEmpty(propertySourcesList)) {
      // Walks from lowest to highest precedence so that higher sources are written last and win.
      // For example, with [{a=1}, {a=2}] it writes "2" then "1", leaving a=1. Values are stored
      // with toString, so a null value throws, and keys are only ever added or overwritten.
      for (int i = propertySourcesList.size() - 1; i >= 0; i--) {
        // 这里可以优化的，只取最后一个结果
        propertySourcesList
            .get(i)
            .forEach((s, o) -> JaProperty.getPropertyMap().put(s, o.toString()));
      }
    }
  }

  /**
   * 加载 JaProperty 到 env
   *
   * @param environment 环境
   */
  public static synchronized void initJaProperty(ConfigurableEnvironment environment) {
    JaEnvProperty.init();
    init(environment);
    // The pre handlers run after the first load, so they see the local config values.
    JaPropertyHandler.Processor.loadJaPropertyHandler(JaPrePropertyHandler.class);
    // Reloading writes the local config values back over any same-named keys the pre handlers set,
    // before the post handlers run.
    JaSpringPropertyProcessor.loadLocalConfig(environment);
    JaPropertyHandler.Processor.loadJaPropertyHandler(JaPostPropertyHandler.class);

    // The environment only receives the merged map once every handler has finished.
    JaSpringPropertyProcessor.setEnvironment(environment, "jaProperties");

    // The listeners run last, after the environment holds the final values.
    JaPropertyListener.executeCommonListener();
    JaPropertyListener.executeBizListener();
  }

  /**
   * Callers treat a null result as "nothing to do".
   */
  public static MutablePropertySources getMutablePropertySources(
      ConfigurableEnvironment environment) {

    MutablePropertySources propertySources = null;
    if (environment instanceof AbstractEnvironment) {
      propertySources = environment.getPropertySources();
    } else {
      JaLog.get().warn("not support this environment{}", environment.getClass().getName());
    }
    return propertySources;
  }
}
