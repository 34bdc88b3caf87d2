/*
 * AsyncTask that checks a token in the background by building a TokenSession from the first
 * argument and calling isValid, then passes the Boolean to the ValidateCallback on the main
 * thread.
 */
package com.baidu.oauth;

import android.os.AsyncTask;

class ValidateTokenTask extends AsyncTask<String, Void, Boolean>{
	final TokenSession session;
	private ValidateCallback callback = null;

	public ValidateTokenTask(TokenSession session,
			ValidateCallback valCallback) {
		this.session = session;
		this.callback = valCallback;
	}

	protected Boolean runTokenValidation(String... array) {
		Boolean bRet=false;
		// A null or empty argument list gives false without building a session.
		if (array != null && array.length > 0) {
			String token = array[0];
			TokenSession sess = new TokenSession(token);
			bRet=sess.isValid();
		}
		return bRet;
	}

	protected void deliverValidation(Boolean res) {
		callback.onValidated(res);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return runTokenValidation(params);
	}

	@Override
	protected void onPostExecute(Boolean res) {
		deliverValidation(res);
	}
}
