/*
 * Front end that pairs a WifiAdmin for station mode with a WifiApAdmin for hotspot mode, and
 * forwards handlers, scans and joins to them. saveWifiState records whether Wi-Fi and the hotspot
 * were on, plus the hotspot configuration and the current network. restoreWifiState later uses
 * those fields to restore the hotspot first and then station Wi-Fi, and drops any app network
 * joined in the meantime. Without a prior save, the default field values say that both were off.
 * App networks are recognised by SSID, either by an aliveshare_ prefix or by Base64 text that
 * decodes to one of four accepted prefixes.
 */
package com.talletia.aliveshare.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Base64;

import java.lang.reflect.Method;
import java.util.List;

public class WifiDevClient {
    /**
     * Marks that no network id was saved; restoreWifi skips joining by id when it sees this value.
     */
    private static final int NO_NETWORK = -1;

    private static final String TAG = "ASWifiDevClient";

    private Context context = null;

    private WifiManager wifiManager = null;

    private WifiAdmin wifiAdmin = null;

    public WifiApAdmin apManager = null;

    private boolean wasWifiEnabled = false;

    private String savedSsid = null;

    private int savedNetworkId = NO_NETWORK;

    private boolean wasApEnabled = false;

    private WifiConfiguration savedConfig = null;

    public WifiDevClient(Context context) {
        this.context = context;

        wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
        wifiAdmin = new WifiAdmin(this.context, wifiManager);
        apManager = new WifiApAdmin(this.context, wifiManager);

    }

    public void registerScanHandler(Handler handler) {
        // A null handler is ignored and any handler set earlier stays in place; use
        // clearScanHandler to remove it.
        if (handler != null) {
            LogUtil.logInfo(TAG, TAG + "-----registerWifiScanResultHandle" + handler);

            wifiAdmin.setScanHandler(handler);
        }
    }

    public void clearScanHandler() {
        wifiAdmin.clearScanHandler();
    }

    public void registerConnectHandler(Handler handler) {
        // As with scan handlers, null is ignored here rather than clearing the current handler.
        if (handler != null) {
            LogUtil.logInfo(TAG, TAG + "-----registerWifiConnectionHandle" + handler);

            wifiAdmin.setConnectHandler(handler);
        }
    }

    public void clearConnectHandler() {
        wifiAdmin.clearConnectHandler();
    }

    public void registerApHandler(Handler handler) {
        if (handler != null) {
            apManager.setHandler(handler);
        }
    }

    public void clearApHandler() {
        apManager.clearHandler();
    }

    public void saveWifiState() {
        LogUtil.logInfo(TAG, "[saveWifiState] enter");
        wasWifiEnabled = wifiAdmin.isWifiEnabled();
        wasApEnabled = apManager.isWifiApEnabled();
        savedConfig = apManager.getApConfiguration();

        // The id and SSID come from WifiAdmin's connection snapshot, not from a live query; when
        // Wi-Fi is off they keep their earlier values.
        if (wasWifiEnabled) {
            savedNetworkId = wifiAdmin.getNetworkId();

            savedSsid = wifiAdmin.getSSID();

            LogUtil.logInfo(TAG, "[saveWifiState] network id = " + savedNetworkId);
            LogUtil.logInfo(TAG, "[saveWifiState] ssid = " + savedSsid);
        }

        LogUtil.logInfo(TAG, "[saveWifiState] old wifi enable = " + wasWifiEnabled);
        LogUtil.logInfo(TAG, "[saveWifiState] old wifi ap enable = " + wasApEnabled);

        // Both being on is only logged, and the save still completes.
        if (wasApEnabled && wasWifiEnabled) {
            LogUtil.logError(TAG, "[saveWifiState] fatel error!wifi is open and ap is open too, it is impossible!");
        }
    }

