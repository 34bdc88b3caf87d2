/*
 * Gives callers one entry point for sending and receiving files and for controlling Wi-Fi and the
 * hotspot. It hands the work to a data client, a file receive server and a Wi-Fi device client,
 * each created on first use. It registers itself as the listener of the client and the server, and
 * passes each transfer callback on to at most one sender observer and one receiver observer.
 * registerWifiHandler must be called before startService, which stores the context the Wi-Fi
 * client is built with and hands the handler to it; stopService undoes those registrations.
 */
package com.talletia.share.alivesharepack;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;

import com.talletia.aliveshare.util.DeviceInfo;
import com.talletia.aliveshare.util.FileReceiveServer;
import com.talletia.aliveshare.util.LogUtil;
import com.talletia.aliveshare.util.PeerInfo;
import com.talletia.aliveshare.util.ReceiveListener;
import com.talletia.aliveshare.util.StatisticReporter;
import com.talletia.aliveshare.util.TransferParams;

import java.util.List;

public class ASSDKAgent implements ReceiveListener,ASdataClientObserver{
	private final String TAG="ASSDKAgent";
	
	/**
	 * Created lazily by getDataClient with this agent as its observer, so its progress and
	 * completion events come back through notifyDataClientProgress and onDataClientOver.
	 */
	private ASdataClient mDataClient = null;
	/**
	 * Built with the save path current at first use; later path changes reach it only through
	 * setSavePath.
	 */
	private FileReceiveServer mDataServer = null;
	
	/**
	 * Only one observer of each kind is held: registering again replaces it, and events that
	 * arrive while it is null are dropped.
	 */
	private ASdataClientObserver dataSenderObserver=null;
	private ReceiveListener dataReceiverObserver=null;
	
	private ASWifiDevClient mWifiDevClient = null;
	
	private Handler mWifiHandler = null;

	private Context mCtx = null;
	
	private String mSavePath = null;
	
	/**
	 * A null path is ignored, leaving mSavePath null until setSavePath supplies one.
	 */
	public ASSDKAgent(String savePath){
		if (savePath != null)
		{
			mSavePath = savePath;
		}
	}

	public void setSavePath(String savePath)
	{
		if (savePath != null)
		{
			mSavePath = savePath;
			// An existing server keeps the root path it was built with, so the new one has to be
			// pushed to it.
			if (mDataServer != null)
			{
				mDataServer.setRootPath(mSavePath);
			}
		}
	}

	public void statistic(Context ctx) {
		new StatisticReporter().reportLaunchAsync(ctx);
	}
	
	
	private ASdataClient getDataClient(){
		if(mDataClient ==null){
			mDataClient = new ASdataClient();
			mDataClient.setOnDataObserver(this);
		}
		return mDataClient;
	}
	private FileReceiveServer getDataServer(){
		if(mDataServer ==null){
			mDataServer = new FileReceiveServer(mSavePath);
			mDataServer.setListener(this);					
		}
		return mDataServer;
	}
	/**
	 * The Wi-Fi client is constructed with mCtx as it stands on the first call, so the Wi-Fi
	 * methods below rely on startService having set the context first.
	 */
	private ASWifiDevClient getWifiDevManager() {
		if(mWifiDevClient==null){
			mWifiDevClient = new ASWifiDevClient(mCtx);
		}
		
		return mWifiDevClient;
	}
	
	public void startService(Context ctx){
		mCtx = ctx;
		DeviceInfo.init(ctx);		

		getDataServer().startServer();
		getWifiDevManager().registerService();
		getWifiDevManager().saveWifiState();
		// mWifiHandler is read at this point, so a handler registered after startService never
		// reaches the Wi-Fi client.
		getWifiDevManager().registerWifiConnectionHandle(mWifiHandler);
		getWifiDevManager().registerWifiScanResultHandle(mWifiHandler);
		getWifiDevManager().registerAPHandle(mWifiHandler);
	}

	public void stopService(){
		getDataServer().stopServer();
		getWifiDevManager().unRegisterService();
		getWifiDevManager().restoreWifiState();
		getWifiDevManager().unRegisterAPHandle();
		getWifiDevManager().unRegisterWifiConnectionHandle();
		getWifiDevManager().unRegisterWifiScanResultHandle();

	}
	
	public void registerDataSenderObserver(ASdataClientObserver obs){
		LogUtil.logInfo(TAG, "registerDataSenderObserver enter");
		dataSenderObserver = obs;
	}
	public void registerDataReceiverObserver(ReceiveListener obs){
		LogUtil.logInfo(TAG, "registerDataReceiverObserver enter");
		dataReceiverObserver = obs;
	}
	

	public void sendFile(PeerInfo destNode,TransferParams fileInfo){
		getDataClient().sendFile(destNode,fileInfo);
	}
	
	public void sendFolder(PeerInfo destNode,TransferParams fileInfo){
		getDataClient().sendFolder(destNode,fileInfo);
	}
	

	public void notifyDataClientProgress(TransferParams fileinfo,long progress){
		if(dataSenderObserver!=null){
			dataSenderObserver.notifyDataClientProgress(fileinfo, progress);
		}
	}		
	
	public void registerWifiHandler(Handler handler){
		mWifiHandler = handler;
	}	

	public void scanSSID() {
		getWifiDevManager().scanSSID();
	}
	
	public List<ScanResult> getScanResult() {
		return getWifiDevManager().getScanResult();
	}
	
	public void join(int network_id) {
		getWifiDevManager().join(network_id);
	}
	
	public void join(String ssid) {
		getWifiDevManager().join(ssid);
	}

	public void join(String ssid, String passwd, int apType) {
		getWifiDevManager().join(ssid, passwd, apType);
	}

	public void leave(String ssid) {
		getWifiDevManager().leave(ssid);
	}
	
	public void openWifi() {
		getWifiDevManager().openWifi();
	}
	
	public void closeWifi() {
		getWifiDevManager().closeWifi();
	}
	
	public boolean openAP(int apType) {
		return getWifiDevManager().openAP(apType);
	}
	public void closeAP() {
		getWifiDevManager().closeAP();
	}
	
	/**
	 * Callbacks from the data client and the receive server are passed unchanged to the matching
	 * registered observer.
	 */
	public void onDataClientOver(TransferParams fileinfo, int errorcode){
		if(dataSenderObserver!=null){
			dataSenderObserver.onDataClientOver(fileinfo, errorcode);
		}
	}
	
	public void onFileProgress(TransferParams fileinfo,long progress){
		if(dataReceiverObserver!=null){
			dataReceiverObserver.onFileProgress(fileinfo,progress);
		}		
	}	
	public void onFileStatus(TransferParams fileinfo, int errorcode){
		if(dataReceiverObserver!=null){
			dataReceiverObserver.onFileStatus(fileinfo, errorcode);
		}			
	}
	public void onFileReceived(long fileID, TransferParams fileinfo){
		if(dataReceiverObserver!=null){
			dataReceiverObserver.onFileReceived(fileID, fileinfo);
		}			
	}
}
