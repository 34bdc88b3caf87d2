/*
 * Sends a list of source/target pairs to the file endpoint in a single POST. The method and token
 * go in the query, and the pairs go in the form field param as {"list":[{"from":..,"to":..}]}. The
 * method given to the constructor is used unless a caller names one.
 */
package com.baidu.upload;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A copy, move or rename of source/target pairs in one request.
 */
class BatchOperationBase extends BaseNetworkClient {
	private static final String FILE_URL = "https://pcs.baidu.com/rest/2.0/pcs/file?";
	private final String method;

	BatchOperationBase(String method) {
		this.method = method;
	}

	/**
	 * Wraps one pair as a one-item batch that uses the constructor's method.
	 */
	protected OperationResult executePair(String srcPath, String dstPath) {
		List<FileItem> list = new ArrayList<FileItem>();
		FileItem item = new FileItem();
		item.src = srcPath;
		item.dst = dstPath;
		list.add(item);
		return executeBatch(list);
	}

	protected OperationResult executeBatch(List<FileItem> items) {
		return executeBatch(method, items);
	}

	protected OperationResult executeBatch(String batchMethod, List<FileItem> items) {
		OperationResult result = new OperationResult();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", batchMethod));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		HttpPost post = new HttpPost(FILE_URL + buildQueryString(params));
		try {
			JSONArray array = new JSONArray();
			for (FileItem item : items) {
				array.put(new JSONObject().put("from", item.src).put("to", item.dst));
			}
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("param", new JSONObject().put("list", array).toString()));
			post.setEntity(new UrlEncodedFormEntity(form, CHARSET));
		} catch (JSONException | UnsupportedEncodingException e) {
			// A body that cannot be built returns here without any request being sent.
			result.status.message = e.getMessage();
			return result;
		}
		HttpResult httpResult = execute(post);
		result.status.message = httpResult.errorMessage;
		if (httpResult.content != null) {
			result.status = parseCancelResult(httpResult.content);
			// The server's per-item answer is not read: on success every input pair is copied into
			// the result list, and on error the list stays empty.
			if (result.status.errorCode == 0) {
				result.list.addAll(items);
			}
		}
		return result;
	}
}
