/*
 * Saves and restores the device's Wi-Fi and hotspot state around a sharing session, and wraps
 * WifiAdmin and ASWifiAPAdmin for scanning, joining, hotspot control and handler registration.
 * saveWifiState records both radios into fields that restoreWifiState later reads, so it must run
 * first; without it, restore sees the defaults and closes both radios. The connection queries read
 * the current SSID and strip its surrounding quotes. They treat it as a sharing network when it
 * starts with "aliveshare_", or when it Base64-decodes to text with one of four short prefixes.
 */
package com.talletia.share.alivesharepack;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Base64;

import com.talletia.aliveshare.util.DeviceInfo;
import com.talletia.aliveshare.util.LogUtil;
import com.talletia.aliveshare.util.WifiAdmin;

import java.lang.reflect.Method;
import java.util.List;

public class ASWifiDevClient {
	private final static String TAG = "ASWifiDevClient";
	private Context mCtx = null;
	private WifiManager mWifiManager = null;
	private WifiAdmin myWifiAdmin = null;
	public ASWifiAPAdmin mWifiAPAdmin = null;
	/**
	 * Snapshot filled by saveWifiState and read only by the restore methods; the network id stays
	 * INVALID_NETWORK_ID (-1) and the SSID stays null unless Wi-Fi was on at save time.
	 */
	private boolean isOldWifiEnable = false;
	private String oldWifiSSID = null;
	private int oldWifiNetworkID = INVALID_NETWORK_ID;
	private static final int INVALID_NETWORK_ID = -1;
	private boolean isOldWifiApEnable = false;
	private WifiConfiguration oldWifiApConfiguration = null;

	public ASWifiDevClient(Context ctx) {
		mCtx = ctx;
		mWifiManager = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
		myWifiAdmin = new WifiAdmin(mCtx, mWifiManager);
		mWifiAPAdmin = new ASWifiAPAdmin(mCtx, mWifiManager);
	}

	/**
	 * The hotspot configuration is taken even when the hotspot is off, so restoreWifiAp always has
	 * something to reopen. The station network id and SSID are captured only when Wi-Fi is on;
	 * otherwise they keep whatever an earlier call left.
	 */
	public void saveWifiState() {
		LogUtil.logInfo(TAG, "[saveWifiState] enter");
		isOldWifiEnable = myWifiAdmin.isWifiEnabled();
		isOldWifiApEnable = mWifiAPAdmin.isWifiAPEnabled();
		oldWifiApConfiguration = mWifiAPAdmin.getWifiApConfiguration();
		if (isOldWifiEnable) {
			oldWifiNetworkID = myWifiAdmin.getNetworkId();
			oldWifiSSID = myWifiAdmin.getSSID();
			LogUtil.logInfo(TAG, "[saveWifiState] network id = " + oldWifiNetworkID);
			LogUtil.logInfo(TAG, "[saveWifiState] ssid = " + oldWifiSSID);
		}
		LogUtil.logInfo(TAG, "[saveWifiState] old wifi enable = " + isOldWifiEnable);
		LogUtil.logInfo(TAG, "[saveWifiState] old wifi ap enable = " + isOldWifiApEnable);
		// Both flags being true is only logged. Restore still runs both branches, and because
		// restoreWifi runs last, station mode ends up on.
		if (isOldWifiApEnable == true && isOldWifiEnable == true) {
			LogUtil.logError(TAG, "[saveWifiState] fatel error!wifi is open and ap is open too, it is impossible!");
		}
	}

	/**
	 * The hotspot is restored before Wi-Fi because each branch turns the other radio off when it
	 * turns its own on.
	 */
	public void restoreWifiState() {
		LogUtil.logInfo(TAG, "[restoreWifiState] enter");
		LogUtil.logInfo(TAG, "[restoreWifiState] old wifi enable = " + isOldWifiEnable);
		LogUtil.logInfo(TAG, "[restoreWifiState] old wifi ap enable = " + isOldWifiApEnable);
		restoreWifiAp();
		restoreWifi();
	}
	
	private void restoreWifiAp() {
		if(isOldWifiApEnable == false) {
			LogUtil.logInfo(TAG, "[restoreWifiAp] old wifi ap is closed");
			closeAP();
		} else {
			closeWifi();
			// A running hotspot whose SSID matches the saved one is left as is; otherwise any
			// running hotspot is closed before the saved configuration is reopened.
			if(mWifiAPAdmin.isWifiAPEnabled() == true) {
				WifiConfiguration configuration = mWifiAPAdmin
						.getWifiApConfiguration();
				if (configuration.SSID.equals(oldWifiApConfiguration.SSID)) {
					LogUtil.logInfo(TAG, "[restoreWifiAp] wifi ap is as same as saved one!");
					return;
				}
			}
			closeAP();
			mWifiAPAdmin.openWifiAp(oldWifiApConfiguration);
		}
	}
	
