/*
 * Mutable static defaults: a feedback endpoint address and a default identifier.
 */
package com.talletia.feedback.upload;

/**
 * Feedback配置
 */
public final class FeedbackConfig {
  public static String feedbackUrl = "http://service.example/feedback/";
  public static String defaultId = "999999999999999";
}
