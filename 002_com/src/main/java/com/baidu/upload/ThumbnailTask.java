/*
 * Asks the PCS thumbnail service to list the images under a folder at a given width and height,
 * and parses the answer into a CategoryResult.
 */
package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists the images under a folder that have a thumbnail of the given size.
 */
class ThumbnailTask extends BaseNetworkClient {
	private static final String THUMBNAIL_URL = "https://pcs.baidu.com/rest/2.0/pcs/thumbnail?";

	public CategoryResult thumbnail(String path, String width, String height) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "list"));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		params.add(new BasicNameValuePair("path", path));
		params.add(new BasicNameValuePair("width", width));
		params.add(new BasicNameValuePair("height", height));
		// All values go in the query string of a GET, with the access token among them.
		HttpResult httpResult = execute(new HttpGet(THUMBNAIL_URL + buildQueryString(params)));
		// No response means the request failed; the result then carries only the error message,
		// with every other field left at its default.
		if (httpResult.response == null) {
			CategoryResult result = new CategoryResult();
			result.status.message = httpResult.errorMessage;
			return result;
		}
		return parseCategoryResult(httpResult.response);
	}
}
