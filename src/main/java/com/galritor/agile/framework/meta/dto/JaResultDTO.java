/*
 * Carries a result code and its message as a plain bean. Both fields stay null until set, and when
 * it is written through the JaJacksonProcessor mapper a null field is left out of the JSON.
 */
package com.galritor.agile.framework.meta.dto;

/** A result sent back to the caller. */
public class JaResultDTO<T> {

  private String code;

  private String codeMsg;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getCodeMsg() {
    return codeMsg;
  }

  public void setCodeMsg(String codeMsg) {
    this.codeMsg = codeMsg;
  }
}
