/*
 * Issues the file endpoint's list, meta, mkdir and download calls. Each request starts from
 * params, which puts method and token in the query. List and meta answers pass through fill, which
 * parses the buffered response into the given result type. Batch meta posts the paths as a form
 * field, and download copies the buffered body into a local file.
 */
package com.baidu.upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Listing, meta data and download of files on the cloud disk.
 */
class FileOperationTask extends BaseNetworkClient {
	private static final String FILE_URL = "https://pcs.baidu.com/rest/2.0/pcs/file?";
	private static final String[] SORT_FIELDS = {"name", "time", "size"};

	private List<NameValuePair> params(String method) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		return params;
	}

	/**
	 * Lists the root; a limit of 0 lists all entries from offset on.
	 */
	public PageResult listPage(int offset, int limit, int numSortField, boolean order) {
		List<NameValuePair> params = params("list");
		params.add(new BasicNameValuePair("path", "/"));
		// A negative index becomes 0 and larger ones wrap, so 4 picks 4 % 3 = 1, which is time.
		params.add(new BasicNameValuePair("by", SORT_FIELDS[Math.max(0, numSortField) % SORT_FIELDS.length]));
		params.add(new BasicNameValuePair("order", order ? "asc" : "desc"));
		if (limit > 0) {
			// The server takes a range start-end: offset 10 and limit 20 send 10-30, and a limit
			// of 0 or less sends none.
			params.add(new BasicNameValuePair("limit", offset + "-" + (offset + limit)));
		}
		return fill(new PageResult(), execute(new HttpGet(FILE_URL + buildQueryString(params))));
	}

	/**
	 * The entries of a folder, sorted by name, time or size, "asc" or "desc".
	 */
	public CategoryResult list(String path, String by, String order) {
		List<NameValuePair> params = params("list");
		params.add(new BasicNameValuePair("path", path));
		params.add(new BasicNameValuePair("by", by));
		params.add(new BasicNameValuePair("order", order));
		return fill(new CategoryResult(), execute(new HttpGet(FILE_URL + buildQueryString(params))));
	}

	public FileResponse makeDir(String path) {
		FileResponse result = new FileResponse();
		List<NameValuePair> params = params("mkdir");
		params.add(new BasicNameValuePair("path", path));
		HttpResult httpResult = execute(new HttpPost(FILE_URL + buildQueryString(params)));
		result.status.message = httpResult.errorMessage;
		if (httpResult.content != null) {
			// Only the status is read from the answer; info stays the empty FileInfo.
			result.status = parseCancelResult(httpResult.content);
		}
		return result;
	}

	/**
	 * Both batch getters send the same request and differ only in the result type filled.
	 */
	public BatchMetaResult getInfos(String[] files) {
		return fill(new BatchMetaResult(), batchMeta(files));
	}

	public MetaResult getMetas(String[] files) {
		return fill(new MetaResult(), batchMeta(files));
	}

	public TransferResult getFileInfo(String srcPath) {
		List<NameValuePair> params = params("meta");
		params.add(new BasicNameValuePair("path", srcPath));
		MetaResult meta = fill(new MetaResult(), execute(new HttpGet(FILE_URL + buildQueryString(params))));
		TransferResult result = new TransferResult();
		result.status = meta.status;
		if (!meta.list.isEmpty()) {
			result.info = meta.list.get(0);
		}
		return result;
	}

	/**
	 * Saves the remote file, or the bytes from startPos to endPos when endPos is above 0, as
	 * localFile, in dir when one is given.
	 */
	public TransferResult downloadFile(String remoteFile, String localFile, long startPos, long endPos, String dir) {
		TransferResult result = new TransferResult();
		List<NameValuePair> params = params("download");
		params.add(new BasicNameValuePair("path", remoteFile));
		HttpGet get = new HttpGet(FILE_URL + buildQueryString(params));
		if (endPos > 0) {
			// startPos 0 and endPos 1023 give bytes=0-1023, with both ends inclusive as in HTTP
			// ranges.
			get.setHeader("Range", "bytes=" + startPos + "-" + endPos);
		}
		HttpResult httpResult = execute(get);
		result.status.message = httpResult.errorMessage;
		if (httpResult.response == null) {
			return result;
		}
		int code = httpResult.response.getStatusLine().getStatusCode();
		// Any status other than 200 or 206 is treated as an error body and parsed for its code.
		if (code != HttpStatus.SC_OK && code != HttpStatus.SC_PARTIAL_CONTENT) {
			result.status = parseCancelResult(httpResult.content);
			return result;
		}
		File target = dir == null ? new File(localFile) : new File(dir, localFile);
		InputStream in = null;
		OutputStream out = null;
		try {
			// Missing parent folders are made first; if that fails, opening the file below throws
			// an IOException.
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			in = httpResult.response.getEntity().getContent();
			// The entity was buffered in execute, so the input stream serves bytes already held in
			// memory.
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// Success is set only after the whole body was written; size is the local file's
			// length, not a value from the server.
			result.status.errorCode = 0;
			result.info.path = remoteFile;
			result.info.size = target.length();
		} catch (IOException e) {
			result.status.message = e.getMessage();
		} finally {
			// Both streams are closed even after a failure; closeStream skips a null stream.
			closeStream(in);
			closeStream(out);
		}
		return result;
	}

	private HttpResult batchMeta(String[] files) {
		// The query holds only method=meta and the token; the paths go in the form field param
		// built by buildParamList.
		HttpPost post = new HttpPost(FILE_URL + buildQueryString(params("meta")));
		try {
			post.setEntity(new UrlEncodedFormEntity(buildParamList(Arrays.asList(files), "param"), CHARSET));
		} catch (UnsupportedEncodingException e) {
			// An HttpResult without a response makes fill keep only this message.
			HttpResult result = new HttpResult();
			result.errorMessage = e.getMessage();
			return result;
		}
		return execute(post);
	}

	private <T extends CategoryResult> T fill(T target, HttpResult httpResult) {
		// The transport message is set first and kept only when no response came; a response
		// replaces status and list with the parsed ones.
		target.status.message = httpResult.errorMessage;
		if (httpResult.response != null) {
			CategoryResult parsed = parseCategoryResult(httpResult.response);
			target.status = parsed.status;
			target.list = parsed.list;
		}
		return target;
	}
}
