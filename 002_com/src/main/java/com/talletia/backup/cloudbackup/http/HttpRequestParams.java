/*
 * Holds the settings for one HTTP request: URL, body stream and its length, method code and proxy.
 * All fields are set once by the constructor and only read afterwards, and logParams writes them
 * to the debug log.
 */
package com.talletia.backup.cloudbackup.http;

import android.util.Log;

import java.io.InputStream;

public class HttpRequestParams {
	private static final String TAG = "HttpUtils";

	private String url;
	private InputStream inputStream;
	private int method;
	private long length;
	private boolean proxySet;
	private String proxyHost;
	private int proxyPort;

	/**
	 * Mind the argument order: length comes before method, the reverse of the field order.
	 */
	public HttpRequestParams(String url, InputStream inputStream, long length,
			int method, boolean proxySet, String proxyHost, int proxyPort) {
		super();
		this.url = url;
		this.inputStream = inputStream;
		this.length = length;
		this.method = method;
		this.proxySet = proxySet;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	public String getUrl() {
		return url;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public int getMethod() {
		return method;
	}

	public boolean isProxySet() {
		return proxySet;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public long getLength() {
		return length;
	}

	void logParams() {
		Log.d(TAG, "httpConnection: params list");
		Log.d(TAG, "\tlength\t\t= " + getLength());
		Log.d(TAG, "\turl\t\t= " + getUrl());
		// Method codes map as 1 to POST, 2 to GET, and any other value to UNKNOWN.
		Log.d(TAG,
				"\tmethod\t\t= "
						+ (getMethod() == 1 ? "POST" : (getMethod() == 2 ? "GET"
								: "UNKNOWN")));
		Log.d(TAG, "\tisProxySet\t= " + isProxySet());
		Log.d(TAG, "\tproxyHost\t= " + getProxyHost());
		Log.d(TAG, "\tproxyPort\t= " + getProxyPort());
	}
}
