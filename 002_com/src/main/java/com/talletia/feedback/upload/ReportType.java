/*
 * Report categories, each with a short name that sendPayload logs beside the HTTP result.
 */
package com.talletia.feedback.upload;

/**
 * 上报类型
 */
public enum ReportType {
  DEVICE("device"), PAGEVIEW("pv"), LAUNCH("launch"), EVENT("event"), EXCEPTION("exception");

  private final String value;

  ReportType(String pvalue) {
    this.value = pvalue;
  }

  public String getValue() {
    return value;
  }
}
