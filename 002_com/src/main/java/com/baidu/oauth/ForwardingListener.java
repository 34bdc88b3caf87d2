/*
 * Adapts web login callbacks to an AuthListener. Cancel and error pass straight through, while
 * completion starts a thread running TokenFetchRunnable; every callback does nothing when no
 * AuthListener was given.
 */
package com.baidu.oauth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

class ForwardingListener implements WebLoginCallback{
	private final AuthListener listener;
	private final Context context;
	private final String appId;

	ForwardingListener(AuthListener authListener, Context ctx, String apiKey) {
		listener = authListener;
		context = ctx;
		appId = apiKey;
	}

	@Override
	public void onCancel() {
		if (listener != null) {
			listener.onCancel();
		}
	}

	@Override
	public void onComplete(Bundle values) {
		if (listener != null) {
			// The Handler is created here on the calling thread, which therefore needs a Looper,
			// so the fetch thread can post its result back to it.
			final Handler handler = new Handler();
			new Thread(new TokenFetchRunnable(this, values, context,
					appId, handler, listener)).start();
		}
	}

	@Override
	public void onError(String error) {
		if (listener != null) {
			listener.onError(error);
		}
	}
}
