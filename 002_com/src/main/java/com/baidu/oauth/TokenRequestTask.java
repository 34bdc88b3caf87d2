/*
 * AsyncTask that exchanges client credentials for an AccessToken, optionally adding third-party
 * tokens and a device id. doInBackground builds a GET with query parameters, sends it through the
 * TokenSession, parses the JSON reply and registers the device under the new token. onPostExecute
 * then calls the AuthListener's onComplete with the token, or onError with the stored message.
 * errorMessage carries a failure from the background thread to that delivery.
 */
package com.baidu.oauth;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class TokenRequestTask extends AsyncTask<String, Void, AccessToken>{
	final TokenSession session;
	private AuthListener listener = null;
	private String errorMessage = null;
	private Context context;

	public TokenRequestTask(TokenSession session, AuthListener listener, Context ctx) {
		this.session = session;
		this.listener = listener;
		this.context = ctx;
	}

	protected AccessToken requestToken(String... strings) {
		AccessToken token = null;

		// Arguments are positional: apiKey, client secret, third-party access token and device id,
		// plus an optional refresh token as a fifth element. Fewer than four elements throw
		// ArrayIndexOutOfBoundsException.
		String apiKey = strings[0];
		String pkey = strings[1];
		String accessToken = strings[2];
		String devId = strings[3];
		String refreshToken = null;
		if (strings.length == 5) {
			refreshToken = strings[4];
		}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("grant_type","client_credentials"));
			// Each optional value is added only when non-null, so a null argument drops that query
			// parameter instead of sending it.
			if (apiKey != null) {
				params.add(new BasicNameValuePair("client_id", apiKey));
			}
			if (pkey != null) {
				params.add(new BasicNameValuePair("client_secret", pkey));
			}
			if (accessToken != null) {
				params.add(new BasicNameValuePair("third_access_token", accessToken));
			}
			if (refreshToken != null) {
				params.add(new BasicNameValuePair("third_refresh_token", refreshToken));
			}
			if (devId != null) {
				params.add(new BasicNameValuePair("devid", devId));
			}

			String url = "https://openapi.baidu.com/xcloud/1.0/token?"
					+ session.encodeParams(params);
			HttpGet get = new HttpGet(url);
			
			
			
			HttpResponse response = session.execute(get);

			try {
				String jsonString = EntityUtils.toString(response.getEntity());
				JSONObject jObj = new JSONObject(jsonString);

				token = new AccessToken();
				// A reply containing an error key yields a null token and keeps the error text for
				// onError, and the device is not registered.
				if (jObj.has("error")) {
					errorMessage = jObj.getString("error");
					token = null;
				} else {
					if (jObj.has("access_token")) {
						token.setAccessToken(jObj.getString("access_token"));
					}
					if (jObj.has("expires_in")) {
						token.setExpiresIn(jObj.getString("expires_in"));
					}
					if (jObj.has("refresh_token")) {
						token.setRefreshToken(jObj.getString("refresh_token"));
					}
					TokenSession ss = new TokenSession(
							token.getAccessToken());
					
					TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (tmgr != null) {
						final String deviceId = tmgr.getDeviceId();
						ss.registerDevice(apiKey,
								deviceId);
					}
					
				}
			} catch (ParseException e) {
				// After any of these failures the result is null and errorMessage
				// describes the failure.
				e.printStackTrace();
				errorMessage = e.toString();
				token = null;
			} catch (IOException e) {
				e.printStackTrace();
				errorMessage = e.toString();
				token = null;
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = e.toString();
				token = null;
			}

		return token;
	}

	/**
	 * This runs on the main thread through onPostExecute. A non-null token goes to onComplete, and
	 * a null one is reported through onError with errorMessage.
	 */
	protected void deliverToken(AccessToken aToken) {
		if (aToken != null) {
			listener.onComplete(aToken);
		} else {
			listener.onError(errorMessage);
		}
		super.onPostExecute(aToken);
	}

	@Override
	protected AccessToken doInBackground(String... params) {
		return requestToken(params);
	}

	@Override
	protected void onPostExecute(AccessToken result) {
		deliverToken(result);
	}
}
