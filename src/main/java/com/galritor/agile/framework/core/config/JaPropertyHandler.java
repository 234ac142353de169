package com.galritor.agile.framework.core.config;

import java.util.ServiceLoader;

/** Adds or covers entries of {@link JaProperty}; implementations are found by ServiceLoader. */
public interface JaPropertyHandler {

  void addAndCover();

  /** Runs the handlers of one type. */
  class Processor {

    private Processor() {
    }

    public static void loadJaPropertyHandler(Class<? extends JaPropertyHandler> handlerType) {
      // Each call loads the providers anew and runs them in the order ServiceLoader finds them. A
      // handler that throws stops the rest.
      ServiceLoader.load(handlerType).forEach(JaPropertyHandler::addAndCover);
    }
  }
}
