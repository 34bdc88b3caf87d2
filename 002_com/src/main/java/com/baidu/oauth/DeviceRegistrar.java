/*
 * Registers the device under a token session. It signs the secret key, nonce and device model,
 * then sends the access token, method, extra parameter, nonce, model and signature as query
 * parameters of a GET to the session's register URL, repeating the request until a response comes
 * back or the retry limit is reached. Nothing happens unless the nonce, the secret key and the
 * session's access token are all non-null. A missing digest algorithm or an interrupted sleep is
 * printed and ends the attempt.
 */
package com.baidu.oauth;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

class DeviceRegistrar implements Runnable{

	final TokenSession session;
	private final String nonce;
	private final String secretKey;

	DeviceRegistrar(TokenSession sess, String snc, String key) {
		session = sess;
		nonce = snc;
		secretKey = key;
	}

	@Override
	public void run() {
		boolean done = false;

		if (nonce != null && secretKey != null
				&& session.accessToken != null) {
			try {
				MessageDigest digester = MessageDigest.getInstance("MD5");
				if (digester != null) {
					String model = android.os.Build.MODEL;
					// signature is the lowercase hex MD5 of secretKey + nonce + device model
					digester.update((secretKey + nonce + model).getBytes());

					String signature = TokenSession.toHexString(digester.digest(),
							"").toLowerCase();

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("access_token", session.accessToken));
					params.add(new BasicNameValuePair("method", session.registerMethod));
					params.add(new BasicNameValuePair(session.extraParamName, session.extraParamValue));
					params.add(new BasicNameValuePair(session.nonceParamName, nonce));
					params.add(new BasicNameValuePair(session.modelParamName, model));
					params.add(new BasicNameValuePair(session.signParamName, signature));

					String url = session.registerUrl + "?"
							+ session.encodeParams(params);

					HttpGet get = new HttpGet(url);
					// retry with a growing delay until a response arrives
					for (int i = 0; !done && i < session.maxRetries; i++) {
						HttpResponse result = session.execute(get);
						if (result != null && result != null) {
							done = true;
							Log.d("BDOA", "REG DONE");
						} else {
							// The delay grows linearly. With a retryDelay of 1000 ms the waits
							// after the first, second and third misses are 1000, 2000 and 3000 ms,
							// and the last failed attempt also sleeps before the loop ends.
							Thread.sleep((i + 1) * session.retryDelay);
						}
					}
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
