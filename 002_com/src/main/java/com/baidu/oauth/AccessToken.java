package com.baidu.oauth;

/**
 * <p>
 * 此类存放accesstoken相关的数据信息。
 * </p>
 *
 */
public class AccessToken {
	/**
	 * Every field stays null until its setter is called. Tokens built after a web login never get
	 * a refresh token.
	 */
	private String accessToken = null;
	private String userId = null;
	/**
	 * Kept as the string received. It is never parsed here.
	 */
	private String expiresIn = null;
	private String refreshToken = null;

	/**
	 * 获取有效的认证令牌access_token。
     *
     * @return : Access token for 3rd party use.
     *
	 */
	public String getAccessToken() {
		return accessToken;
	}

    /**
     * 设定有效的认证令牌access_token。
     *
     * @param access_token : Access token for 3rd party use.
     */
	public void setAccessToken(String access_token) {
		this.accessToken = access_token;
	}

	/**
	 * 获取用户id。
     *
     * @return : Baidu User ID.
	 */
	public String getUserId() {
		return userId;
	}

    /**
     * 设定用户id。
     *
     * @param user_id : Baidu User ID.
     */
	public void setUserId(String user_id) {
		this.userId = user_id;
	}

	/**
	 * 获取过期时间。
     *
     * @return : Session Key的过期人，unix的timestamp，unix时间为从1970年1月1日0点0分0秒开始到现在的秒数。
	 */
	public String getExpiresIn() {
		return expiresIn;
	}

    /**
     * 设定过期时间。
     *
     * @param expires_in :Session Key的过期人，unix的timestamp，unix时间为从1970年1月1日0点0分0秒开始到现在的秒数。
     */
	public void setExpiresIn(String expires_in) {
		this.expiresIn = expires_in;
	}

	/**
	 * 获取刷新认证令牌的token值。
     *
     * @return : Refresh session key.
	 */
	public String getRefreshToken() {
		return refreshToken;
	}
	
    /**
     * 设定刷新认证令牌的token值。
     *
     * @param refresh_token :Refresh session key.
     */
	public void setRefreshToken(String refresh_token) {
		this.refreshToken = refresh_token;
	}
	
	
	
}
