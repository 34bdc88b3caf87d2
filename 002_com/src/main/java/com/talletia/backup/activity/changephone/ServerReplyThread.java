/*
 * Listener loop for ServerSearcher. It waits for one "ip;model" datagram, stores both parts on the
 * searcher and reports the detection, then stops and closes the socket.
 */
package com.talletia.backup.activity.changephone;

import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

class ServerReplyThread extends Thread {
	final ServerSearcher owner;

	ServerReplyThread(ServerSearcher base) {
		super();
		this.owner = base;
	}

	@Override
	public void run() {
		byte[] buff = new byte[1024];
		// The buffer starts with a zero first byte, and any packet that leaves that byte zero is
		// skipped.
		buff[0] = 0;
		DatagramPacket packet = new DatagramPacket(buff, buff.length);
		boolean shouldWait = true;
		while ((!owner.callback.isStopped()) && (shouldWait)) {
			try {
				// The 300 ms timeout lets the loop recheck isStopped() instead of blocking in
				// receive() indefinitely.
				owner.socket.setSoTimeout(300);
				owner.socket.receive(packet);
				if (buff[0] == 0)
					continue;

				// reply is "ip;model"
				String ipAndName = new String(buff, 0, packet.getLength());
				String[] sp = ipAndName.split(";");
				if (sp != null) {
					owner.serverIp = sp[0];
					owner.serverName = sp[1];
				}
				System.out.println("检测到服务端IP : " + owner.serverIp);
				owner.callback.onDetected();
				shouldWait = false;
			} catch (SocketTimeoutException se) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		owner.socket.close();
	}
}
