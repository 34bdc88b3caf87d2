/*
 * Thread that listens on one TCP port and hands each accepted socket to the subclass's
 * handleClient, one at a time on this thread. setPort must give a nonzero port before startServer;
 * stopServer closes the listening socket, which ends the accept loop, then calls onStop.
 */
package com.talletia.aliveshare.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class TcpServer extends Thread {

	private static final String TAG = "AStcpServer";
	private ServerSocket serverSocket = null;
	private int port = 0;

	/**
	 * set tcp port
	 * 
	 * @param port
	 *            local port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * start Server
	 */
	public void startServer() {
		if (DeviceInfo.isAvailable()) {
			// Thread.start runs once per object, so this server cannot be restarted after
			// stopping.
			this.start();
		}
		return;
	}

	/**
	 * stop Server
	 */
	public void stopServer() {
		closeSocket();
		onStop();
		return;
	}

	/**
	 * close tcp socket.
	 */
	public void closeSocket() {
		closeServerSocket();
		return;
	}

	/**
	 * close server socket.
	 */
	private void closeServerSocket() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			LogUtil.logInfo(TAG,
					"[closeSocket] exception: " + e.toString());
		}
	}

	/**
	 * Accepts clients on the listen port until the server socket fails or is closed.
	 */
	@Override
	public void run() {
		LogUtil.logInfo(TAG, "run tcp server ");
		if (port == 0) {
			LogUtil.logError(TAG,
				"[run] tcp port is 0, must be set by setTcpListenPort before startServer!");
			return;
		}
		try {
			serverSocket = new ServerSocket(port);
			while (true) {
				Socket accept = serverSocket.accept();
				LogUtil.logInfo(TAG,
						"[Thread run]: Handling client at "
								+ accept.getRemoteSocketAddress());
				// The next accept waits until this returns, so a slow handler holds up other
				// clients.
				handleClient(accept);
			}
		} catch (IOException e) {
			// Closing the socket from stopServer lands here, since accept then throws.
			LogUtil.logInfo(TAG,
					"[Thread run] exception: " + e.toString());
		} catch (IllegalThreadStateException e) {
			LogUtil.logInfo(TAG,
					"[Thread run] exception: " + e.toString());
		} finally {
			closeServerSocket();
		}
		closeServerSocket();
	}

	public abstract void handleClient(Socket aSocket);

	public abstract void onStop();
}
