package com.baidu.oauth;

/**
 *
 * <p>
 * 授权监听接口的实现方法，实现界面跳转
 * </p>
 * 
 * <p>
 * 使用范例：
 * <pre><code>
 * OAuthClient oauthClient = new OAuthClient();
 * oauthClient.authorize(Activity,apiKey, new AuthListener() {
 *			public void onComplete(AccessToken accessToken) {
 *				String accesstoken=accessToken.getAccessToken();
 *				String userid=accessToken.getUserId();
 *				String refreshToken=accessToken.getRefreshToken();
 *				....
 *			}
 *			
 *			public void onCancel() {
 *				...
 *			}
 *			
 *			public void onError(String description) {
 *				...
 *			}
 *		 });
 * </code></pre>
 * </p>
 *
 */
public interface AuthListener {
	
	/**
	 * 登陆授权完成后返回数据所执行的方法。
	 * @param accessToken 返回的accessToken
	 * @see {@link AccessToken}
	 */
	public void onComplete(AccessToken accessToken);
	
	/**
	 * 弹出登陆框后，在登陆的过程中点击【取消】按钮，退出登陆授权执行的方法。
	 */
	public void onCancel();
	
	/**
	 * 出现错误后生成的错误描述的方法。
	 * @param description 错误详情
	 */
	public void onError(String description);

}
