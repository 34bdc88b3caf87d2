package com.baidu.upload;

import org.apache.http.HttpResponse;

/**
 * The answer of one request: the response with a re-readable entity, its body as text, or the
 * error message when no answer came.
 */
public class HttpResult {
	public HttpResponse response = null;
	public String content = null;
	public String errorMessage = null;
}
