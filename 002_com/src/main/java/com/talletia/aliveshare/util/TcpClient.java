/*
 * Holds one outgoing TCP connection at a time and writes strings, byte ranges or an urgent-data
 * probe through a buffered stream. connect replaces any earlier connection, and each send first
 * checks that both socket and stream exist, then flushes after writing.
 */
package com.talletia.aliveshare.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpClient {
	public static final String TAG = "AStcpClient";
	private Socket socket = null;
	private SocketAddress address = null;
	private BufferedOutputStream outputStream = null;

	public boolean connect(String host, int port) {
		boolean val = false;
		// Gives false without touching the socket when DeviceInfo reports unavailable.
		if (!DeviceInfo.isAvailable()) {
			return val;
		}
		LogUtil.logInfo(TAG, "connect called. remote ip=" + host + " port="
				+ port);

		address = new InetSocketAddress(host, port);
		// Closes any previous connection before a new socket replaces it.
		disconnect();
		socket = new Socket();
		try {
			// Waits at most 5000 ms; on any failure the half-open socket is closed and false is
			// returned.
			socket.connect(address, 5000);
			outputStream = new BufferedOutputStream(socket.getOutputStream());
		} catch (IllegalArgumentException e) {
			LogUtil.logError(TAG, "connect fail. " + e.toString());
			e.printStackTrace();
			disconnect();
			return val;
		} catch (IOException e) {
			LogUtil.logError(TAG, "connect fail. " + e.toString());
			e.printStackTrace();
			disconnect();
			return val;
		} catch (Exception e) {
			LogUtil.logError(TAG, "connect fail. " + e.toString());
			e.printStackTrace();
			disconnect();
			return val;
		}
		val = true;
		LogUtil.logInfo(TAG, "connect succ");
		return val;
	}

	/**
	 * Closes the socket, then the stream; the fields are not cleared, and the success line is
	 * logged even after a caught close failure.
	 */
	public void disconnect() {
		try {
			if (socket != null) {
				socket.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			LogUtil.logError(TAG, "disConnect fail : " + e.toString());
		}
		LogUtil.logInfo(TAG, "disConnect success");
	}

	public boolean sendString(String msg) {
		boolean val = false;
		if ((socket == null) || (outputStream == null)) {
			LogUtil.logInfo(TAG, "sendData error, socket or os ==null. return");
			return val;
		}
		try {
			// Encodes with the platform default charset.
			this.outputStream.write(msg.getBytes());
			this.outputStream.flush();
			val = true;
		} catch (IOException e) {
			LogUtil.logError(TAG, "sendData error : " + e.toString());
			e.printStackTrace();
		}
		return val;
	}

	public boolean sendHeartbeat() {
		boolean val = false;
		if ((socket == null) || (outputStream == null)) {
			return val;
		}
		try {
			// Sends one byte of TCP urgent data; an IOException here is read as a broken link and
			// yields false.
			socket.sendUrgentData(255);
			val = true;
		} catch (IOException e) {
			LogUtil.logError(TAG, "heartbeat IOException: " + e.toString());
		}
		return val;
	}

	public void sendBytes(byte[] buffer, int startPos, int len)
			throws IOException {
		// Without a connection this returns quietly instead of throwing.
		if ((socket == null) || (outputStream == null)) {
			LogUtil.logInfo(TAG, "sendData error, socket or os ==null. return");
			return;
		}
		try {
			this.outputStream.write(buffer, startPos, len);
			this.outputStream.flush();

		} catch (IOException e) {
			LogUtil.logError(TAG, "sendData fail : " + e.toString());
			e.printStackTrace();
			// Rethrown after logging so the caller sees the failure.
			throw e;
		}
		return;
	}

	public void abort() {
		LogUtil.logInfo(TAG, "abort start and call disConnect");
		disconnect();
		LogUtil.logInfo(TAG, "abort success");
	}
}
