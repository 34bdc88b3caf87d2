/*
 * Shared base of the PCS REST calls: subclasses build their parameters, run them through execute,
 * and turn the answer into result objects with the parse helpers. Client name, version, id and
 * retry count are static, so setting them changes every instance. The access token belongs to each
 * instance and must be set before a request is built. execute buffers the body, so one response
 * can be read as the content string and again by the helpers that take an HttpResponse.
 */
package com.baidu.upload;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the PCS REST requests: holds the access token, builds query strings, runs a request
 * with retries and reads the JSON answers into result objects.
 */
class BaseNetworkClient {
	protected static final String CHARSET = "UTF-8";
	private static final String TAG = "BaseNetworkClient";

	private static String clientId = null;
	private static String clientVersion = null;
	private static String clientName = null;
	/**
	 * Number of attempts execute makes; zero or below still gives one attempt.
	 */
	static int maxRetries = 3;

	private String accessToken = null;

	static void setClientId(String id) {
		clientId = id;
	}

	static void setClientVersion(String version) {
		clientVersion = version;
	}

	static void setClientName(String name) {
		clientName = name;
	}

	static int getMaxRetries() {
		return maxRetries;
	}

	static void setMaxRetries(int retries) {
		maxRetries = retries;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Joins the pairs as name=value&... with names and values form-encoded in UTF-8; callers
	 * append it to a URL that already ends in '?'.
	 */
	protected String buildQueryString(List<? extends NameValuePair> params) {
		return URLEncodedUtils.format(params, CHARSET);
	}

	protected String buildQuery(List<? extends NameValuePair> params) {
		return buildQueryString(params);
	}

	/**
	 * One form value holding {"list":[{"path":...},...]} for the batch calls.
	 */
	protected List<BasicNameValuePair> buildParamList(List<String> paths, String name) {
		// For paths /a and /b the single pair is name={"list":[{"path":"/a"},{"path":"/b"}]}; on a
		// JSON error the list comes back empty after logging.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		try {
			JSONArray array = new JSONArray();
			for (String path : paths) {
				array.put(new JSONObject().put("path", path));
			}
			list.add(new BasicNameValuePair(name, new JSONObject().put("list", array).toString()));
		} catch (JSONException e) {
			Logger.e(TAG, e.getMessage());
		}
		return list;
	}

	protected HttpResult executeRequest(HttpRequestBase request) {
		return execute(request);
	}

	/**
	 * Sends the request, trying again up to maxRetries times while no answer comes. The entity is
	 * buffered, so it can be read after content was filled from it.
	 */
	protected HttpResult execute(HttpRequestBase request) {
		HttpResult result = new HttpResult();
		if (clientId != null) {
			// The header reads name/version (id) and is sent only once a client id has been set.
			request.setHeader("User-Agent", clientName + "/" + clientVersion + " (" + clientId + ")");
		}
		HttpClient client = HttpClientFactory.createClient();
		// The loop stops at the first attempt that yields any response, whatever its HTTP status,
		// so only I/O failures are retried; with maxRetries 3, a request that fails twice and then
		// answers takes three attempts.
		for (int i = 0; i < Math.max(1, maxRetries) && result.response == null; i++) {
			try {
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Setting the buffered copy back on the response is what lets readContent and
					// downloadFile read the body a second time.
					BufferedHttpEntity buffered = new BufferedHttpEntity(entity);
					response.setEntity(buffered);
					result.content = EntityUtils.toString(buffered, CHARSET);
				}
				result.response = response;
			} catch (IOException e) {
				// Only the last failure's message is kept, and it stays even when a later attempt
				// succeeds, which is why callers overwrite the status after parsing.
				result.errorMessage = e.getMessage();
			}
		}
		return result;
	}

	/**
	 * Status and meta data from the JSON answer of an upload, meta or mkdir call.
	 */
	protected FileResponse parseResponse(String content) {
		FileResponse response = new FileResponse();
		try {
			JSONObject json = new JSONObject(content);
			response.status = parseStatus(json);
			response.info = parseFileInfo(json);
		} catch (JSONException e) {
			response.status.message = e.getMessage();
		}
		return response;
	}

	protected CancelResult parseStatus(JSONObject json) {
		CancelResult status = new CancelResult();
		// A missing error_code counts as 0, so any JSON answer without one, even {}, is a success;
		// error_msg stays null unless present.
		status.errorCode = json.optInt("error_code", 0);
		status.message = json.has("error_msg") ? json.optString("error_msg") : null;
		return status;
	}

	protected CancelResult parseCancelResult(String content) {
		try {
			return parseStatus(new JSONObject(content));
		} catch (JSONException e) {
			// A fresh status keeps the errorCode -1 set by CancelResult, so text that is not JSON
			// reads as a failure.
			CancelResult status = new CancelResult();
			status.message = e.getMessage();
			return status;
		}
	}

	protected CancelResult parseCancelResult(HttpResponse response) {
		return parseCancelResult(readContent(response));
	}

	protected CancelResult parseError(HttpResponse response) {
		return parseCancelResult(response);
	}

	protected CategoryResult parseCategoryResult(HttpResponse response) {
		CategoryResult result = new CategoryResult();
		try {
			JSONObject json = new JSONObject(readContent(response));
			result.status = parseStatus(json);
			// Entries come from the list array; when it is missing the list stays empty and only
			// the status is set.
			JSONArray list = json.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				result.list.add(parseFileInfo(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			result.status.message = e.getMessage();
		}
		return result;
	}

	protected DiffResult parseDiffResult(String content) {
		DiffResult result = new DiffResult();
		try {
			JSONObject json = new JSONObject(content);
			result.status = parseStatus(json);
			result.hasMore = json.optBoolean("has_more");
			result.reset = json.optBoolean("reset");
			result.cursor = json.optString("cursor", null);
			JSONObject entries = json.optJSONObject("entries");
			if (entries != null) {
				// entries is a JSON object whose values are file records; the keys are not kept,
				// and the order follows the JSONObject's key order.
				for (Iterator<String> it = entries.keys(); it.hasNext();) {
					result.entries.add(parseFileInfo(entries.getJSONObject(it.next())));
				}
			}
		} catch (JSONException e) {
			result.status.message = e.getMessage();
		}
		return result;
	}

	static FileInfo parseFileInfo(JSONObject json) {
		FileInfo info = new FileInfo();
		// Missing numbers become 0 and a missing path or block_list becomes null; any non-zero
		// isdir counts as a folder.
		info.path = json.optString("path", null);
		info.size = json.optLong("size");
		info.cTime = json.optLong("ctime");
		info.mTime = json.optLong("mtime");
		info.isDir = json.optInt("isdir") != 0;
		info.blockList = json.optString("block_list", null);
		return info;
	}

	private String readContent(HttpResponse response) {
		try {
			// A null response or entity, or a read error, becomes {}, which parseStatus reads as
			// errorCode 0 with no entries.
			return response == null || response.getEntity() == null ? "{}"
					: EntityUtils.toString(response.getEntity(), CHARSET);
		} catch (IOException e) {
			return "{}";
		}
	}

	protected void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Logger.e(TAG, e.getMessage());
			}
		}
	}
}
