package com.galritor.agile.spring.boot.web.converter;

import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.http.converter.HttpMessageConverter;

/** Builds the converter list of the application. */
public final class JaHttpConverterProcessor {

  private JaHttpConverterProcessor() {
  }

  /** Spring Boot's defaults, with the given converter ahead of the default one of its type. */
  public static HttpMessageConverters httpMessageConverters(HttpMessageConverter<?> converter) {
    // Converters are tried in list order, so the first that fits a type handles it.
    return new HttpMessageConverters(converter);
  }
}
