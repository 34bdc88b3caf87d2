package com.talletia.crashreport;

import java.util.Map;

/**
 * Notified with the result of sending reports.
 */
public interface ReportCallback {

	/**
	 * Receives a result map from the uploader once the reports are sent.
	 */
	public void onSent(Map info);
}
