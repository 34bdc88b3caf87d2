/*
 * Runs a TCP listener on its own thread: run opens a server socket on the port given to
 * setTcpListenPort and hands each accepted connection to the subclass through onNewSocket. The
 * port must be set before startServer, which starts the thread only when DeviceInfo reports
 * available. stopServer closes the listening socket, which ends the accept loop, then has the
 * subclass close its connections.
 */
package com.talletia.share.alivesharepack;

import com.talletia.aliveshare.util.DeviceInfo;
import com.talletia.aliveshare.util.LogUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

public abstract class AStcpServer extends Thread {

	private static final String TAG = "AStcpServer";
	private ServerSocket server_socket = null;
	private int tcp_listen_port = 0;

	public void startServer() {
		if (DeviceInfo.isAvailable()) {
			this.start();
		}
	}

	/**
	 * Closing the server socket makes a blocked accept throw an IOException, which is caught in
	 * run and ends the loop.
	 */
	public void stopServer() {
		this.abort();//close server socket
		this.closeSockets();//close conn socket list for subthread;
	}
	
	public void abort() {
		this.closeSocket();
	}

	public void setTcpListenPort(int port) {
		tcp_listen_port = port;
		return;
	}

	public void run() {
		LogUtil.logInfo(TAG, "run tcp server ");
		// Port 0 is refused here, since ServerSocket would otherwise bind an arbitrary free port
		// that no client knows.
		if (tcp_listen_port == 0) {
			LogUtil.logError(TAG, "[run] tcp port is 0, must be set by setTcpListenPort before startServer!");
			return;
		}
		try {
			server_socket = new ServerSocket(tcp_listen_port);
			while(true) {
				Socket client_socket = server_socket.accept();
				SocketAddress client_address;
				client_address = client_socket.getRemoteSocketAddress();
				LogUtil.logInfo(TAG, 
						"[Thread run]: Handling client at "
						+ client_address);
				onNewSocket(client_socket);
			}
		} catch (IOException ex) {
			LogUtil.logInfo(TAG, "[Thread run] exception: " + ex.toString());
		} catch (IllegalThreadStateException lex) {
			LogUtil.logInfo(TAG, "[Thread run] exception: " + lex.toString());
		} finally {
			closeSocket();
		}

		closeSocket();
	}
	
	private void closeSocket() {
		try {
			if (server_socket != null) {
				server_socket.close();
			}
		} catch (IOException ex) {
			LogUtil.logInfo(TAG, "[closeSocket] exception: " + ex.toString());
		}
	}

	public abstract void onNewSocket(Socket socket);
	public abstract void closeSockets();
}
