/*
 * Deletes remote files with one POST request. The method name and access token go in the URL
 * query, and the paths go in a form-encoded body under the name "param". deleteOne wraps its path
 * in a one-element list and hands it to deleteFiles, which returns a CancelResult on every path.
 */
package com.baidu.upload;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * <div class="baiduapi-javadoc-desc">
 * 删除文件任务</div>
 */
class DeleteTask extends BaseNetworkClient {
	private final static String METHOD_DELETE = "delete";
    /**
     * 删除指定文件
     * @param path 待删除的文件路径名
     * @return CancelResult
     */
	public CancelResult deleteOne(String path)
	{
		List<String> files = new ArrayList<String>();
		files.add(path);
		return deleteFiles(files);
	}
    /**
     * 批量删除文件
     * @param files 待删除的文件列表，为空时不发请求
     * @return CancelResult
     */
	public CancelResult deleteFiles(List<String> files)
	{
		CancelResult cancelResult = new CancelResult();
		// A null or empty list sends no request and returns a new CancelResult with its default
		// fields.
		if (null != files && files.size() > 0) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("method", METHOD_DELETE));
			params.add(new BasicNameValuePair("access_token", getAccessToken()));
			String url = "https://pcs.baidu.com/rest/2.0/pcs/file?" + buildQueryString(params);
			// buildParamList turns every path into a body entry under the key "param".
			List<BasicNameValuePair> paramList = buildParamList(files, "param");
			HttpPost httpPost = new HttpPost(url);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(paramList, CHARSET));
				HttpResult httpResult = execute(httpPost);
				if (null != httpResult) {
					// The transport error message is stored first. If a body arrived, the parsed
					// result replaces the whole object, so that message is dropped.
					cancelResult.message = httpResult.errorMessage;
					if (null != httpResult.content) {
						cancelResult = parseCancelResult(httpResult.content);
					}
				}
			} catch (UnsupportedEncodingException e) {
				// A failure to encode with CHARSET is reported through message instead of being
				// thrown.
				cancelResult.message = e.getMessage();
			}
		}
		return cancelResult;
	}
}
