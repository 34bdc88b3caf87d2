/*
 * Wraps a WifiManager to switch Wi-Fi on or off, read the current connection, build and add
 * network configurations, and follow state changes. Listening starts with startListening, which
 * registers a WifiStateReceiver2 bound to this instance. That receiver writes scanResults and
 * connectionInfo back into these package-visible fields and calls handleDetailedState, which sends
 * message codes to the handlers set by setScanHandler and setConnectHandler. The connection
 * getters read the connectionInfo snapshot taken in the constructor and refreshed on a CONNECTED
 * state or a connected RSSI broadcast, so they can lag behind the live connection. createWifiLock
 * has to run before either lock method, because the lock field starts unset.
 */
package com.talletia.aliveshare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiAdmin {
    private static final String TAG = "ASWifiAdmin";

    // 定义WifiManager对象
    WifiManager wifiManager;

    // 定义WifiInfo对象
    WifiInfo connectionInfo;

    /**
     * Filled only by the receiver on SCAN_RESULTS_AVAILABLE_ACTION, so it stays null until the
     * first scan-result broadcast arrives.
     */
    List scanResults; // 扫描出的网络连接列表

    /**
     * Set only by enableConfiguredNetwork, so getConfiguredNetworks returns null until that method
     * has run at least once.
     */
    private List configuredNetworks; // 网络连接列表

    /**
     * One filter is reused for every registration, and registerReceiver adds the same five actions
     * to it each time it runs.
     */
    private IntentFilter intentFilter = new IntentFilter();

    private Context context = null;

    private WifiManager.WifiLock wifiLock;

    /**
     * Receives message 257 from the receiver whenever new scan results are stored; while it is
     * null, nothing is notified.
     */
    Handler scanHandler = null;

    /**
     * Receives 259 on connect and 258 on disconnect or timeout, from handleDetailedState, from the
     * receiver and from ScanTimeoutTask; null disables all of these messages.
     */
    Handler connectHandler = null;

    /**
     * Created once and bound to this instance, so registerReceiver and unregisterReceiver always
     * act on the same object.
     */
    private BroadcastReceiver receiver = new WifiStateReceiver2(this);

    private Timer timer = null;

    /**
     * One task instance, scheduled by startTimeout; when it fires it reports 258 and unregisters
     * the receiver.
     */
    private TimerTask timeoutTask = new ScanTimeoutTask(this);

    public void stopListening() {
        unregisterReceiver();
    }

    /**
     * Makes a request only while Wi-Fi is off; the resulting state change is reported later
     * through WIFI_STATE_CHANGED_ACTION.
     */
    public void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void disableWifi() {
        wifiManager.setWifiEnabled(false);
    }

    public WifiAdmin(Context context, WifiManager wifiManager) {
        this.context = context;
        this.wifiManager = wifiManager;

        // Snapshot taken at construction; the getters below read this stored value, not the live
        // connection.
        connectionInfo = wifiManager.getConnectionInfo();
    }

    public int getConnectionState() {
        // Asks ConnectivityManager for the Wi-Fi NetworkInfo on each call, so unlike the snapshot
        // getters this reflects the current state.
        NetworkInfo wifiNetworkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        LogUtil.logInfo(TAG, "isConnectedOrConnecting = " + wifiNetworkInfo.isConnectedOrConnecting());
        LogUtil.logDebug(TAG, "wifiNetworkInfo.getDetailedState() = " + wifiNetworkInfo.getDetailedState().toString());
        int retConnectState = 0;
        // 根据NetworkInfo的细分状态(DetailedState)判断连接状态：1 已连接，2 连接失败，3 连接中
        if (wifiNetworkInfo.getDetailedState() == DetailedState.OBTAINING_IPADDR || wifiNetworkInfo.getDetailedState() == DetailedState.CONNECTING) {
            retConnectState = 3;
        }
        else if (wifiNetworkInfo.getDetailedState() == DetailedState.CONNECTED) {
            retConnectState = 1;
        }
        else {
            // Every other detailed state, for example AUTHENTICATING or DISCONNECTED, is reported
            // as 2.
            LogUtil.logDebug(TAG, "getDetailedState() == " + wifiNetworkInfo.getDetailedState());

            retConnectState = 2;
        }

        return retConnectState;
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void acquireWifiLock() {
        wifiLock.acquire();
    }

    public void refreshWifiLock() {
        // Acquires only when the lock is not already held, so repeated calls leave a single
        // acquisition.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public void createWifiLock() {
        // Must run before acquireWifiLock or refreshWifiLock, which use this field without
        // checking it.
        wifiLock = wifiManager.createWifiLock("AliveShare");
    }

    public List getConfiguredNetworks() {
        return configuredNetworks;
    }

    public void startScan() {
        LogUtil.logInfo(TAG, "------startScan------enter");
        // Only requests a scan; the results arrive later through the receiver, which fills
        // scanResults and notifies scanHandler.
        wifiManager.startScan();
    }

    public List getScanResults() {
        return scanResults;
    }

    // 得到扫描到的网络的详细信息
    public StringBuilder describeScanResults() {
        // Returns null, not an empty builder, when no scan results have arrived yet; the index
        // numbers in the text start at 1.
        if (scanResults != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < scanResults.size(); i++) {
                // 将连接信息循环添加到每一行
                sb.append("Index_" + new Integer(i + 1).toString() + ":");
                // 将ScanResult信息转换成一个字符串包
                // 其中把包括：BSSID、SSID、capabilities、frequency、level
                sb.append(((ScanResult)scanResults.get(i)).toString());
                sb.append("\n");
            }
            return sb;
        }

        return null;
    }

    // 获取当前mac地址
    public String getMacAddress() {
        // When there is no snapshot, these getters return "NULL" for strings and 0 for numbers;
        // otherwise they give the values of the last snapshot.
        return (connectionInfo == null) ? "NULL" : connectionInfo.getMacAddress();
    }

    // 获取当前wi-fi名
    public String getSSID() {
        return (connectionInfo == null) ? "NULL" : connectionInfo.getSSID();
    }

    // 获取当前BSSID
    public String getBSSID() {
        return (connectionInfo == null) ? "NULL" : connectionInfo.getBSSID();
    }

    // 获取当前的ip地址
    public int getIpAddress() {
        return (connectionInfo == null) ? 0 : connectionInfo.getIpAddress();
    }

    // 获取网络ID
    public int getNetworkId() {
        return (connectionInfo == null) ? 0 : connectionInfo.getNetworkId();
    }

    // 得到当前连接信息
    public String getConnectionInfoString() {
        return (connectionInfo == null) ? "NULL" : connectionInfo.toString();
    }

    /**
     * Synchronized with unregisterReceiver, so a registration cannot interleave with an
     * unregistration coming from the timer thread through ScanTimeoutTask.
     */
    private synchronized void registerReceiver() {
        LogUtil.logInfo(TAG, "-----register()-------");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION); // for connect

        context.registerReceiver(this.receiver, intentFilter);
    }

    final synchronized void unregisterReceiver() {
        LogUtil.logInfo(TAG, "--------unRegister()--------");

        // Unregistering a receiver that is not registered throws IllegalArgumentException; that
        // exception is logged and ignored, so stopListening and the timeout can both call this
        // method.
        try {
            context.unregisterReceiver(this.receiver);
        }
        catch (IllegalArgumentException ie) {
            LogUtil.logError(TAG, "[unRegister] IllegalArgumentException : " + ie.toString());
            ie.printStackTrace();
        }
    }

    public void clearScanHandler() {
        this.scanHandler = null;
    }

    /**
     * Replaces any running timer with a new daemon timer that fires timeoutTask once, after 30000
     * ms (30 s).
     */
    private void startTimeout() {
        if (this.timer != null) {
            cancelTimer();
        }

        this.timer = new Timer(true);
        this.timer.schedule(this.timeoutTask, 30000L);
    }

    final void cancelTimer() {
        if (this.timer != null) {
            // Cancelling discards the pending task, and nulling the field lets startTimeout and
            // later cancels see that no timer exists.
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void setScanHandler(Handler scanHandler) {
        this.scanHandler = scanHandler;
    }

    public void disconnectNetwork(String ssid) {
        int networkId = -1;
        List configuredNetwork = wifiManager.getConfiguredNetworks();
        // Matches configured networks by the SSID wrapped in double quotes, which is the form the
        // framework stores; if nothing matches, networkId stays -1 and is still passed to
        // disableNetwork before the disconnect.
        Iterator it = configuredNetwork.iterator();
        while (it.hasNext()) {
            WifiConfiguration configuration = (WifiConfiguration)it.next();

            if (configuration.SSID.equals("\"" + ssid + "\"")) {
                networkId = configuration.networkId;
                break;
            }
        }

        wifiManager.disableNetwork(networkId);
        wifiManager.disconnect();
    }

    public boolean enableNetwork(int networkId) {
        return wifiManager.enableNetwork(networkId, true);
    }

    public boolean addAndEnableNetwork(WifiConfiguration wifiConfiguration) {
        // Passing true to enableNetwork asks the framework to disable the other networks so that
        // this one is chosen.
        int networkId = wifiManager.addNetwork(wifiConfiguration);
        return wifiManager.enableNetwork(networkId, true);
    }

    // 加密类型：17 无密码，18 WEP，19 WPA
    public boolean joinNetwork2(String ssid, int encryptType) {
        boolean joinFlag = false;

        // A null or empty SSID returns false without touching the framework's configuration list.
        if (ssid == null || ssid.equals("")) {
            LogUtil.logError(TAG, "joinNetwork() SSID error!");
            return joinFlag;
        }

        // An unknown encryptType is only logged; createWifiConfiguration then returns a
        // configuration with all security bitsets cleared.
        if (encryptType != 17 && encryptType != 18
            && encryptType != 19) {
            LogUtil.logError(TAG, "joinNetwork() unknown WIFI type = " + encryptType);
        }

        // Add and enable
        joinFlag = addAndEnableNetwork(createWifiConfiguration(ssid, "", encryptType));
        LogUtil.logError(TAG, "joinNetwork() res !" + joinFlag);
        return joinFlag;
    }

    public boolean joinProtectedNetwork(String ssid, String password, int encryptType) {
        boolean joinFlag = false;

        // A null password is rejected, while an empty password is passed through.
        if (ssid == null || ssid.equals("") || password == null) {
            LogUtil.logError(TAG, "joinNetwork() input error!");
            return joinFlag;
        }

        if (encryptType != 17 && encryptType != 18
            && encryptType != 19) {
            LogUtil.logError(TAG, "joinNetwork() unknown WIFI type = " + encryptType);
        }

        // Add and enable
        joinFlag = addAndEnableNetwork(createWifiConfiguration(ssid, password, encryptType));
        return joinFlag;
    }

    // 创建WIFI配置，已存在的同名配置会被移除
    public WifiConfiguration createWifiConfiguration(String ssid, String password, int encryptType) {
        LogUtil.logInfo(TAG, "createWifiInfo  SSID = " + ssid + "## Type = "
            + encryptType);
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // Clearing every bitset means each encryption branch below starts from an empty security
        // profile.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();

        // The framework expects a plain-text SSID in double quotes, so MyNet becomes "MyNet".
        wifiConfiguration.SSID = "\"" + ssid + "\"";

        // The first existing entry with this SSID is removed from the framework here as a side
        // effect, even though this method otherwise only builds an object.
        WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }

        // Type 17 uses no key management; an empty quoted WEP key at index 0 leaves no key in use.
        if (encryptType == 17) {
            wifiConfiguration.wepKeys[0] = "\"" + "" + "\"";
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.wepTxKeyIndex = 0;
        }
        else if (encryptType == 18) {
            // Type 18 puts a quoted WEP key in slot 0, uses shared-key authentication and marks
            // the SSID hidden, so the framework probes for it by name.
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.wepTxKeyIndex = 0;
        }
        else if (encryptType == 19) {
            // Type 19 sets a quoted WPA pre-shared key, allows TKIP and CCMP, and also marks the
            // network hidden.
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        }

        return wifiConfiguration;
    }

    private WifiConfiguration findConfiguredNetwork(String SSID) {
        // Returns the first entry whose SSID equals the quoted form; returns null when the
        // framework list is null or when nothing matches.
        List existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            WifiConfiguration existingConfig = null;
            Iterator iterator = existingConfigs.iterator();
            while (iterator.hasNext()) {
                existingConfig = (WifiConfiguration)iterator.next();
                if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                    return existingConfig;
                }
            }
        }
        return null;
    }

    public void clearConnectHandler() {
        this.connectHandler = null;
    }

    public void enableConfiguredNetwork(int index) {
        // Refreshes configuredNetworks from the framework; index is a position in that list, not a
        // network id, and an index at or above the list size is ignored.
        configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null && index < configuredNetworks.size()) {
            WifiConfiguration configuration = (WifiConfiguration)configuredNetworks.get(index);
            wifiManager.enableNetwork(configuration.networkId, true);
        }
    }

    public void setConnectHandler(Handler connectHandler) {
        this.connectHandler = connectHandler;
    }

    public void startListening() {
        registerReceiver();
    }

    // 259: 已连接，258: 已断开
    void handleDetailedState(DetailedState state) {
        // The receiver calls this for both supplicant-state and network-state broadcasts, so one
        // transition may send the same message more than once.
        switch (state) {
        case DISCONNECTED:
            if (this.connectHandler != null) {
                this.connectHandler.sendEmptyMessage(258);
            }
            break;

        case CONNECTED:
            // Refreshes the snapshot so the getters report the newly joined network.
            connectionInfo = wifiManager.getConnectionInfo();

            if (this.connectHandler != null) {
                this.connectHandler.sendEmptyMessage(259);
            }

            break;
        default:
            break;
        }
    }

    final void onWifiStateChanged(int state) {

    }
}
