/*
 * Broadcast receiver bound to one WifiAdmin that turns Wi-Fi broadcasts into updates of the
 * admin's package-visible fields and into handler messages. RSSI changes re-query the connection
 * state. Supplicant and network state changes go through handleDetailedState. A finished scan
 * stores its results and sends 257 to the scan handler.
 */
package com.talletia.aliveshare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

class WifiStateReceiver2 extends BroadcastReceiver {
    final WifiAdmin admin;

    WifiStateReceiver2(WifiAdmin admin) {
        this.admin = admin;
    }

    // 接收WIFI状态变化广播，并通知相应的Handler
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logInfo("ASWifiAdmin", " -----------onReceive--------------");

        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            LogUtil.logInfo("ASWifiAdmin", " intent is android.net.wifi.RSSI_CHANGED");

            // getConnectionState is queried again in each branch, so the state can change between
            // checks; a connected state also stops the timeout timer before reporting 259 and then
            // refreshes the admin's snapshot.
            if (1 == admin.getConnectionState()) {
                admin.cancelTimer();

                if (admin.connectHandler != null) {
                    admin.connectHandler.sendEmptyMessage(259);
                }

                admin.connectionInfo = admin.wifiManager.getConnectionInfo();
            }
            else if (2 == admin.getConnectionState()) {
                if (admin.connectHandler != null) {
                    admin.connectHandler.sendEmptyMessage(258);
                }
            }
            else if (3 == admin.getConnectionState()) {

            }
        }
        else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            LogUtil.logInfo("ASWifiAdmin", " intent is android.net.wifi.supplicant.STATE_CHANGE");

            // The supplicant state is mapped to a DetailedState so it can share handling with
            // network-state broadcasts.
            SupplicantState state = (SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            DetailedState detailedState = WifiInfo.getDetailedStateOf(state);

            admin.handleDetailedState(detailedState);
        }
        else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Only NetworkInfo of the Wi-Fi type is passed on to handleDetailedState.
            if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                admin.handleDetailedState(networkInfo.getDetailedState());
            }
        }
        else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            admin.scanResults = admin.wifiManager.getScanResults();

            if (admin.scanResults != null) {
                LogUtil.logInfo("ASWifiAdmin", "found ap number = " + admin.scanResults.size());
            }

            if (admin.scanHandler != null) {
                admin.scanHandler.sendEmptyMessage(257);
            }
        }
        else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // Falls back to WIFI_STATE_DISABLED when the extra is missing.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            admin.onWifiStateChanged(wifiState);
        }
    }
}