    public void restoreWifiState() {
        LogUtil.logInfo(TAG, "[restoreWifiState] enter");

        LogUtil.logInfo(TAG, "[restoreWifiState] old wifi enable = " + wasWifiEnabled);
        LogUtil.logInfo(TAG, "[restoreWifiState] old wifi ap enable = " + wasApEnabled);

        // restore the ap to original state!
        restoreWifiAp();
        // Station Wi-Fi is handled after the hotspot, and each step can switch off what the other
        // turned on: restoreWifiAp disables Wi-Fi when the hotspot was on, and restoreWifi closes
        // the hotspot when Wi-Fi was on.
        restoreWifi();
    }

    private void restoreWifiAp() {
        if (!wasApEnabled) {
            LogUtil.logInfo(TAG, "[restoreWifiAp] old wifi ap is closed");
            closeAp();
        }
        else {
            disableWifi();
            // The hotspot is left alone only when it is on and its SSID matches the saved one;
            // otherwise it is closed and restarted with the saved configuration.
            if (apManager.isWifiApEnabled() && apManager.getApConfiguration().SSID.equals(savedConfig.SSID)) {
                LogUtil.logInfo(TAG, "[restoreWifiAp] wifi ap is as same as saved one!");
            }
            else {
                closeAp();
                apManager.switchToAp(savedConfig);
            }
        }
    }

    private void restoreWifi() {
        if (!wasWifiEnabled) {
            LogUtil.logInfo(TAG, "[restoreWifi] old wifi is closed");
            disableWifi();
        }
        else {
            int savedNetworkId = this.savedNetworkId;

            closeAp();
            enableWifi();

            // Removes any app network that is currently joined, so the saved network can take its
            // place.
            disconnectAliveShareWifi();

            if (savedSsid == null) {
                return;
            }

            // This value comes from WifiAdmin's snapshot, so a match means the snapshot agrees
            // with the save, not that a fresh connection exists.
            String currentSsid = wifiAdmin.getSSID();

            if (currentSsid != null && currentSsid.equals(savedSsid)) {
                LogUtil.logInfo(TAG, "current ssid is as same as saved one!");
                return;
            }
            else {
                // With no configured-network list, the saved SSID is unquoted ("Home" becomes
                // Home) and joined as an open network, because joinSsid always uses type 17.
                if (wifiManager.getConfiguredNetworks() == null) {
                    if (savedSsid != null && savedSsid.startsWith("\"") && savedSsid.endsWith("\"")) {
                        savedSsid = savedSsid.substring(1, savedSsid.length() - 1);
                    }

                    joinSsid(savedSsid);
                }
                else if (wifiAdmin.getNetworkId() == savedNetworkId) {
                    LogUtil.logInfo(TAG, "same network id");
                }
                else if (NO_NETWORK != savedNetworkId) {
                    joinNetwork(savedNetworkId);
                }
            }
        }
    }

    public void closeAp() {
        apManager.closeAp();
    }

    public void startScan() {
        wifiAdmin.startScan();
    }

    public List getScanResults() {
        LogUtil.logInfo(TAG, "getScanResults---enter");

        return wifiAdmin.getScanResults();
    }

    public void enableWifi() {
        wifiAdmin.enableWifi();
    }

    public void disableWifi() {
        wifiAdmin.disableWifi();
    }

    public void startMonitoring() {
        wifiAdmin.startListening();

        apManager.registerReceiver();
    }

    public void stopMonitoring() {
        wifiAdmin.stopListening();

        apManager.unregisterReceiver();
    }

    public void joinNetwork(int networkId) {
        if (!wifiAdmin.isWifiEnabled()) {
            wifiAdmin.enableWifi();
        }
        LogUtil.logInfo(TAG, "join network id = " + networkId);
        wifiAdmin.enableNetwork(networkId);
    }

    public void joinSsid(String ssid) {
        if (!wifiAdmin.isWifiEnabled()) {
            wifiAdmin.enableWifi();
        }

        LogUtil.logInfo(TAG, "join SSID is " + ssid);

        // 17: 无密码网络
        wifiAdmin.joinNetwork2(ssid, 17);
    }

    public void joinNetwork(String ssid, String password, int wifiType) {
        if (!wifiAdmin.isWifiEnabled()) {
            wifiAdmin.enableWifi();
        }

        wifiAdmin.joinProtectedNetwork(ssid, password, wifiType);
    }

