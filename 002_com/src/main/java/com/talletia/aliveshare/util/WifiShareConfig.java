/*
 * Mutable holder for one Wi-Fi sharing setup: network name and password, an IP string, mode and
 * channel numbers, three state flags and an Android WifiConfiguration. No initializers are
 * declared, so a new instance has null strings and configuration and zero numbers until reset or a
 * setter runs.
 */
package com.talletia.aliveshare.util;

import android.net.wifi.WifiConfiguration;

public class WifiShareConfig {

	private String ssid;

	private String password;

	private String ip;

	private int mode;

	private int channel;

	private boolean connected;

	private boolean ready;

	private boolean hotspot;

	/**
	 * Held by reference; reset drops it to null.
	 */
	private WifiConfiguration wifiConfiguration;

	/**
	 * Clears all flags and values back to their empty state.
	 */
	public void reset() {
		connected = false;

		ready = false;

		hotspot = false;

		wifiConfiguration = null;

		// After reset the strings are empty rather than null.
		ssid = "";

		ip = "";

		password = "";

		// After reset, -1 marks mode and channel as unset, while a new instance holds 0 instead.
		mode = -1;

		channel = -1;
	}

	/**
	 * Any int is stored; no range check is made.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setWifiConfiguration(WifiConfiguration wifiConfiguration) {
		this.wifiConfiguration = wifiConfiguration;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setHotspot(boolean hotspot) {
		this.hotspot = hotspot;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isHotspot() {
		return hotspot;
	}

	public WifiConfiguration getWifiConfiguration() {
		return wifiConfiguration;
	}

	public String getSsid() {
		return ssid;
	}

	public String getPassword() {
		return password;
	}

	public String getIp() {
		return ip;
	}

	public int getMode() {
		return mode;
	}

	public int getChannel() {
		return channel;
	}

}
