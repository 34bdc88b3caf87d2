/*
 * Outcome reported to the callback for each type: sent, failed, nothing stored, or busy.
 */
package com.talletia.feedback.upload;

/**
 * 上报动作结果
 */
public enum ResultCode {
  OK(1), ERR(-1), EMP(0), BUSY(9);

  private final int code;

  ResultCode(int pcode) {
    this.code = pcode;
  }

  public int getCode() {
    return code;
  }
}
