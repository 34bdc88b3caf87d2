/*
 * Announces this phone on the local network. startBroadcast binds a UDP socket on the given port
 * and starts IpBroadcastThread, which reads the package-visible socket, port and stopped flag.
 * stop() ends that loop, and the thread then closes the socket.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.backup.listener.DetectionListener;

import org.apache.http.conn.util.InetAddressUtils;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpBroadcaster {
	DatagramSocket socket = null;
	DetectionListener callback = null;
	/**
	 * Volatile, so the broadcast thread sees a stop() call made from another thread.
	 */
	volatile boolean stopped = false;
	int port;

	public IpBroadcaster(DetectionListener callback, int port) {
		this.callback = callback;
		this.port = port;
	}

	/**
	 * Walks every interface and every address and keeps the last non-loopback IPv4 address it
	 * finds; returns null if there is none or if listing the interfaces fails.
	 */
	public static String getLocalIp() {
		String ipAddr = null;
		try {
			Enumeration<NetworkInterface> ips = NetworkInterface
					.getNetworkInterfaces();
			while (ips.hasMoreElements()) {
				NetworkInterface nif = ips.nextElement();
				Enumeration<InetAddress> inetAddress = nif.getInetAddresses();
				while (inetAddress.hasMoreElements()) {
					InetAddress ipInet = inetAddress
							.nextElement();
					if ((!ipInet.isLoopbackAddress())
							&& (InetAddressUtils.isIPv4Address(ipInet
									.getHostAddress()))) {
						ipAddr = ipInet.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ipAddr;
	}

	public void stop() {
		this.stopped = true;
	}

	public void startBroadcast() {
		try {
			String ipAddrStr = getLocalIp();
			if (ipAddrStr != null)
				System.out.println("IPAddrSender:开始发送ip地址广播:" + ipAddrStr);
			this.socket = new DatagramSocket(this.port);
		} catch (Exception e) {
			e.printStackTrace();
			// Without a socket there is nothing to send on, so no broadcast thread is started.
			return;
		}

		new IpBroadcastThread(this).start();
	}
}
