/*
 * Finds the other phone by binding a UDP socket on the given port and starting ServerReplyThread.
 * That thread fills serverIp and serverName, which stay null until a reply arrives.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.backup.listener.DetectionListener;

import java.net.DatagramSocket;

public class ServerSearcher {
	DatagramSocket socket = null;
	DetectionListener callback = null;

	String serverName;
	String serverIp;
	private int port;

	public ServerSearcher(DetectionListener callback, int port) {
		this.callback = callback;
		this.port = port;
	}

	public void startListening() {
		try {
			socket = new DatagramSocket(port);
			new ServerReplyThread(this).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getServerIp() {
		return serverIp;
	}

	public String getServerName() {
		return serverName;
	}
}
