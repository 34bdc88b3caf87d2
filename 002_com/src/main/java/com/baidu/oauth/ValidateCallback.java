package com.baidu.oauth;

/**
 * <p>
 * 异步接口的数据回调接口。
 * <p>
 * 使用范例：
 * <pre><code>
 * OAuthClient oauthClient = new OAuthClient();
 * oauthClient.validateToken(accessToken, new ValidateCallback(){
 *			public void onValidated(boolean res){
 *				tv.setText(String.valueOf(res));								
 *			}									
 *		 });
 * </code></pre>
 * </p>
 *
 */
public interface ValidateCallback {

	/**
	 * 异步操作返回的结果。
	 *@param res : 返回结果信息。
	 */
	void onValidated(boolean res);
}
