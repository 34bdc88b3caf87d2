/*
 * Checks a remote folder by reading the path's meta data and, when asked, walking the tree depth
 * first with list calls that recurse into each sub folder. The walk stops at the first failure. It
 * returns the failing folder's own item, or else the top folder's. The listings themselves are not
 * kept.
 */
package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reads a remote folder: its meta data, and with recursive its whole tree must exist.
 */
class FileListRequest extends BaseNetworkClient {
	private static final String FILE_URL = "https://pcs.baidu.com/rest/2.0/pcs/file?";

	/**
	 * The meta data of the folder; recursive also lists each sub folder, so a broken one gives
	 * its error.
	 */
	public BaseTransferItem listFolder(String path, boolean recursive) {
		BaseTransferItem item = meta(path);
		// Files, failed meta calls and missing info skip the walk.
		if (recursive && item.result.errorCode == 0 && item.info != null && item.info.isDir) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("method", "list"));
			params.add(new BasicNameValuePair("access_token", getAccessToken()));
			params.add(new BasicNameValuePair("path", path));
			HttpResult httpResult = execute(new HttpGet(FILE_URL + buildQueryString(params)));
			// No answer at all is reported as errorCode -1 with the transport message.
			if (httpResult.response == null) {
				item.result.errorCode = -1;
				item.result.message = httpResult.errorMessage;
				return item;
			}
			CategoryResult listing = parseCategoryResult(httpResult.response);
			if (listing.status.errorCode != 0) {
				item.result = listing.status;
				return item;
			}
			for (FileInfo child : listing.list) {
				// Only folders are followed; a file child yields null and is passed over.
				BaseTransferItem sub = child.isDir ? listFolder(child.path, true) : null;
				if (sub != null && sub.result.errorCode != 0) {
					return sub;
				}
			}
		}
		return item;
	}

	private BaseTransferItem meta(String path) {
		BaseTransferItem item = new BaseTransferItem();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "meta"));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		params.add(new BasicNameValuePair("path", path));
		HttpResult httpResult = execute(new HttpGet(FILE_URL + buildQueryString(params)));
		item.result.message = httpResult.errorMessage;
		if (httpResult.response != null) {
			// The meta answer carries its record in a list array, so it is read as a listing and
			// its first entry taken; an empty list leaves info null.
			CategoryResult result = parseCategoryResult(httpResult.response);
			item.result = result.status;
			item.info = result.list.isEmpty() ? null : result.list.get(0);
		}
		return item;
	}
}