	private void restoreWifi() {
		int network_id = INVALID_NETWORK_ID;
		if(isOldWifiEnable == false) {
			LogUtil.logInfo(TAG, "[restoreWifi] old wifi is closed");
			closeWifi();
		} else {
			// Before rejoining, any connection to a sharing network is dropped and forgotten.
			// Nothing more is done when no SSID was saved or the current SSID already matches it.
			network_id = oldWifiNetworkID;
			closeAP();
			openWifi();
			disconnectAliveShareWifiNetwork();
			if(oldWifiSSID == null) {
				return;
			}
			String current_ssid = myWifiAdmin.getSSID();
			if(current_ssid != null && current_ssid.equals(oldWifiSSID)) {
				LogUtil.logInfo(TAG, "current ssid is as same as saved one!");
				return;
			}
			List<WifiConfiguration> configurations = mWifiManager.getConfiguredNetworks();
			// Without a list of configured networks, the saved SSID is joined by name with its
			// quotes removed, for example "\"Home\"" becomes "Home". The stripped value is written
			// back to oldWifiSSID, so a later restore also uses it unquoted.
			if(configurations == null) {
				if(oldWifiSSID!= null && oldWifiSSID.startsWith("\"") && oldWifiSSID.endsWith("\"")){
					oldWifiSSID = oldWifiSSID.substring(1, oldWifiSSID.length()-1);
				}
				join(oldWifiSSID);
			} else {
				// With a list, the saved network id is enabled unless the current id already
				// equals it or no id was saved (-1).
				if(myWifiAdmin.getNetworkId() == network_id) {
					LogUtil.logInfo(TAG, "same network id");
				} else {
					if(INVALID_NETWORK_ID != network_id) {
						join(network_id);
					}
				}
			}
		}
	}

	public void scanSSID() {
		myWifiAdmin.startScan();
	}

	public List<ScanResult> getScanResult() {
		LogUtil.logInfo(TAG, "getScanResults---enter");
		return myWifiAdmin.getScanResults();
	}

	/**
	 * Each join overload first turns Wi-Fi on if it is off, so the join request is made with the
	 * radio enabled.
	 */
	public void join(int network_id) {
		if (!myWifiAdmin.isWifiEnabled()) {
			myWifiAdmin.enableWifi();
		}
		LogUtil.logInfo(TAG, "join network id = " + network_id);
		myWifiAdmin.enableNetwork(network_id);
	}

	public void join(String ssid) {
		if (!myWifiAdmin.isWifiEnabled()) {
			myWifiAdmin.enableWifi();
		}
		LogUtil.logInfo(TAG, "join SSID is " + ssid);
		myWifiAdmin.joinNetwork2(ssid, 17);
	}

	public void join(String ssid, String passwd, int type) {
		if (!myWifiAdmin.isWifiEnabled()) {
			myWifiAdmin.enableWifi();
		}
		myWifiAdmin.joinProtectedNetwork(ssid, passwd, type);
	}

	public void leave(String ssid) {
		myWifiAdmin.disconnectNetwork(ssid);
	}

	/**
	 * Returns true whatever the hotspot call does.
	 */
	public boolean openAP(int wifiApType) {
		mWifiAPAdmin.openWifiAp(wifiApType);
		return true;
	}

	public void closeAP() {
		mWifiAPAdmin.closeWifiAp();
	}

	public void openWifi() {
		myWifiAdmin.enableWifi();
	}

	public void closeWifi() {
		myWifiAdmin.disableWifi();
	}

	/**
	 * A null handler is ignored and does not clear the current one; clearing goes through the
	 * matching unRegister method. The same holds for the connection and AP handlers below.
	 */
	public void registerWifiScanResultHandle(Handler handler) {
		if (handler != null) {
			LogUtil.logInfo(TAG, "ASWifiDevClient-----registerWifiScanResultHandle"
					+ handler);
			myWifiAdmin.setScanHandler(handler);
		}
	}

	public void unRegisterWifiScanResultHandle() {
		myWifiAdmin.clearScanHandler();
	}

	public void registerWifiConnectionHandle(Handler handler) {
		if (handler != null) {
			LogUtil.logInfo(TAG, "ASWifiDevClient-----registerWifiConnectionHandle"
					+ handler);
			myWifiAdmin.setConnectHandler(handler);
		}
	}

