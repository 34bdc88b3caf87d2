/*
 * Wraps a web login callback so that a finished login flushes cookies, copies the returned token
 * fields into the OAuthController, and forwards the bundle only if the controller then reports a
 * valid session; otherwise it reports an error.
 */
package com.baidu.oauth;

import android.os.Bundle;
import android.webkit.CookieSyncManager;

class CookieLoginListener implements WebLoginCallback{
	final OAuthController dialog;
	private final WebLoginCallback listener;

	CookieLoginListener(OAuthController dialog,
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
		// Errors skip the wrapped callback and go straight to the controller's own listener field.
		dialog.listener.onError(error);
	}
}
