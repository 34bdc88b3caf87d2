/*
 * Waits on a UDP port for a datagram of the form "ip;model" from another device, stores the two
 * parts and calls the callback's over(). startReceiver binds the socket and starts one
 * ReceiverThread. That thread polls with a 300 ms timeout until the callback reports cancel or a
 * packet with a non-zero first byte arrives, then closes the socket. getReceiveIP and
 * getReceiveModel read the stored values afterwards.
 */
package com.talletia.backup.activity.changephone;

import com.talletia.backup.callback.CallBackInterface;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

public class IPAddrReceiver{
    
    private DatagramSocket multicastSocket = null;
    private int broastPort;
    CallBackInterface callBack;
    private String ip;
    private String model;

    public IPAddrReceiver(CallBackInterface cbk, int port){
	  callBack = cbk;
	  broastPort=port;
    }
    
    public void startReceiver(){
	try {
	    multicastSocket = new DatagramSocket(broastPort);
	    new ReceiverThread().start();
	} catch (Exception e1) {
	    e1.printStackTrace();
	}
    }
    
    class ReceiverThread extends Thread {
	@Override
    public void run() {
	    byte data[] = new byte[1024];
	    // Zeroing the first byte lets the loop tell a received payload apart from an empty buffer.
	    data[0] = 0;
	    DatagramPacket dp = new DatagramPacket(data, data.length);
	    while(!callBack.isCancel()){
	    try {
           // The short timeout lets the loop recheck isCancel; timeouts are silently ignored.
           multicastSocket.setSoTimeout(300);
		    multicastSocket.receive(dp);
		    if(data[0] != 0) {
			// payload format: "ip;model"
			String dps = new String(data, 0, dp.getLength());
			String[] datas = dps.split(";");
			if(datas != null) {
			    ip = datas[0];
			    model = datas[1];
			}
			System.out.println("检测到服务端IP : " + ip);
			callBack.over();
			break;
		    }
		} catch (SocketTimeoutException e) {
		}catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    multicastSocket.close();
	}
    }
    
    public String getReceiveIP(){
    	return ip;
    }
    
    public String getReceiveModel(){
    return model;
}
    
}
