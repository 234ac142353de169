package com.galritor.agile.framework.core.util.io.serialize.json.adapter.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Builds the shared Jackson settings. */
public final class JaJacksonProcessor {

  private JaJacksonProcessor() {
  }

  /** Leaves out null fields and ignores unknown properties when reading. */
  public static ObjectMapper createObjectMapper() {
    // Unknown JSON fields are dropped instead of failing the read. Null fields are left out of the
    // output, so a null name is absent from the JSON. Each call builds a new mapper.
    return new ObjectMapper()
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }
}
