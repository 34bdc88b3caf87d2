// Sign-in stand-in: what the cloud account server answers about the phone account and its bound cloud disk account.
package com.talletia.clouddisksdk.data;

/**
 * The result of refreshing the cloud disk token: errorCode 0 with the new tokens.
 */
public class RefreshTokenResponseInfo {
	public int errorCode;
	public ZteAccountInfo.BaiduAccountInfo baiduAccountInfo;
}
