/*
 * Runs on the handler's thread. It packs the fetched access token, user id and expiry into an
 * AccessToken for onComplete, leaving the refresh token unset.
 */
package com.baidu.oauth;

class TokenResultRunnable implements Runnable{
	final TokenFetchRunnable owner;
	private final String accestoken;
	private final String userid;
	private final String expires;
	private final AuthListener listener;

	TokenResultRunnable(TokenFetchRunnable fetchRunnable,
			String accessToken1, String uid, String expires, AuthListener authListener) {
		owner = fetchRunnable;
		accestoken = accessToken1;
		userid = uid;
		this.expires = expires;
		listener = authListener;
	}

	@Override
	public void run() {
		AccessToken token=new AccessToken();
		token.setAccessToken(accestoken);
		token.setUserId(userid);
		token.setExpiresIn(expires);
		listener.onComplete(token);
	}
}