    public void disconnectSsid(String ssid) {
        wifiAdmin.disconnectNetwork(ssid);
    }

    public boolean enableNetwork(int networkId) {
        // Passes the value to apManager.startApOfType and returns true whatever that call does.
        apManager.startApOfType(networkId);

        return true;
    }

    public String decryptSsid(String ssid) {
        LogUtil.logInfo(TAG, "[decryptSSID] ssid = " + ssid);

        String ssidDecrypted = null;

        // SSIDs shorter than 4 characters return null before any decoding is tried.
        if (ssid.length() < 4) {
            return ssidDecrypted;
        }

        try {
            // Decodes the SSID as Base64 and builds a string with the platform default charset;
            // invalid Base64 throws IllegalArgumentException, which is logged and leaves the
            // result null.
            byte[] data = Base64.decode(ssid, Base64.DEFAULT);
            ssidDecrypted = new String(data, 0, data.length);

            LogUtil.logInfo(TAG, "[decryptSSID] after decrypt, ssid = " + ssidDecrypted);
        }
        catch (IllegalArgumentException e) {
            LogUtil.logError(TAG, "[decryptSSID] exception : " + e.toString());
            e.printStackTrace();
        }

        // Only results starting with z_, g_, a_ or p_ are kept; anything else, including a failed
        // decode, returns null, so a non-null return marks an app-encoded SSID.
        if (ssidDecrypted != null
            && (ssidDecrypted.startsWith("z_") || ssidDecrypted.startsWith("g_") || ssidDecrypted.startsWith("a_") || ssidDecrypted.startsWith("p_"))) {

        }
        else {
            ssidDecrypted = null;
        }

        return ssidDecrypted;
    }

    public WifiShareConfig getWifiStatus() {
        WifiShareConfig wifiConfig = new WifiShareConfig();

        wifiConfig.reset();

        // Here "connected" means the hotspot is on.
        wifiConfig.setConnected(apManager.isWifiApEnabled());

        if (apManager.isWifiApEnabled()) {
            // With the hotspot on, only its configuration is stored, and the station fields keep
            // the values set by reset().
            wifiConfig.setWifiConfiguration(apManager.getApConfiguration());
        }
        else {
            wifiConfig.setReady(wifiAdmin.isWifiEnabled());

            int connectState = wifiAdmin.getConnectionState();

            // 3: 连接中，1: 已连接
            if (3 == connectState || 1 == connectState) {
                wifiConfig.setHotspot(true);

                wifiConfig.setPassword(wifiAdmin.getBSSID());
                wifiConfig.setIp(wifiAdmin.getSSID());
                wifiConfig.setSsid(wifiAdmin.getMacAddress());
                wifiConfig.setMode(wifiAdmin.getIpAddress());
                wifiConfig.setChannel(wifiAdmin.getNetworkId());
            }
            else {
                wifiConfig.setHotspot(false);
            }
        }

        return wifiConfig;
    }

    public boolean isConnectedToAliveShare() {
        WifiInfo info = wifiManager.getConnectionInfo();

        if (info == null) {
            LogUtil.logInfo(TAG, "WifiInfo is null");
            return false;
        }

        String SSID = info.getSSID();

        if (SSID == null) {
            LogUtil.logInfo(TAG, "ssid is null");
            return false;
        }

        // On SDK 17 and later, getSSID wraps UTF-8 names in double quotes, so they are stripped
        // before the prefix checks; on older SDKs the SSID is used as returned.
        if (DeviceInfo.getSdkVersion() >= 17) {
            if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
                SSID = SSID.substring(1, SSID.length() - 1);
                LogUtil.logInfo(TAG, "after remove prefix and postfix, SSID = " + SSID);
            }
        }

        // An aliveshare_ prefix matches directly; otherwise the SSID counts only if decryptSsid
        // accepts it.
        if (SSID != null && SSID.startsWith("aliveshare_")) {
            LogUtil.logInfo(TAG, "[isConnectedToAliveShareWifiAP] is connect to zero share ap!");
            return true;
        }

        boolean result = decryptSsid(SSID) != null ? true : false;

