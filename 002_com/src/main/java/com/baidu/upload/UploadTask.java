package com.baidu.upload;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads local files to the cloud disk in one multipart request each.
 */
class UploadTask extends BaseNetworkClient {
	private static final String UPLOAD_URL = "https://c.pcs.baidu.com/rest/2.0/pcs/file?";

	public CancelResult uploadFiles(List<String> localFiles, String remoteDir, ProgressListener listener) {
		// An empty list returns this fresh result unchanged, with its default fields.
		CancelResult result = new CancelResult();
		for (String localFile : localFiles) {
			// The remote name is the local file's last path part, joined to remoteDir with "/";
			// for example "/sdcard/a.jpg" into "/apps/x" becomes "/apps/x/a.jpg".
			result = uploadFile(localFile, remoteDir + "/" + new File(localFile).getName(), null, listener);
			// Only the result of the last attempted file is returned, so a failure hides the files
			// sent before it.
			if (result.errorCode != 0) {
				break;
			}
		}
		return result;
	}

	public CancelResult uploadFileAsync(String localFile, String remoteFile, ProgressListener listener) {
		return uploadFile(localFile, remoteFile, null, listener);
	}

	public CancelResult uploadFileSegment(String localFile, String remoteFile, ProgressListener listener) {
		return uploadFile(localFile, remoteFile, null, listener);
	}

	public CancelResult uploadFile(String srcPath, String dstPath, String ondup, ProgressListener listener) {
		return upload(srcPath, dstPath, ondup, listener).status;
	}

	/**
	 * Sends the file as the form part "file"; ondup is the server's same-name rule (overwrite,
	 * newcopy) or null, which fails on an existing file.
	 */
	FileResponse upload(String srcPath, String dstPath, String ondup, final ProgressListener listener) {
		// Uploads local files to the PCS file service as multipart POSTs. Every public entry point
		// ends in upload, which builds the query (method, token, path and an optional ondup),
		// attaches the file as a form part and can wrap the body to report progress and stop on
		// request. uploadFiles sends a list one file at a time into a single remote folder and
		// stops at the first error.
		FileResponse result = new FileResponse();
		final File file = new File(srcPath);
		// A missing path or a directory stops here before any request, with code 31066.
		if (!file.isFile()) {
			result.status.errorCode = 31066;
			result.status.message = "file not exist";
			return result;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "upload"));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		params.add(new BasicNameValuePair("path", dstPath));
		if (ondup != null) {
			params.add(new BasicNameValuePair("ondup", ondup));
		}
		HttpPost post = new HttpPost(UPLOAD_URL + buildQueryString(params));
		HttpEntity entity = MultipartEntityBuilder.create().addBinaryBody("file", file).build();
		// The body is wrapped only when there is a listener; without one the multipart entity is
		// sent as built.
		post.setEntity(listener == null ? entity : new HttpEntityWrapper(entity) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				super.writeTo(new FilterOutputStream(out) {
					private long sent = 0;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						// toContinue is asked before each block; a false answer throws, which ends
						// the body write and so the upload.
						if (!listener.toContinue()) {
							throw new IOException("cancelled");
						}
						// The inherited field out is the wrapped stream, so the block goes
						// straight to it instead of byte by byte.
						out.write(b, off, len);
						sent += len;
						// sent also counts the multipart boundary and header bytes, so it can pass
						// the file length; min caps it, so a 1000-byte file never reports more
						// than 1000.
						listener.onProgress(Math.min(sent, file.length()), file.length());
					}
				});
			}
		});
		HttpResult httpResult = execute(post);
		// The transport error is kept only when no body came back; a body replaces the whole
		// result with its parsed form.
		result.status.message = httpResult.errorMessage;
		if (httpResult.content != null) {
			result = parseResponse(httpResult.content);
		}
		return result;
	}

	/**
	 * overWrite maps to "overwrite", rename to "newcopy", and any other value, null included, to
	 * null, which leaves out the ondup parameter.
	 */
	static String toOnDup(ConflictPolicy policy) {
		if (policy == ConflictPolicy.overWrite) {
			return "overwrite";
		}
		return policy == ConflictPolicy.rename ? "newcopy" : null;
	}
}
