/*
 * Builds the HTTP clients used for cloud calls and can send them to a different server.
 * createClient wraps the default route planner so that each route is planned for the host mapHost
 * returns instead of the requested one. mapHost reads the system property on every call, so a
 * change takes effect on the next request. Both the connect and the read timeout are 30 seconds.
 */
package com.baidu.upload;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

/**
 * Makes the HTTP clients of the SDK. The setting "cloud.pcs.server" (a system property, for
 * example http://127.0.0.1:8090) sends every request for a baidu.com host to that server.
 */
public class HttpClientFactory {
	public static final String SERVER_SETTING = "cloud.pcs.server";
	private static final int TIMEOUT_MS = 30000;

	public static HttpClient createClient() {
		DefaultHttpClient client = new DefaultHttpClient() {
			@Override
			protected HttpRoutePlanner createHttpRoutePlanner() {
				// The planner that DefaultHttpClient would use otherwise is kept and still does
				// the route work; only its target host is swapped.
				final HttpRoutePlanner planner = super.createHttpRoutePlanner();
				return new HttpRoutePlanner() {
					@Override
					public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
							throws HttpException {
						return planner.determineRoute(mapHost(target), request, context);
					}
				};
			}
		};
		// The connect timeout and the socket read timeout are both 30000 ms, so a stalled connect
		// or read fails after 30 seconds.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		return client;
	}

	static HttpHost mapHost(HttpHost target) {
		String server = System.getProperty(SERVER_SETTING);
		// An unset or empty property, a null target, or a host whose name does not end in
		// "baidu.com" keeps the requested target.
		if (server == null || server.length() == 0 || target == null
				|| !target.getHostName().endsWith("baidu.com")) {
			return target;
		}
		return HttpHost.create(server);
	}
}
