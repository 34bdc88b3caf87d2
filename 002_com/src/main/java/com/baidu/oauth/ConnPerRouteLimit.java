/*
 * Caps pooled HTTP connections at six per route, for every route.
 */
package com.baidu.oauth;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class ConnPerRouteLimit implements ConnPerRoute {

	@Override
	public int getMaxForRoute(HttpRoute route) {
		return 6;
	}

}
