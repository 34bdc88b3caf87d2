/*
 * Plain holder for one nearby device's descriptive and version details plus its host address;
 * FileSendThread uses only the host, connecting to it on the data port. String fields start empty
 * and the device starts as online and android, so getters return non-null values unless a setter
 * stores null.
 */
package com.talletia.aliveshare.util;

/**
 * info about a wifi node which is nearby.
 */
public class PeerInfo {

	private String name = "";

	private int iconIndex = 0;

	private String imei = "";

	private String model = "";

	private String host = "";

	/**
	 * Only setOnline changes this flag.
	 */
	private boolean online = true;

	/** 设备类型 android、IOS、PC*/
	private String deviceType = ShareConstants.DEVICE_ANDROID;

	private int versionCode = 0;

	private String appVersion = "";

	public PeerInfo() {

	}

	/**
	 * copy constructor.
	 * 
	 * @param peer
	 */
	public PeerInfo(PeerInfo peer) {
		// Copies field by field; the strings are immutable, so the copy shares nothing changeable
		// with peer, and a null peer throws NullPointerException.
		super();
		this.name = peer.name;
		this.iconIndex = peer.iconIndex;
		this.imei = peer.imei;
		this.model = peer.model;
		this.host = peer.host;
		this.online = peer.online;
		this.deviceType = peer.deviceType;
		this.versionCode = peer.versionCode;
		this.appVersion = peer.appVersion;
	}

	public String getHost() {
		return host;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * The sender passes this string unchanged to TcpClient.connect; no format check is made here.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getModel() {
		return model;
	}

	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOnline() {
		return online;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public String getImei() {
		return imei;
	}

}
