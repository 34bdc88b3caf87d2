/*
 * Builds a stream-list query for one file kind, runs it, and reads the entries straight from the
 * buffered response.
 */
package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists the files of one kind (image, video, audio, doc); offset and limit of -1 list all.
 */
class CategoryTask extends BaseNetworkClient {
	private static final String STREAM_URL = "https://pcs.baidu.com/rest/2.0/pcs/stream?";

	public CategoryResult listCategory(String type, int offset, int limit) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "list"));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		params.add(new BasicNameValuePair("type", type));
		// Both bounds must be zero or more, or neither is sent: offset 20 and limit 10 give
		// start=20&limit=10, while -1 in either drops both.
		if (offset >= 0 && limit >= 0) {
			params.add(new BasicNameValuePair("start", String.valueOf(offset)));
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		}
		HttpResult httpResult = execute(new HttpGet(STREAM_URL + buildQueryString(params)));
		// Without any response, only the transport message is returned and the status keeps its
		// default.
		if (httpResult.response == null) {
			CategoryResult result = new CategoryResult();
			result.status.message = httpResult.errorMessage;
			return result;
		}
		return parseCategoryResult(httpResult.response);
	}
}
