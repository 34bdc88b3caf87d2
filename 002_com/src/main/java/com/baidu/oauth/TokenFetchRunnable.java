/*
 * Runs after web login on a background thread. It reads access_token and expires_in from the
 * result bundle, gets the user id from a TokenSession built on that token, and registers the
 * device when a telephony service exists. It then posts a TokenResultRunnable to the handler, so
 * the AuthListener is called on the handler's thread.
 */
package com.baidu.oauth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

class TokenFetchRunnable implements Runnable{
	final ForwardingListener owner;
	private final Bundle response;
	private final Context context;
	private final String appId;
	private final Handler handler;
	private final AuthListener listener;

	TokenFetchRunnable(ForwardingListener fwdListener,
			Bundle values, Context ctx, String apiKey, Handler handy,
			AuthListener authListener) {
		owner = fwdListener;
		response = values;
		context = ctx;
		appId = apiKey;
		handler = handy;
		listener = authListener;
	}

	@Override
	public void run() {
		String accestoken = response.getString("access_token");
		String expires = response.getString("expires_in");
		// An absent or empty token ends the run quietly, and the listener receives neither
		// completion nor error.
		if (accestoken != null && accestoken.length() > 0) {
			TokenSession session = new TokenSession(accestoken);
			String userid = session.getUserId();

			TelephonyManager tmgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tmgr != null) {
				final String deviceId = tmgr.getDeviceId();
				session.registerDevice(appId,
						deviceId);
			}

			// deliver the result on the thread that created the handler
			handler.post(new TokenResultRunnable(this, accestoken, userid,
					expires, listener));
		}
	}
}
