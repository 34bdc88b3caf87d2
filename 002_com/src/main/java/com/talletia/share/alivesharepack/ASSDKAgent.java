package com.talletia.share.alivesharepack;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;

import java.util.List;

public class ASSDKAgent implements ASdataServerObserver,ASdataClientObserver{
	private final String TAG="ASSDKAgent";
	
	private ASdataClient mDataClient = null;
	private ASdataServer mDataServer = null;
	
	private ASdataClientObserver dataSenderObserver=null;
	private ASdataServerObserver dataReceiverObserver=null;
	
	private ASWifiDevClient mWifiDevClient = null;
	
	private Handler mWifiHandler = null;

	private Context mCtx = null;
	
	private String mSavePath = null;
	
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
			if (mDataServer != null)
			{
				mDataServer.setSavePath(mSavePath);
			}
		}
	}

	public void statistic(Context ctx) {
		ASstatistics statisticsInfo = new ASstatistics();
		statisticsInfo.statisticsInfoSelf(ctx);
	}
	
	
	private ASdataClient getDataClient(){
		if(mDataClient ==null){
			mDataClient = new ASdataClient();
			mDataClient.setOnDataObserver(this);
		}
		return mDataClient;
	}
	private ASdataServer getDataServer(){
		if(mDataServer ==null){
			mDataServer = new ASdataServer(mSavePath);
			mDataServer.setOnDataObserver(this);					
		}
		return mDataServer;
	}
	private ASWifiDevClient getWifiDevManager() {
		if(mWifiDevClient==null){
			mWifiDevClient = new ASWifiDevClient(mCtx);
		}
		
		return mWifiDevClient;
	}
	
	public void startService(Context ctx){
		mCtx = ctx;
		ASlocalInfo.init(ctx);		

		getDataServer().startServer();
		getWifiDevManager().registerService();
		getWifiDevManager().saveWifiState();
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
		ASlog.i(TAG, "registerDataSenderObserver enter");
		dataSenderObserver = obs;
	}
	public void registerDataReceiverObserver(ASdataServerObserver obs){
		ASlog.i(TAG, "registerDataReceiverObserver enter");
		dataReceiverObserver = obs;
	}
	

	public void sendFile(ASlinkNodeInfo destNode,ASTSFileInfo fileInfo){
		getDataClient().sendFile(destNode,fileInfo);
	}
	
	public void sendFolder(ASlinkNodeInfo destNode,ASTSFileInfo fileInfo){
		getDataClient().sendFolder(destNode,fileInfo);
	}
	

	public void notifyDataClientProgress(ASTSFileInfo fileinfo,long progress){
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
	
	public void onDataClientOver(ASTSFileInfo fileinfo, int errorcode){
		if(dataSenderObserver!=null){
			dataSenderObserver.onDataClientOver(fileinfo, errorcode);
		}
	}
	
	public void notifyDataServerProgress(ASTSFileInfo fileinfo,long progress){
		if(dataReceiverObserver!=null){
			dataReceiverObserver.notifyDataServerProgress(fileinfo,progress);
		}		
	}	
	public void onDataServerOver(ASTSFileInfo fileinfo, int errorcode){
		if(dataReceiverObserver!=null){
			dataReceiverObserver.onDataServerOver(fileinfo, errorcode);
		}			
	}
	public void onDataServerPathChange(long fileID, ASTSFileInfo fileinfo){
		if(dataReceiverObserver!=null){
			dataReceiverObserver.onDataServerPathChange(fileID, fileinfo);
		}			
	}
}
