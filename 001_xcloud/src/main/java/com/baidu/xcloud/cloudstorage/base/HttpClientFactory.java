package com.baidu.xcloud.cloudstorage.base;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the HTTP clients of the PCS requests: a fresh client for each call, retrying a failed
 * connection as often as set by setRetryCount.
 */
public class HttpClientFactory {
    private static final int CONNECTION_TIMEOUT = 30 * 1000;
    private static final int SO_TIMEOUT = 60 * 1000;
    private static int sRetryCount = 5;

    public static HttpClient makeHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(params);
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(sRetryCount, false));
        return client;
    }

    public static void setRetryCount(int retryCount) {
        sRetryCount = retryCount;
    }
}
