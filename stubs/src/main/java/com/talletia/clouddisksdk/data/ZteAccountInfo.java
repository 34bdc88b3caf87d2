// Sign-in stand-in: what the cloud account server answers about the phone account and its bound cloud disk account.
package com.talletia.clouddisksdk.data;

import java.io.Serializable;

/**
 * The phone's account (its token and user id) with the cloud disk account bound to it.
 */
public class ZteAccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String zteToken;
	public String userId;
	public BaiduAccountInfo baiduAccountInfo;

	/**
	 * The cloud disk's access token, its refresh token and expiry.
	 */
	public static class BaiduAccountInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String baidu_token;
		public String baidu_refresh;
		public String baidu_expire;

		@Override
		public String toString() {
			return "BaiduAccountInfo[expire=" + baidu_expire + "]";
		}
	}

	@Override
	public String toString() {
		return "ZteAccountInfo[userId=" + userId + ", " + baiduAccountInfo + "]";
	}
}
