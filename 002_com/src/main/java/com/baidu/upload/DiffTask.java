/*
 * Reads the change log of remote files page by page. listAllChanges calls fetchChangesPage
 * repeatedly and feeds each page's returned cursor into the next request. It appends each page's
 * entries to one DiffResult and copies the latest page's flags and cursor. The loop stops when the
 * server reports no more pages, when a page fails, or when the size cap is passed.
 */
package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * <div class="baiduapi-javadoc-desc">
 * 获取文件变更记录的任务</div>
 */
class DiffTask extends BaseNetworkClient {
	private final static String METHOD_DIFF = "diff";
	private final static String CURSOR_PARAM = "cursor";
	/**
	 * This is a soft cap: it is checked only after a page is appended, so the total can pass 2000
	 * by up to one page.
	 */
	private final static int MAX_PAGE_ITEMS = 2000;

	/**
	 * 逐页获取变更记录，直到没有更多记录、请求出错或记录数超过上限
	 */
	public DiffResult listAllChanges(String cursor) {
		DiffResult diffResult = new DiffResult();
		boolean hasPreviousContent = false;
		while (true) {
			DiffResult tempdr = fetchChangesPage(cursor);
			if (tempdr != null && tempdr.status.errorCode == 0) {
				hasPreviousContent = true;
				diffResult.status = tempdr.status;
				diffResult.hasMore = tempdr.hasMore;
				diffResult.reset = tempdr.reset;
				diffResult.cursor = tempdr.cursor;
				cursor = tempdr.cursor;
				if (null == diffResult.entries) {
					diffResult.entries = new ArrayList<>();
				}
				diffResult.entries.addAll(tempdr.entries);
				// Example: pages of 1500 and 1000 entries, both with hasMore true, give 2500 after
				// the second page, which is over 2000, so the loop stops. The returned cursor then
				// points past the second page.
				if (!tempdr.hasMore
						|| diffResult.entries.size() > MAX_PAGE_ITEMS) {
					break;
				}
			} else {
				// If the first page fails, its status is returned. A later failure keeps the
				// status of the last good page.
				if (!hasPreviousContent && tempdr != null) {
					diffResult.status = tempdr.status;
				}
				break;
			}
		}
		// Once any page has succeeded, the status is forced to success, so partial results read as
		// a success. This edits the status object taken from the last good page.
		if (hasPreviousContent) {
			diffResult.status.errorCode = 0;
			diffResult.status.message = null;
		}
		return diffResult;
	}

	public DiffResult fetchChangesPage(String cursor) {
		DiffResult diffResult = new DiffResult();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("method", METHOD_DIFF));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		// A null cursor is sent as the literal text "null". This is how listChangesRoot asks for
		// the full log.
		params.add(new BasicNameValuePair(CURSOR_PARAM, null == cursor ? "null"
				: cursor));
		String url = "https://pcs.baidu.com/rest/2.0/pcs/file?" + buildQueryString(params);
		HttpGet httpGet = new HttpGet(url);
		HttpResult httpResult = execute(httpGet);
		if (null != httpResult) {
			// The transport message is kept only when no body came back, because a parsed body
			// replaces diffResult.
			diffResult.status.message = httpResult.errorMessage;
			if (null != httpResult.content) {
				diffResult = parseDiffResult(httpResult.content);
			}
		}
		return diffResult;
	}
}