	public void unRegisterWifiConnectionHandle() {
		myWifiAdmin.clearConnectHandler();
	}

	public void registerAPHandle(Handler handler) {
		if (handler != null) {
			mWifiAPAdmin.registerHandler(handler);
		}
	}

	public void unRegisterAPHandle() {
		mWifiAPAdmin.unRegisterHandler();
	}

	/**
	 * Starts listening in both helpers; unRegisterService stops both in the same order.
	 */
	public void registerService() {
		myWifiAdmin.startListening();
		mWifiAPAdmin.registerService();
	}

	public void unRegisterService() {
		myWifiAdmin.stopListening();
		mWifiAPAdmin.unRegisterService();
	}

	/**
	 * When the hotspot is on, only the AP flag and configuration are filled, and the Wi-Fi fields
	 * keep the init defaults (false, empty strings, -1). Otherwise the link details are copied
	 * only in the two connected states.
	 */
	public ASWifiNetworkInfo getCurrNetStatus() {
		ASWifiNetworkInfo curr_net_info = new ASWifiNetworkInfo();
		curr_net_info.init();
		curr_net_info.setWifiAPEnabled(mWifiAPAdmin.isWifiAPEnabled());
		if (mWifiAPAdmin.isWifiAPEnabled()) {
			curr_net_info.setWifiAPcfg(mWifiAPAdmin.getWifiApConfiguration());
		} else {
			curr_net_info.setWifiEnabled(myWifiAdmin.isWifiEnabled());
			int wifi_connect_state = myWifiAdmin.getConnectionState();
			// only states 3 and 1 count as connected
			if (3 != wifi_connect_state
					&& 1 != wifi_connect_state)
				curr_net_info.setWifiConnectNetwork(false);
			else {
				curr_net_info.setWifiConnectNetwork(true);
				curr_net_info.setBSSID(myWifiAdmin.getBSSID());
				curr_net_info.setSSID(myWifiAdmin.getSSID());
				curr_net_info.setMacAddr(myWifiAdmin.getMacAddress());
				curr_net_info.setIPAddr(myWifiAdmin.getIpAddress());
				curr_net_info.setNetworkID(myWifiAdmin.getNetworkId());
			}
		}
		return curr_net_info;
	}

	/**
	 * Returns false when there is no connection info or SSID. Quotes are stripped only when the
	 * SDK version is 17 or later. On older versions a quoted SSID therefore fails the
	 * "aliveshare_" test and goes on to decryptSSID.
	 */
	public boolean isConnectedToAliveShareWifiAP() {
		boolean result = false;
		String ssid = null;
		WifiInfo wifi_info = mWifiManager.getConnectionInfo();
		if (wifi_info == null) {
			LogUtil.logInfo(TAG, "WifiInfo is null");
			return result;
		}
		ssid = wifi_info.getSSID();
		if (ssid == null) {
			LogUtil.logInfo(TAG, "ssid is null");
			return result;
		}

		if (DeviceInfo.getSdkVersion() >= 17) {
			if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
				LogUtil.logInfo(TAG, "after remove prefix and postfix, SSID = " + ssid);
			}
		}
		if (ssid != null && ssid.startsWith("aliveshare_")) {
			result = true;
			LogUtil.logInfo(TAG,
					"[isConnectedToAliveShareWifiAP] is connect to zero share ap!");
		} else {
			String decrypt_result = decryptSSID(ssid);
			if (decrypt_result != null) {
				result = true;
			}
			LogUtil.logInfo(TAG, "[isConnectedToAliveShareWifiAP] result = " + result);
		}

