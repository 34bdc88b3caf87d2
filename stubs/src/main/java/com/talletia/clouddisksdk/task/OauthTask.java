// Sign-in stand-in: runs the cloud disk OAuth sign-in stand-in for the phone account off the UI thread.
package com.talletia.clouddisksdk.task;

import android.os.AsyncTask;

import com.baidu.oauth.BaiduOAuth;

public class OauthTask extends AsyncTask<Void, Void, BaiduOAuth.BaiduOAuthResponse> {
	private final String zteToken;
	private final BaiduOAuth.OAuthListener listener;

	public OauthTask(String zteToken, BaiduOAuth.OAuthListener listener) {
		this.zteToken = zteToken;
		this.listener = listener;
	}

	@Override
	protected BaiduOAuth.BaiduOAuthResponse doInBackground(Void... params) {
		return new BaiduOAuth().authorize(zteToken);
	}

	@Override
	protected void onPostExecute(BaiduOAuth.BaiduOAuthResponse response) {
		if (response == null) {
			listener.onException("invalid_access_token");
		} else {
			listener.onComplete(response);
		}
	}
}
