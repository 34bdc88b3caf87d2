// Sign-in stand-in for the cloud account server: keeps, per phone-account token, the bound cloud disk account and renews its token.
package com.talletia.clouddisksdk.service;

import com.talletia.clouddisksdk.data.RefreshTokenResponseInfo;
import com.talletia.clouddisksdk.data.ZteAccountInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ZteAccountFromServer {
	/** create: a first binding; update: new tokens of a bound account. */
	public enum Type {
		create, update
	}

	private static final Map<String, ZteAccountInfo.BaiduAccountInfo> BINDINGS =
			new HashMap<String, ZteAccountInfo.BaiduAccountInfo>();

	/** The cloud disk account bound to the phone account, or null. */
	public ZteAccountInfo.BaiduAccountInfo getBaiduAccountInfo(String zteToken) {
		synchronized (BINDINGS) {
			return BINDINGS.get(zteToken);
		}
	}

	/** errorCode 0 when stored; 1 when the phone account or the account is missing. */
	public int saveBaiduAccountInfo(String zteToken, Type type, ZteAccountInfo.BaiduAccountInfo info) {
		if (zteToken == null || info == null) {
			return 1;
		}
		synchronized (BINDINGS) {
			BINDINGS.put(zteToken, info);
		}
		return 0;
	}

	/** A new access token for a known refresh token; errorCode 1 for an unknown one. */
	public RefreshTokenResponseInfo refreshToken(String refreshToken) {
		RefreshTokenResponseInfo response = new RefreshTokenResponseInfo();
		response.errorCode = 1;
		synchronized (BINDINGS) {
			for (ZteAccountInfo.BaiduAccountInfo info : BINDINGS.values()) {
				if (refreshToken != null && refreshToken.equals(info.baidu_refresh)) {
					ZteAccountInfo.BaiduAccountInfo renewed = new ZteAccountInfo.BaiduAccountInfo();
					renewed.baidu_token = UUID.randomUUID().toString();
					renewed.baidu_refresh = refreshToken;
					renewed.baidu_expire = info.baidu_expire;
					response.errorCode = 0;
					response.baiduAccountInfo = renewed;
				}
			}
		}
		return response;
	}
}
