/*
 * Sends InfoMgr data to the server once, when a usable connection appears. registerNetworkReceiver
 * registers a single static instance for connectivity-change broadcasts. Each broadcast checks
 * Wi-Fi and mobile state, and on a usable link the receiver unregisters itself before calling
 * InfoMgr.send2Server. Later broadcasts therefore send nothing until it is registered again.
 */
package com.talletia.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.BackupApplication;

public class NetStatusForInfomgrReceiver extends BroadcastReceiver {
	 /**
	  * A single static instance lets register and unregister refer to the same object.
	  */
	 private static BroadcastReceiver networkBroadcast = new NetStatusForInfomgrReceiver();;
    @Override
    public void onReceive(Context context, Intent intent) {
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// 设备可能没有某种网络类型，此时NetworkInfo为null
    	NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        // Mobile counts only when a Wi-Fi network type exists but is not connected. If the device
        // has no Wi-Fi type, wifiState is null and neither branch runs.
        if(wifiState != null && mobileState != null
                && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED == mobileState){
            unRegisterNetworkReceiver();
			InfoMgr.send2Server();
        } else if(wifiState != null && NetworkInfo.State.CONNECTED == wifiState){
            unRegisterNetworkReceiver();
			InfoMgr.send2Server();
        }
    }

    //注册
    public static void registerNetworkReceiver() {
    	try {
    		IntentFilter mFilter = new IntentFilter();
    		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    		BackupApplication.getContext().registerReceiver(networkBroadcast, mFilter);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    //注销
    private static void unRegisterNetworkReceiver() {
    	try {
    		// If the receiver is not registered, unregisterReceiver throws; the exception is only
    		// printed.
    		BackupApplication.getContext().unregisterReceiver(networkBroadcast);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
