package com.baidu.oauth;

import android.content.Context;

/**
 * <p>
 * 本类是OAuth2.0认证的客户端的入口。
 * 外部应用通过调用OAuthClient实例的authorize方法可以完成OAuth2.0认证。
 * </p>
 * 
 * <p>
 * 使用范例：
 * <pre><code>
 * OAuthClient oauthClient = new OAuthClient();
 * oauthClient.authorize(Activity, apiKey, authListener);
 * </code></pre>
 * </p>
 *
 * @see {@link AuthListener}
 */
public class OAuthClient {
	
	/*
	 * 默认权限，格式为basic,netdisk
	 */
	private String[] defaultScopes = {"basic","netdisk"};
	
	/**
	 * 以Web页面方式打开登陆窗口，提交用户名和密码，进行登陆授权。限定范围由defaultScopes决定。
	 * 如果用户尚未登陆，则会弹出登陆页面，进行登陆认证；如果用户已登录，并授权，则会直接跳过登陆授权页面。
	 * 此处会在界面加载登录页面，并同步cookie，获取相应的access_token、UserId、expires_in。
	 * 认证信息最终输出到{@link AuthListener#onComplete(AccessToken)}，错误信息输出到{@link AuthListener#onError(String)}
     *
	 * @param context :Application Context。
	 * @param apiKey :申请的api key。
	 * @param authListener :授权结果的回调。
	 * @see {@link AuthListener}
	 */
	public void authorize(Context context, String apiKey, AuthListener authListener) {
		// Uses the default scopes, basic and netdisk. The result reaches authListener through the
		// callback built by TokenSession.createLoginCallback.
		authorizeWithScopes(context, apiKey, defaultScopes, authListener);
	}
	
	/**
	 * 以Web页面方式打开登陆窗口，提交用户名和密码，进行登陆授权。
     *
	 * @param context :Application Context。
	 * @param apiKey :申请的api key。
	 * @param scope :认证的权限，如basic,netdisk。
	 * @param authListener :授权结果的回调。
	 * @see {@link AuthListener}
	 */
	public void authorizeWithScope(Context context, String apiKey, String scope,
			AuthListener authListener) {
		// The default scope array and the single scope string are both passed to the controller.
		new OAuthController(apiKey).authorize(context, defaultScopes, scope,
				TokenSession.createLoginCallback(context, apiKey, authListener));

	}
	
	/**
	 * 以公钥和私钥方式认证。
     *
	 * @param context :Application Context。
	 * @param apiKey :申请的api key。
	 * @param privateKey :申请的privateKey。
	 * @param publicKey :申请的publicKey。
	 * @param scope :认证的权限，如basic,netdisk。
	 * @param authListener :授权结果的回调。
	 * @see {@link AuthListener}
	 */
	public void authorizeWithCredentials(Context context, String apiKey, String privateKey,
			String publicKey, String scope, AuthListener authListener) {
		// The access-token slot is null, so the request carries only the key pair and the scope
		// value.
		new TokenSession().requestToken(context, apiKey, privateKey, publicKey,
				null, scope, authListener);

	}
	
	/**
	 * 以第三方授权码(privateKey、publicKey、accessToken、refreshToken)直接认证。
     *
	 * @param context :Application Context。
	 * @param apiKey :申请的api key。
	 * @param privateKey :申请的privateKey。
	 * @param publicKey :申请的publicKey。
	 * @param accessToken :accessToken。
	 * @param refreshToken :refreshToken。
	 * @param authListener :授权结果的回调。
	 * @see {@link AuthListener}
	 */
	public void authorizeWithTokens(Context context, String apiKey, String privateKey,
			String publicKey, String accessToken, String refreshToken, AuthListener authListener) {
		// Same call as authorizeWithCredentials, but the access token and refresh token fill the
		// last two string slots.
		new TokenSession().requestToken(context, apiKey, privateKey, publicKey,
				accessToken, refreshToken, authListener);

	}
	
	/**
	 * 以WEB页面为控件方式打开登陆窗口，提交用户名和密码，进行登陆授权。此方法提供可自定义权限。
     *
	 * @param context :Application Context。
	 * @param apiKey :申请的api key。
	 * @param scopes :认证的权限，如basic,netdisk。
	 * @param authListener :授权结果的回调。
	 * @see {@link AuthListener}
	 */
	public void authorizeWithScopes(Context context, String apiKey, String[] scopes,
			AuthListener authListener) {
		new OAuthController(apiKey).authorize(context, scopes, TokenSession.createLoginCallback(
				context, apiKey, authListener));
	}

     /**
      * 验证token是否有效。
      *
      * @param accesstoken : token信息。
      */
	public boolean isTokenValid(String accesstoken){
		// isValid runs on the calling thread. validateToken gives a callback-based check instead.
		TokenSession session=new TokenSession(accesstoken);		
		return session.isValid();
	}

    /**
     * 验证token是否有效，通过callback输出。
     *
     * @param accessToken : token信息。
     * @param callback : 可以获取token是否过期信息。
     * @see {@link ValidateCallback}
     */
	public boolean validateToken(String accessToken,ValidateCallback callback){
		// The outcome goes to callback. The returned boolean is whatever
		// TokenSession.validateToken returns.
		TokenSession session=new TokenSession();
		return session.validateToken(accessToken, callback);
	}

}