		return result;
	}

	/**
	 * Acts only when the current network is a sharing network: the network is forgotten, then
	 * disabled, and the stored configuration is saved.
	 */
	public void disconnectAliveShareWifiNetwork() {
		LogUtil.logInfo(TAG, "enter disconnectAliveShareWifiNetwork");
		if (isConnectedToAliveShareWifiAP() == true) {
			int networkID = mWifiManager.getConnectionInfo().getNetworkId();
			LogUtil.logInfo(TAG, "disconnectAliveShareWifiNetwork now networkID = "
					+ networkID);
			forgetNetwork(networkID);
			mWifiManager.disableNetwork(networkID);
			mWifiManager.saveConfiguration();
		}
	}

	/**
	 * Calls forgetNetwork(int) by reflection and, if the lookup or call throws, tries forget(int).
	 * A second failure is only printed, so the caller cannot tell whether the network was
	 * forgotten.
	 */
	private void forgetNetwork(int networkID) {
		LogUtil.logInfo(TAG, "[forgetNetwork]  networkID = " + networkID);
		try {
			Method m = mWifiManager.getClass().getMethod("forgetNetwork",
					int.class);
			m.invoke(mWifiManager, networkID);
		} catch (Exception e1) {
			e1.printStackTrace();
			try {
				Method m = mWifiManager.getClass().getMethod("forget",
						int.class);
				m.invoke(mWifiManager, networkID);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null for names shorter than four characters, for input that is not valid Base64, and
	 * for decoded text that lacks one of the four prefixes. Otherwise it returns the decoded text
	 * itself. The bytes become a String with the platform default charset.
	 */
	public String decryptSSID(String SSIDName) {
		String result = null;
		String uncrypt_result = null;
		LogUtil.logInfo(TAG, "[decryptSSID] ssid = " + SSIDName);
		if (SSIDName.length() >= 4) {
			try {
				byte[] temp = Base64.decode(SSIDName,Base64.DEFAULT);
				uncrypt_result = new String(temp, 0, temp.length);
				LogUtil.logInfo(TAG, "[decryptSSID] after decrypt, ssid = " + uncrypt_result);
			} catch (IllegalArgumentException e) {
				LogUtil.logError(TAG, "[decryptSSID] exception : " + e.toString());
				e.printStackTrace();
			}
			if (uncrypt_result != null
					&& (uncrypt_result.startsWith("z_")
							|| uncrypt_result.startsWith("g_") 
							|| uncrypt_result.startsWith("a_")
							|| uncrypt_result.startsWith("p_"))) {
				result = uncrypt_result;
			}
		}
		return result;
	}

	/**
	 * Only decoded names with the g_ or a_ prefix carry a nick name: it is the text after the
	 * prefix with the final character dropped. For example, decoded text "g_abcX" gives "abc".
	 * Plain "aliveshare_" SSIDs and the other two prefixes give null. Quotes are stripped here
	 * regardless of SDK version.
	 */
	public String getConnectedGroupMasterNickName() {
		String nick_name = null;
		String ssid = null;
		WifiInfo wifi_info = mWifiManager.getConnectionInfo();
		if (wifi_info == null) {
			LogUtil.logInfo(TAG, "[getConnectedGroupMasterNickName] WifiInfo is null");
			return nick_name;
		}
		ssid = wifi_info.getSSID();
		if (ssid == null) {
			LogUtil.logInfo(TAG, "[getConnectedGroupMasterNickName] ssid is null");
			return nick_name;
		}
		if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
			LogUtil.logInfo(TAG,
					"[getConnectedGroupMasterNickName] after remove prefix and postfix, SSID = "
							+ ssid);
		}
		if (ssid != null && ssid.startsWith("aliveshare_")) {
			LogUtil.logInfo(TAG,
					"[getConnectedGroupMasterNickName] is connect to zero share ap!");
			return nick_name;
		}
		String decrypt_result = decryptSSID(ssid);
		if (decrypt_result == null) {
			LogUtil.logInfo(TAG,
					"[getConnectedGroupMasterNickName] ssid after decrypt is null!");
			return nick_name;
		}
		String prefix = "";
		if (decrypt_result.startsWith("g_")) {
			prefix = "g_";
		} else if (decrypt_result
				.startsWith("a_")) {
			prefix = "a_";
		} else {
			return nick_name;
		}
		nick_name = decrypt_result.substring(prefix.length(),
				decrypt_result.length() - 1);
		LogUtil.logInfo(TAG, "[getConnectedGroupMasterNickName] nick_name = "
				+ nick_name);

		return nick_name;
	}

	/**
	 * Quotes are removed regardless of SDK version, so callers get the bare name, or null when
	 * there is no connection info or SSID.
	 */
	public String getConnectedWifiSSID() {
		String ssid = null;
		WifiInfo wifi_info = mWifiManager.getConnectionInfo();
		if (wifi_info == null) {
			LogUtil.logInfo(TAG, "[getConnectedWifiSSID] WifiInfo is null");
			return ssid;
		}
		ssid = wifi_info.getSSID();
		if (ssid == null) {
			LogUtil.logInfo(TAG, "[getConnectedWifiSSID] ssid is null");
			return ssid;
		}
		if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
			LogUtil.logInfo(TAG,
					"[getConnectedWifiSSID] after remove prefix and postfix, SSID = "
							+ ssid);
		}
		return ssid;
	}
}
