package com.galritor.agile.framework.meta.exception;

/** An error with a code that is sent back to the caller. */
public class JaException extends RuntimeException {

  private final String code;

  public JaException(String code) {
    // The code also serves as the message, so logs and stack traces show it.
    super(code);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
