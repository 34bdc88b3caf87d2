/*
 * Holds a snapshot of the device's Wi-Fi state as filled by ASWifiDevClient.getCurrNetStatus. It
 * carries the hotspot flag and configuration, the station flag, the connected flag and, when
 * connected, the link details. There is no constructor logic, so init is called to set the
 * sentinel values before the setters run.
 */
package com.talletia.share.alivesharepack;

import android.net.wifi.WifiConfiguration;

public class ASWifiNetworkInfo {
	private boolean isWifiAPEnabled;
	private boolean isWifiEnabled;
	private boolean isWifiConnectNetwork;
	private WifiConfiguration wifiAPcfg;
	private String macAddr;
	private String BSSID;
	private String SSID;
	private int IPAddr;
	private int networkID;

	/**
	 * Sets the unset markers: -1 for the IP address and network id, and empty strings for text.
	 * Without this call the Java defaults apply (null strings, 0), which a reader checking for -1
	 * or "" would not recognise as unset.
	 */
	public void init() {
		this.isWifiAPEnabled = false;
		this.isWifiEnabled = false;
		this.isWifiConnectNetwork = false;
		this.wifiAPcfg = null;
		this.macAddr = "";
		this.SSID = "";
		this.BSSID = "";
		this.IPAddr = -1;
		this.networkID = -1;
	}

	public boolean isWifiAPEnabled() {
		return isWifiAPEnabled;
	}

	public boolean isWifiEnabled() {
		return isWifiEnabled;
	}

	public boolean isWifiConnectNetwork() {
		return isWifiConnectNetwork;
	}

	public WifiConfiguration getWifiAPcfg() {
		return wifiAPcfg;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getBSSID() {
		return BSSID;
	}

	public String getSSID() {
		return SSID;
	}

	public int getIPAddr() {
		return IPAddr;
	}

	public int getNetworkID() {
		return networkID;
	}

	public void setWifiAPEnabled(boolean isWifiAPEnabled) {
		this.isWifiAPEnabled = isWifiAPEnabled;
	}

	public void setWifiEnabled(boolean isWifiEnabled) {
		this.isWifiEnabled = isWifiEnabled;
	}

	public void setWifiConnectNetwork(boolean isWifiConnectNetwork) {
		this.isWifiConnectNetwork = isWifiConnectNetwork;
	}

	public void setWifiAPcfg(WifiConfiguration wifiAPcfg) {
		this.wifiAPcfg = wifiAPcfg;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public void setBSSID(String bSSID) {
		BSSID = bSSID;
	}

	public void setSSID(String sSID) {
		SSID = sSID;
	}

	public void setIPAddr(int iPAddr) {
		IPAddr = iPAddr;
	}

	public void setNetworkID(int networkID) {
		this.networkID = networkID;
	}
}