        LogUtil.logInfo(TAG, "[isConnectedToAliveShareWifiAP] result = " + result);

        return result;
    }

    public void disconnectAliveShareWifi() {
        LogUtil.logInfo(TAG, "enter disconnectAliveShareWifiNetwork");

        if (!isConnectedToAliveShare()) {
            return;
        }

        // Uses the live connection id, not WifiAdmin's snapshot.
        int connectedNetID = wifiManager.getConnectionInfo().getNetworkId();

        LogUtil.logInfo(TAG, "disconnectAliveShareWifiNetwork now networkID = " + connectedNetID);

        // forgetNetwork catches its own failures, so disableNetwork and saveConfiguration still
        // run afterwards.
        forgetNetwork(connectedNetID);

        wifiManager.disableNetwork(connectedNetID);

        wifiManager.saveConfiguration();
    }

    // 通过反射调用WifiManager的隐藏接口forgetNetwork，失败时再尝试forget
    private void forgetNetwork(int connectedNetID) {
        LogUtil.logInfo(TAG, "[forgetNetwork]  networkID = " + connectedNetID);

        try {
            final Method Method_forget = wifiManager.getClass().getMethod("forgetNetwork", int.class);

            Method_forget.invoke(wifiManager, connectedNetID);
        }
        catch (Exception e) {
            e.printStackTrace();

            // If looking up or invoking the first name fails, the second name is tried; if both
            // fail, the errors are only printed.
            try {
                final Method Method_forget = wifiManager.getClass().getMethod("forget", int.class);
                Method_forget.invoke(wifiManager, connectedNetID);
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public String getConnectedGroupNickName() {
        String nick_name = null;

        WifiInfo info = wifiManager.getConnectionInfo();

        if (info == null) {
            LogUtil.logInfo(TAG, "[getConnectedGroupMasterNickName] WifiInfo is null");
            return nick_name;
        }

        String SSID = info.getSSID();

        if (SSID == null) {
            LogUtil.logInfo(TAG, "[getConnectedGroupMasterNickName] ssid is null");
            return nick_name;
        }

        // Quotes are stripped at any SDK level here, unlike in isConnectedToAliveShare.
        if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
            SSID = SSID.substring(1, SSID.length() - 1);
            LogUtil.logInfo(TAG, "[getConnectedGroupMasterNickName] after remove prefix and postfix, SSID = " + SSID);
        }

        // aliveshare_ networks carry no nickname, so null is returned.
        if (SSID != null && SSID.startsWith("aliveshare_")) {
            LogUtil.logInfo(TAG, "[getConnectedGroupMasterNickName] is connect to zero share ap!");
            return nick_name;
        }

        SSID = decryptSsid(SSID);

        if (SSID == null) {
            LogUtil.logInfo(TAG, "[getConnectedGroupMasterNickName] ssid after decrypt is null!");
            return nick_name;
        }

        String prefix = null;

        if (SSID.startsWith("g_")) {
            prefix = "g_";
        }
        else if (SSID.startsWith("a_")) {
            prefix = "a_";
        }
        else {
            return nick_name;
        }

        // Drops the prefix and also the last character, so a decoded g_Bob1 gives Bob; SSIDs
        // decoded with z_ or p_ already returned null above.
        nick_name = SSID.substring(prefix.length(), SSID.length() - 1);
        LogUtil.logInfo(TAG, "[getConnectedGroupMasterNickName] nick_name = " + nick_name);

        return nick_name;

    }

    public String getConnectedSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();

        if (info == null) {
            LogUtil.logInfo(TAG, "[getConnectedWifiSSID] WifiInfo is null");
            return null;
        }

        String SSID = info.getSSID();

        if (SSID == null) {
            LogUtil.logInfo(TAG, "[getConnectedWifiSSID] ssid is null");
            return null;
        }

        // Only a surrounding pair of quotes is removed; an unquoted SSID is returned unchanged.
        if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
            SSID = SSID.substring(1, SSID.length() - 1);
            LogUtil.logInfo(TAG, "[getConnectedWifiSSID] after remove prefix and postfix, SSID = " + SSID);
        }

        return SSID;
    }
}
