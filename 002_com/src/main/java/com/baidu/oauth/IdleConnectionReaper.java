/*
 * Runs one background thread that periodically closes expired connections, and those idle longer
 * than idleTimeout seconds, in a PooledConnManager. startReaper starts a thread only when none is
 * recorded; the thread clears instance and exits once the pool is empty or it is interrupted, so a
 * later startReaper call starts a new one.
 */
package com.baidu.oauth;

import java.util.concurrent.TimeUnit;

class IdleConnectionReaper extends Thread {

	private final PooledConnManager connManager;
	private final int checkInterval;
	private final int idleTimeout;

	private static IdleConnectionReaper instance = null;

	public IdleConnectionReaper(PooledConnManager connManager, int idleTimeout,
			int checkInterval) {
		this.connManager = connManager;
		this.idleTimeout = idleTimeout;
		this.checkInterval = checkInterval;
	}

	public static synchronized void startReaper(PooledConnManager manager,
			int idleTimeout, int checkInterval) {
		if (instance != null) {
			return;
		}
		instance = new IdleConnectionReaper(manager, idleTimeout, checkInterval);
		instance.start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				synchronized (this) {
					// checkInterval is in seconds and wait takes milliseconds, so 30 becomes
					// 30000.
					wait(checkInterval * 1000);
				}
				connManager.closeExpiredConnections();
				connManager.closeIdleConnections(idleTimeout,
						TimeUnit.SECONDS);
				// Locks the class as startReaper does, so clearing instance cannot interleave with
				// a concurrent start.
				synchronized (IdleConnectionReaper.class) {
					if (connManager.getConnectionsInPool() == 0) {
						instance = null;
						return;
					}
				}
			}
		} catch (InterruptedException e) {
			instance = null;
		}
	}
}
