/*
 * Declares an HttpMessageConverters bean whose Jackson converter uses the ObjectMapper from
 * JaJacksonProcessor, so JSON response bodies follow that mapper's settings.
 */
package com.galritor.agile.spring.boot.web.converter;

import com.galritor.agile.framework.core.util.io.serialize.json.adapter.jackson.JaJacksonProcessor;

import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.context.annotation.Bean;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * 重写 ResponseBody
 */
public class JaJacksonHttpMessageConverter {

  @Bean
  public HttpMessageConverters httpMessageConverters() {
    // config ObjectMapper
    MappingJackson2HttpMessageConverter httpMessageConverter =
        new MappingJackson2HttpMessageConverter(JaJacksonProcessor.createObjectMapper());
    // JaHttpConverterProcessor decides how this converter is combined with the other converters.
    return JaHttpConverterProcessor.httpMessageConverters(httpMessageConverter);
  }
}
