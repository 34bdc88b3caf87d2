/*
 * Tries a rapid upload: it hashes the local file, then sends its length, md5 and target path to
 * the file endpoint and reads back the status and meta data. The token is fixed at construction,
 * and the conflict policy, when set, becomes the ondup parameter.
 */
package com.baidu.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Rapid upload: asks the server to make the file from a copy it already holds with the same
 * length and md5. The server answers 31079 when it holds none.
 */
class CloudUploadTask extends BaseNetworkClient {
	private static final String FILE_URL = "https://pcs.baidu.com/rest/2.0/pcs/file?";
	private ConflictPolicy policy = null;

	CloudUploadTask(String accessToken) {
		setAccessToken(accessToken);
	}

	public void setConflictPolicy(ConflictPolicy policy) {
		this.policy = policy;
	}

	public FileResponse upload(String targetPath, String localPath) {
		FileResponse result = new FileResponse();
		File file = new File(localPath);
		// The md5 is computed before the file check, so a folder or an unreadable path gives null
		// here, and both cases end in 31066 without a request.
		String md5 = FileUtils.getFileMd5(localPath);
		if (!file.isFile() || md5 == null) {
			result.status.errorCode = 31066;
			result.status.message = "file not exist";
			return result;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "rapidupload"));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		params.add(new BasicNameValuePair("path", targetPath));
		params.add(new BasicNameValuePair("content-length", String.valueOf(file.length())));
		params.add(new BasicNameValuePair("content-md5", md5));
		// No ondup parameter is sent when the policy maps to null.
		String ondup = UploadTask.toOnDup(policy);
		if (ondup != null) {
			params.add(new BasicNameValuePair("ondup", ondup));
		}
		HttpResult httpResult = execute(new HttpPost(FILE_URL + buildQueryString(params)));
		result.status.message = httpResult.errorMessage;
		if (httpResult.content != null) {
			// Parsing replaces the whole result, dropping any transport message from an earlier
			// attempt.
			result = parseResponse(httpResult.content);
		}
		return result;
	}
}
