package com.talletia.clouddisksdk.data;

/**
 * The result of refreshing the cloud disk token: errorCode 0 with the new tokens.
 */
public class RefreshTokenResponseInfo {
	public int errorCode;
	public ZteAccountInfo.BaiduAccountInfo baiduAccountInfo;
}
