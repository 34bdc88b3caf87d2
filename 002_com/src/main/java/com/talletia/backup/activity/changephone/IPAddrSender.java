package com.talletia.backup.activity.changephone;

import android.os.Build;

import com.talletia.backup.callback.CallBackInterface;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class IPAddrSender {
	CallBackInterface callBack;
	DatagramSocket multicastSocket = null;
	
	/**
	 * Volatile so the broadcast thread sees the write that stopSend makes from another thread; it
	 * is never reset, so a thread started after stopSend exits at its first check.
	 */
	private volatile boolean isStop = false;
	private int broastPort;
	
	class BroadcastThread extends Thread {
		//线程主函数
		public void run() {
			System.out.println("IPAddrSender:开始发送ip地址广播");
			while (!isStop) {
				try {
					String ip = getLocalIp();
					// With no non-loopback IPv4 address yet, wait 500 ms and look again instead of
					// sending.
					if (null == ip) {
						Thread.sleep(500);
						continue;
					}
					String msg = ip + ";" + Build.MODEL;
					byte[] buffer = msg.getBytes();
					DatagramPacket packet = new DatagramPacket(buffer,
					buffer.length,
					InetAddress.getByName("255.255.255.255"),
					broastPort);
					multicastSocket.send(packet);
					//间隔
					Thread.sleep(200);
				} catch (Exception e) {
					// A lookup or send failure is logged and the loop goes on after 200 ms, so
					// only stopSend ends broadcasting.
					e.printStackTrace();
					try {
						Thread.sleep(200);
					} catch (InterruptedException ie) {
					}
				}
			}
			System.out.println("IPAddrSender:结束发送ip地址广播");
			// close socket
			multicastSocket.close();
		}
	}
	
	public IPAddrSender(CallBackInterface cbk, int port) {
		callBack = cbk;
		broastPort = port;
	}
	
	/**
	   * 停止发送广播
	   */
	public void stopSend() {
		isStop = true;
	}
	/**
	   * 开始循环发送UDP广播，提供给下一个节点通讯
	   */
	public void startSend() {
		try {
			String ip;
			if ((ip = getLocalIp()) != null) {
				System.out.println("IPAddrSender:开始发送ip地址广播:" + ip);
			}
			//create socket & start thread
			multicastSocket = new DatagramSocket(broastPort);
		} catch (Exception e) {
			e.printStackTrace();
			// Without a socket no thread is started, so a bind failure leaves nothing running.
			return;
		}
		new BroadcastThread().start();
	}
	/**
	 * 取得本地涟接的IP地址
	 */
	public static String getLocalIp() {
		String ipaddress = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
						.hasMoreElements();) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						// Each match overwrites the last one, so the last non-loopback IPv4
						// address across all interfaces wins; the result is null if there is none
						// or if listing the interfaces fails.
						ipaddress = ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ipaddress;
	}

}
