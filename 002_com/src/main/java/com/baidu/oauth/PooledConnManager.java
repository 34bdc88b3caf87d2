/*
 * Thread-safe HTTP connection pool that starts the shared reaper on each request, closing
 * connections idle over 25 seconds, checked every 30.
 */
package com.baidu.oauth;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

class PooledConnManager extends ThreadSafeClientConnManager {

	public PooledConnManager(HttpParams params, SchemeRegistry schreg) {
		super(params, schreg);
	}

	@Override
	public ClientConnectionRequest requestConnection(HttpRoute route,
			Object state) {
		IdleConnectionReaper.startReaper(this, 25, 30);
		return super.requestConnection(route, state);
	}
}
