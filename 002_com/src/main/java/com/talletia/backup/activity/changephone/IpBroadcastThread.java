/*
 * Worker loop for IpBroadcaster that runs until the stopped flag is set. On each pass it sends
 * this phone's IPv4 address and model as a UDP broadcast, then sleeps 200 ms, and it closes the
 * shared socket when the loop ends.
 */
package com.talletia.backup.activity.changephone;

import android.os.Build;

import java.net.DatagramPacket;
import java.net.InetAddress;

class IpBroadcastThread extends Thread {
	final IpBroadcaster broadcaster;

	IpBroadcastThread(IpBroadcaster base) {
		super();
		this.broadcaster = base;
	}

	@Override
	public void run() {
		System.out.println("IPAddrSender:开始发送ip地址广播");
		while (!this.broadcaster.stopped) {
			try {
				String ipAddrStr = IpBroadcaster.getLocalIp();
				// While there is no non-loopback IPv4 address, it waits 500 ms and tries again
				// instead of sending.
				if (ipAddrStr == null) {
					Thread.sleep(500L);
				} else {
					// The payload has the form "ip;model", which ServerReplyThread splits on ';'.
					ipAddrStr = ipAddrStr + ";" + Build.MODEL;
					byte[] buff = ipAddrStr.getBytes();
					DatagramPacket packet = new DatagramPacket(buff,
							buff.length, InetAddress.getByName("255.255.255.255"),
							broadcaster.port);
					this.broadcaster.socket.send(packet);
					Thread.sleep(200L);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(200L);
				} catch (InterruptedException ie) {
				}
			}
		}
		System.out.println("IPAddrSender:结束发送ip地址广播");
		this.broadcaster.socket.close();
	}
}
