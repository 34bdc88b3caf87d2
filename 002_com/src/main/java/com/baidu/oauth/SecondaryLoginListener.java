/*
 * Wraps a web login callback. On completion it syncs cookies and stores the access token, expiry,
 * session key and session secret in the OAuthController. The bundle is forwarded only when the
 * controller then judges the session valid; otherwise the wrapped callback gets an error.
 */
package com.baidu.oauth;

import android.os.Bundle;
import android.webkit.CookieSyncManager;

class SecondaryLoginListener implements WebLoginCallback{
	final OAuthController dialog;
	private final WebLoginCallback listener;

	SecondaryLoginListener(OAuthController dialog,
			WebLoginCallback listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onCancel() {
		listener.onCancel();
	}

	@Override
	public void onComplete(Bundle javaScriptResult) {
		CookieSyncManager.getInstance().sync();
		dialog.setAccessToken(javaScriptResult
				.getString("access_token"));
		dialog.setExpiresIn(javaScriptResult.getString("expires_in"));
		dialog.setSessionKey(javaScriptResult.getString("session_key"));
		dialog.setSessionSecret(javaScriptResult.getString("session_secret"));

		if (dialog.isSessionValid()) {
			listener.onComplete(javaScriptResult);
		} else {
			listener.onError("access_token not valid");
		}
	}

	@Override
	public void onError(String error) {
		// Errors do not reach the wrapped callback; they go to the controller's listener field
		// instead.
		dialog.listener.onError(error);
	}
}
