package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's quota on the cloud disk, which also proves the access token.
 */
class AuthRequest extends BaseNetworkClient {
	private static final String QUOTA_URL = "https://pcs.baidu.com/rest/2.0/pcs/quota?";

	/**
	 * @param path the folder the quota is asked for, or null for the app's root
	 */
	public AuthResult getQuota(String path) {
		AuthResult result = new AuthResult();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "info"));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		if (path != null) {
			params.add(new BasicNameValuePair("path", path));
		}
		HttpResult httpResult = execute(new HttpGet(QUOTA_URL + buildQueryString(params)));
		result.result.message = httpResult.errorMessage;
		if (httpResult.content != null) {
			try {
				JSONObject json = new JSONObject(httpResult.content);
				result.result = parseStatus(json);
				result.quota = json.optLong("quota");
				result.used = json.optLong("used");
			} catch (JSONException e) {
				result.result.message = e.getMessage();
			}
		}
		return result;
	}
}
