package com.galritor.agile.spring.boot.core;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.config.ConfigFileApplicationListener;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

/** Loads the properties at start, after the config files and before logging is set up. */
public class JaEnvironmentPostProcessor implements EnvironmentPostProcessor, Ordered {

  @Override
  public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
    JaSpringPropertyProcessor.initJaProperty(environment);
  }

  @Override
  public int getOrder() {
    // DEFAULT_ORDER + 1 runs right after ConfigFileApplicationListener, so the config file sources
    // already exist when the properties are placed.
    return ConfigFileApplicationListener.DEFAULT_ORDER + 1;
  }
}
