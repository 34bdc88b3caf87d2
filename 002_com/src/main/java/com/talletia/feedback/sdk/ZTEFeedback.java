/*
 * Posts one feedback item as JSON to FeedbackConfig.feedbackUrl. The body is ClientInfo's fields
 * with content and contact added. init must run first, because the ClientInfo is built from the
 * stored context.
 */
package com.talletia.feedback.sdk;

import android.content.Context;

import com.talletia.feedback.upload.FeedbackConfig;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a piece of feedback straight to the feedback server (FeedbackConfig.feedbackUrl), without
 * the feedback client app.
 */
public class ZTEFeedback {
	private static Context appContext;

	public static void init(Context context) {
		// The application context is kept so that the caller's activity is not held in a static
		// field.
		appContext = context.getApplicationContext();
	}

	/** Answers whether the server took the feedback. */
	public static boolean sendFeedBackDirect(String content, String contact) {
		HttpURLConnection conn = null;
		try {
			JSONObject feedback = new JSONObject(new ClientInfo(appContext).toJsonString());
			feedback.put("content", content);
			feedback.put("contact", contact);
			conn = (HttpURLConnection) new URL(FeedbackConfig.feedbackUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(feedback.toString().getBytes("UTF-8"));
			out.close();
			// Only a 200 reply counts as taken; any other status, other 2xx codes included,
			// answers false.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			// Any failure is logged and answered with false rather than thrown, including bad JSON
			// and a connect or read that takes more than 5 seconds.
			FeedbackLog.logException("sending feedback failed.", e);
			return false;
		} finally {
			if (conn != null) {
				// The connection is released on every path, whether the call returns or throws.
				conn.disconnect();
			}
		}
	}
}
