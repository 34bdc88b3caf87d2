/*
 * Controls the device's Wi-Fi hotspot through WifiManager methods looked up by name with
 * reflection: start it with a generated open configuration, stop it, and read its state and
 * configuration. Station Wi-Fi is switched off before the hotspot is turned on. A receiver for
 * hotspot state broadcasts is registered after starting, and updateWifiApStatus turns reported
 * states into handler messages 260 (enabled) or 261 (disabled). Reflection failures are logged,
 * not thrown; the queries then give false, null or state 4.
 */
package com.talletia.aliveshare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiApAdmin {
	private static final String TAG = "ASWifiAPAdmin";
	private static final String SET_WIFI_AP_ENABLED = "setWifiApEnabled";
	private static final String IS_WIFI_AP_ENABLED = "isWifiApEnabled";
	private static final String GET_WIFI_AP_CONFIGURATION = "getWifiApConfiguration";
	private static final String GET_WIFI_AP_STATE = "getWifiApState";
	private static final int RETRY_INTERVAL_MS = 1000;
	private static final int MAX_RETRIES = 3;

	private WifiManager wifiManager = null;
	private Context context = null;
	/**
	 * Shared filter; each registration adds the hotspot state action to it again.
	 */
	private IntentFilter intentFilter = new IntentFilter();
	private Handler handler = null;
	/**
	 * One receiver instance, so unregisterStatusReceiver removes the one that was registered.
	 */
	private BroadcastReceiver statusReceiver = new WifiStateReceiver(this);

	public WifiApAdmin(Context context, WifiManager wifiManager) {
		this.context = context;
		this.wifiManager = wifiManager;
	}

	/**
	 * Calls setWifiApEnabled(config, enabled) and returns its boolean; enabling first turns
	 * station Wi-Fi off, and disabling passes the given config, null from disableWifiAp. Any
	 * exception yields false.
	 */
	private boolean enableWifiAp(WifiConfiguration config, boolean enabled) {
		Method method;
		boolean revVal = false;

		try {
			if (enabled == true) {
				this.wifiManager.setWifiEnabled(false);
			}

			method = this.wifiManager.getClass().getMethod(SET_WIFI_AP_ENABLED,
					WifiConfiguration.class, Boolean.TYPE);
			revVal = ((Boolean) method.invoke(this.wifiManager, config, enabled))
					.booleanValue();

		} catch (Exception e) {
			LogUtil.logError("ASWifiAPAdminCannot " + SET_WIFI_AP_ENABLED + " ",
					e.toString());
			revVal = false;
		}

		return revVal;
	}

	/**
	 * States other than 1, 11, 3 and 13 send nothing, and nothing is sent while no handler is set.
	 */
	void updateWifiApStatus(int apStatus) {
		LogUtil.logInfo(TAG, "updateWifiAPStatus wifiAPStatus is " + apStatus);
		switch (apStatus) {
		// AP disabled (old and new state numbering)
		case 1:
		case 11:
			if (handler != null) {
				handler.sendEmptyMessage(261);
			}
			break;
		// AP enabled (old and new state numbering)
		case 3:
		case 13:
			if (handler != null) {
				handler.sendEmptyMessage(260);
			}
			break;
		}
	}

	/**
	 * A null config does nothing; the invoke result is discarded, so callers cannot tell from this
	 * call whether it succeeded.
	 */
	private void startWifiAp(WifiConfiguration config) {
		if (config != null) {
			try {
				this.wifiManager.getClass().getMethod(SET_WIFI_AP_ENABLED,
						WifiConfiguration.class, Boolean.TYPE).invoke(this.wifiManager,
						config, true);
			} catch (IllegalArgumentException e) {
				LogUtil.logError("ASWifiAPAdminCannot stratWifiAp ", e.toString());
			} catch (IllegalAccessException e) {
				LogUtil.logError("ASWifiAPAdminCannot stratWifiAp ", e.toString());
			} catch (InvocationTargetException e) {
				LogUtil.logError("ASWifiAPAdminCannot stratWifiAp ", e.toString());
			} catch (SecurityException e) {
				LogUtil.logError("ASWifiAPAdminCannot stratWifiAp ", e.toString());
			} catch (NoSuchMethodException e) {
				LogUtil.logError("ASWifiAPAdminCannot stratWifiAp ", e.toString());
			}
		}
	}

	private boolean queryWifiApEnabled() {
		boolean isWifiApEnabled = false;
		try {
			Method method = this.wifiManager.getClass().getMethod(
					IS_WIFI_AP_ENABLED, new Class[0]);
			method.setAccessible(true);
			isWifiApEnabled = ((Boolean) method.invoke(this.wifiManager,
					new Object[0])).booleanValue();
		} catch (NoSuchMethodException e) {
			LogUtil.logError("ASWifiAPAdminCannot excute " + IS_WIFI_AP_ENABLED + " ",
					e.toString());
		} catch (Exception e) {
			LogUtil.logError("ASWifiAPAdminCannot excute " + IS_WIFI_AP_ENABLED + " ",
					e.toString());
		}
		return isWifiApEnabled;
	}

	/**
	 * The SSID is a type prefix plus "AliveShare": type 3 gives "a_AliveShare", type 5
	 * "aliveshare_AliveShare", and any unknown type is logged and falls back to "z_AliveShare".
	 */
	private WifiConfiguration generateApConfiguration(int apTYPE) {
		LogUtil.logInfo(TAG, "[generateApConfiguration] input wifi ap type = "
				+ apTYPE);
		String localSsid = "";
		WifiConfiguration config = new WifiConfiguration();
		switch (apTYPE) {
		case 1:
			localSsid = "z_";
			break;
		case 2:
			localSsid = "g_";
			break;
		case 3:
			localSsid = "a_";
			break;
		case 4:
			localSsid = "p_";
			break;
		case 5:
			localSsid = "aliveshare_";
			break;
		default:
			LogUtil.logError(TAG,
					"[generateApConfiguration] input wifi ap type is error!");
			localSsid = "z_";
			break;
		}
		localSsid = localSsid + "AliveShare";
		config.SSID = localSsid;
		LogUtil.logInfo(TAG, "encode SSID = " + config.SSID);
		// KeyMgmt.NONE makes the hotspot an open network without a passphrase.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		return config;
	}

	private synchronized void registerStatusReceiver() {
		this.intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		this.context.registerReceiver(this.statusReceiver, this.intentFilter);
	}

	private synchronized void unregisterStatusReceiver() {
		LogUtil.logInfo(TAG, "--------unRegister()--------");
		try {
			// Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; that is caught, so a second close only logs.
			this.context.unregisterReceiver(this.statusReceiver);
		} catch (Exception e) {
			LogUtil.logError(TAG, " unRegister " + e.toString());
		}
	}

	private void disableWifiAp() {
		enableWifiAp(null, false);
	}

	/**
	 * Restarts the hotspot only when it is off or its current SSID differs from the generated one;
	 * asking for type 3 while "a_AliveShare" is already up does nothing, and the receiver is not
	 * registered again.
	 */
	public void startApOfType(int apType) {
		WifiConfiguration config = generateApConfiguration(apType);
		if ((!isWifiApEnabled())
				|| (getApConfiguration() == null)
				|| (!getApConfiguration().SSID.equals(config.SSID))) {
			if (this.wifiManager.isWifiEnabled()) {
				this.wifiManager.setWifiEnabled(false);
			}
			startWifiAp(config);
			registerStatusReceiver();
		}
		return;
	}

	/**
	 * Unlike startApOfType, uses the caller's config as is, calls startWifiAp every time and
	 * registers no receiver.
	 */
	public void switchToAp(WifiConfiguration config) {
		if (this.wifiManager.isWifiEnabled()) {
			this.wifiManager.setWifiEnabled(false);
		}
		startWifiAp(config);
		return;
	}

	public void setHandler(Handler hanler) {
		this.handler = hanler;
	}

	public void clearHandler() {
		this.handler = null;
	}

	public void registerReceiver() {
		registerStatusReceiver();
	}

	public void unregisterReceiver() {
		unregisterStatusReceiver();
	}

	public void closeAp() {
		disableWifiAp();
		unregisterStatusReceiver();
	}

	public WifiConfiguration getApConfiguration() {
		LogUtil.logInfo(TAG, "getWifiApConfiguration---entre");
		WifiConfiguration localWifiConfigRet = null;
		try {
			Method method = this.wifiManager.getClass().getMethod(GET_WIFI_AP_CONFIGURATION);
			localWifiConfigRet = (WifiConfiguration) method.invoke(this.wifiManager);
		} catch (Exception e) {
			LogUtil.logError("ASWifiAPAdminCannot " + GET_WIFI_AP_CONFIGURATION + " ", e.toString());
		}
		return localWifiConfigRet;
	}

	public boolean isWifiApEnabled() {
		// The failure value 4 from getWifiApState counts as not enabled.
		int state = getWifiApState();
		// enabling or enabled, in old (2, 3) and new (12, 13) state numbering
		boolean result = 2 == state
				|| 3 == state
				|| 12 == state
				|| 13 == state;
		LogUtil.logInfo(TAG,
				("isWifiAPEnabled result =" + result + " state=" + state));
		return result;
	}

	public int getWifiApState() {
		// Fallback kept when the reflective lookup or call fails or returns a null or non-Integer
		// result.
		int wifiAPStatus = 4;
		Method method;
		try {
			method = this.wifiManager.getClass().getMethod(GET_WIFI_AP_STATE);
			Object res = method.invoke(this.wifiManager);
			wifiAPStatus = ((Integer) res).intValue();
		} catch (Exception e) {
			LogUtil.logError("ASWifiAPAdminCannot get WiFi AP state ", e.toString());
			wifiAPStatus = 4;
		}
		return wifiAPStatus;
	}
}
