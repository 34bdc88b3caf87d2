/*
 * Turns the device's Wi-Fi hotspot on and off and reports its state changes to a caller's Handler.
 * Hotspot control goes through WifiManager methods looked up by name with reflection. Each call is
 * wrapped so that a missing or failing method is logged and becomes a null, false or fallback
 * result instead of an exception. openWifiAp builds an open network named from the share type,
 * switches station Wi-Fi off, starts the hotspot and registers a receiver for hotspot state
 * broadcasts. updateWifiAPStatus turns those broadcasts into messages on the registered handler,
 * and closeWifiAp stops the hotspot and unregisters the receiver.
 */
package com.talletia.share.alivesharepack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.talletia.aliveshare.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ASWifiAPAdmin
{
	private static final int TIMER_TIMEOUT_COUNT = 3;
	private static final int TIMER_SLEEPTIME = 1000;
	private static final String TAG = "ASWifiAPAdmin";
	private WifiManager mWifiManager = null;
	
	private Context mContext = null;
	
	/**
	 * Shared by every register call, which adds the same action to it again each time.
	 */
	private IntentFilter mIntentFilter = new IntentFilter();
	
	/**
	 * Receives the hotspot up and down messages; while it is null, state changes are only logged.
	 */
	private Handler callBackHandler = null;

	private static final String METHOD_SET_WIFI_AP_ENABLED = "setWifiApEnabled";
	private static final String METHOD_GET_WIFI_AP_STATE = "getWifiApState";
	private static final String METHOD_IS_WIFI_AP_ENABLED = "isWifiApEnabled";
	private static final String METHOD_GET_WIFI_AP_CONFIG = "getWifiApConfiguration";
	
	public ASWifiAPAdmin(Context context, WifiManager wifiManager) {				
		mContext = context;		
		mWifiManager = wifiManager;
				
	}
	public void registerHandler(Handler handler){
		callBackHandler=handler;
	}

	public void unRegisterHandler(){
		callBackHandler=null;
	}

	public void registerService() {
		register();
	
	}
	public void unRegisterService() {
		unRegister();
	
	}
	

	public void closeWifiAp(){
		stopWifiAp();		
		unRegister();			

	}
	
	public void openWifiAp(int wifi_type) {		
		WifiConfiguration netConfig = generateApConfiguration(wifi_type);
		// If the hotspot is already on with the SSID this type would produce, nothing changes and
		// the receiver is not registered again. For example, the group type yields g_AliveShare,
		// so a running g_AliveShare hotspot is left as it is.
		if (isWifiAPEnabled()) {
			WifiConfiguration wifiApConfig = getWifiApConfiguration();
			if (wifiApConfig != null && wifiApConfig.SSID.equals(netConfig.SSID))
				return;
		}
		// Station Wi-Fi is turned off before the hotspot start is requested, just as
		// setWifiApEnabled does when enabling.
		if (mWifiManager.isWifiEnabled()) {				
			mWifiManager.setWifiEnabled(false);
		}	

		startWifiAp(netConfig);
		register();
	}

	
	/**
	 * Unlike the type-based overload, this one neither checks for a running hotspot nor registers
	 * the state receiver, so no handler messages follow unless registerService was called.
	 */
	public void openWifiAp(WifiConfiguration netConfig) {		
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);

		}

		startWifiAp(netConfig);
	}	

	public WifiConfiguration getWifiApConfiguration() {
		LogUtil.logInfo(TAG, "getWifiApConfiguration---entre");
		try {
			Method method = mWifiManager.getClass().getMethod(METHOD_GET_WIFI_AP_CONFIG);
			// Returns null when the method is absent or the call fails, which openWifiAp treats as
			// a different SSID.
			return (WifiConfiguration) method.invoke(mWifiManager);
		} catch (Exception e) {
			LogUtil.logError(TAG + "Cannot " + METHOD_GET_WIFI_AP_CONFIG + " ", e.toString());
			return null;
		}
	}
	
	public boolean isWifiAPEnabled() {
		// Only the states 2, 3, 12 and 13 count as enabled, so the fallback 4 that getWifiApState
		// returns on a reflection failure reads as disabled.
		int state = getWifiApState();

		boolean result = false;
		if (2 == state || 3 == state || 12 == state || 13 == state)
		{
		    result = true;
		}
		LogUtil.logInfo(TAG, "isWifiAPEnabled result =" + result + " state=" + state);
		return result;
	}
	
	private synchronized void register()
	{			
		
		mIntentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	
	private synchronized void unRegister()
	{		  	
		LogUtil.logInfo(TAG, "--------unRegister()--------");
		try
		{
			// Unregistering a receiver that is not registered throws, so repeated close or
			// unregister calls are caught and only logged.
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
		catch (Exception e)
		{
			LogUtil.logError(TAG, " unRegister " + e.toString());
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)	{
			if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
				LogUtil.logInfo(TAG, " intent is android.net.wifi.WIFI_AP_STATE_CHANGED");
				// A broadcast without the state extra is passed on as
				// ASconstant.WIFI_AP_STATE_FAILED.
				int wifiAPStatus = intent.getIntExtra("wifi_state", ASconstant.WIFI_AP_STATE_FAILED);	

				updateWifiAPStatus(wifiAPStatus);
			}

			
		}
	};

	// AP disabled states report message 261, AP enabled states report 260
	private void updateWifiAPStatus(int wifiAPStatus) {
		LogUtil.logInfo(TAG, "updateWifiAPStatus wifiAPStatus is " + wifiAPStatus);
		// Two disabled constants and two enabled constants each map to one message; any other
		// state sends nothing.
		switch (wifiAPStatus) {
			case ASconstant.WIFI_AP_STATE_DISABLED:
			case ASconstant.WIFI_AP_STATE_DISABLED_4:
				if(callBackHandler!=null){
					callBackHandler.sendEmptyMessage(ASconstant.MSG_WIFI_AP_DISCONNCETED);
				}
				break;
			case ASconstant.WIFI_AP_STATE_ENABLED:
			case ASconstant.WIFI_AP_STATE_ENABLED_4:	
				if(callBackHandler!=null){
					callBackHandler.sendEmptyMessage(ASconstant.MSG_WIFI_AP_ESTABLISHED);
				}
				break;
			default:
				break;
		}
	}
	
	private void startWifiAp(WifiConfiguration apCfg) {	
		// A null configuration makes this a no-op; the boolean result of the reflective call is
		// thrown away and failures are only logged.
		if (apCfg != null) {
			try {
				Method setWifiEnableMethod = mWifiManager.getClass().getMethod(METHOD_SET_WIFI_AP_ENABLED,
					WifiConfiguration.class, boolean.class);
					setWifiEnableMethod.invoke(mWifiManager, apCfg, true);
			
			} catch (IllegalArgumentException e) {
				LogUtil.logError(TAG + "Cannot stratWifiAp ", e.toString());
			} catch (IllegalAccessException e) {
				LogUtil.logError(TAG + "Cannot stratWifiAp ", e.toString());
			} catch (InvocationTargetException e) {
				LogUtil.logError(TAG + "Cannot stratWifiAp ", e.toString());
			} catch (SecurityException e) {
				LogUtil.logError(TAG + "Cannot stratWifiAp ", e.toString());
			} catch (NoSuchMethodException e) {
				LogUtil.logError(TAG + "Cannot stratWifiAp ", e.toString());
			}
		}
	}

	/**
	 * The SSID is a type-specific prefix plus AliveShare, so WIFI_AP_TYPE_GAME gives a_AliveShare;
	 * an unknown type is logged and falls back to z_. The network is open, with no key management.
	 */
	private WifiConfiguration generateApConfiguration(int wifi_ap_type){
		LogUtil.logInfo(TAG, "[generateApConfiguration] input wifi ap type = " + wifi_ap_type);
		WifiConfiguration apConfig = new WifiConfiguration();
		String wifi_ap_name_prefix;
		String wifi_ap_name_suffix;
		switch(wifi_ap_type){
		case ASconstant.WIFI_AP_TYPE_TWO_PERSON:
			wifi_ap_name_prefix = "z_";
			break;
		case ASconstant.WIFI_AP_TYPE_GROUP:
			wifi_ap_name_prefix = "g_";
			break;
		case ASconstant.WIFI_AP_TYPE_GAME:
			wifi_ap_name_prefix = "a_";
			break;
		case ASconstant.WIFI_AP_TYPE_PHONE_CHANGE:
			wifi_ap_name_prefix = "p_";
			break;
		case ASconstant.WIFI_AP_TYPE_ZERO_SHARE:
			wifi_ap_name_prefix = "aliveshare_";
			break;
		default:
			LogUtil.logError(TAG, "[generateApConfiguration] input wifi ap type is error!");
			wifi_ap_name_prefix = "z_";
			break;
		}
		wifi_ap_name_suffix = "AliveShare";
		apConfig.SSID = wifi_ap_name_prefix+wifi_ap_name_suffix;
		LogUtil.logInfo(TAG, "encode SSID = "+apConfig.SSID);
		apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return apConfig;
	}
	
	private void stopWifiAp() {
		// A null configuration together with false asks the platform to turn the hotspot off.
		setWifiApEnabled(null, false);
	}
	        
    private boolean isWifiApEnabled() {
        try {
            Method method = mWifiManager.getClass().getMethod(METHOD_IS_WIFI_AP_ENABLED);
            method.setAccessible(true);
            return (Boolean) method.invoke(mWifiManager);
        } catch (NoSuchMethodException e) {
            LogUtil.logError(TAG + "Cannot excute " + METHOD_IS_WIFI_AP_ENABLED + " ", e.toString());
        } catch (Exception e) {
            LogUtil.logError(TAG + "Cannot excute " + METHOD_IS_WIFI_AP_ENABLED + " ", e.toString());
        }
        return false;
    }

	/**
	 * Returns the platform's boolean result, or false when the lookup or the call throws.
	 */
	private boolean setWifiApEnabled(WifiConfiguration apCfg, boolean enabled) {
		boolean isSetTrue = false; 
		try {
            if (enabled) {
                mWifiManager.setWifiEnabled(false);
            }
            Method method = mWifiManager.getClass().getMethod(METHOD_SET_WIFI_AP_ENABLED, WifiConfiguration.class,Boolean.TYPE);
		    isSetTrue = (Boolean) method.invoke(mWifiManager, apCfg, enabled);
		} catch (Exception e) {
			LogUtil.logError(TAG + "Cannot setWifiApEnabled ", e.toString());
		}
        
		return isSetTrue ;
	}

	public int getWifiApState()
	{
		int WIFI_APSTATE_FAILED = 4;
		try
		{
			Method method = mWifiManager.getClass().getMethod(METHOD_GET_WIFI_AP_STATE);
			return (Integer) method.invoke(mWifiManager);
		}
		catch (Exception e)
		{
			LogUtil.logError(TAG + "Cannot get WiFi AP state ", e.toString());
			return WIFI_APSTATE_FAILED;
		}
	}
 
}
