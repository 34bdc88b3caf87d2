package com.talletia.backup.cloudbackup.utils.http;

import android.content.Context;

import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.http.HttpClient2;
import com.talletia.backup.cloudbackup.http.HttpRequestParams;
import com.talletia.backup.cloudbackup.http.HttpResponse2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Calls the cloud backup server for CBTransModule and hands back an HttpResult. cancel breaks
 * off the call in flight, which then throws CancelException.
 */
public class HttpUtils {
    private final HttpClient2 client;

    /**
     * url, body stream and its length, method (1 POST, 2 GET) and the proxy, if one is set.
     */
    public static class HttpUtilsParameter extends HttpRequestParams {
        public HttpUtilsParameter(String url, InputStream inputStream, long length, int method,
                boolean proxySet, String proxyHost, int proxyPort) {
            super(url, inputStream, length, method, proxySet, proxyHost, proxyPort);
        }
    }

    public HttpUtils(Context context) {
        client = new HttpClient2(context);
    }

    public HttpResult httpConnection(HttpUtilsParameter param) throws IOException, CancelException {
        HttpResponse2 response;
        try {
            response = client.execute(param);
        } catch (CloudBackupNetworkException e) {
            throw new CancelException("http connection cancelled");
        }
        HttpResult result = new HttpResult();
        result.setStatusCode(response.getStatusCode());
        result.setLength(response.getContentLength());
        if (response.isSavedToFile()) {
            result.setLargeContent(true);
            result.setTmpFile(response.getSavedFile());
        } else {
            result.setContent(response.getInputStream());
        }
        return result;
    }

    public void cancel() {
        client.close();
    }
}
