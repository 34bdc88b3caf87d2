/*
 * Sends a form-encoded POST over HTTPS and returns the status code, plus the whole body when the
 * status is 200. sendRequest opens the connection through openConnection3. Its getResponseCode
 * call performs the exchange, and it then hands the connection to readResponse, which buffers the
 * body into the HttpResponse2. Its finally block closes the returned stream and disconnects. Each
 * call to openConnection3 also replaces the process-wide default HTTPS socket factory.
 */
package com.talletia.backup.cloudbackup.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talletia.backup.common.BackupApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient3 {
    /**
     * Reads to the end of the stream, so the body holds every byte. The bytes are copied
     * because the caller closes the stream right after.
     */
    private InputStream readResponse(HttpsURLConnection httpsConn,
            HttpResponse2 response) throws IOException {
        final int BUFF_LEN = 4096;
        byte[] b = new byte[BUFF_LEN];
        InputStream inputStream = httpsConn.getInputStream();
        int len = -1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((len = inputStream.read(b)) != -1) {
            out.write(b, 0, len);
        }

        // An empty 200 body leaves the response body unset rather than holding an empty stream.
        if (out.size() > 0) {
            response.setBody(new ByteArrayInputStream(out.toByteArray()));
            // Set to false whenever the body holds any bytes.
            response.setCompleted(false);
        }
        // Returned only so that sendRequest's finally block can close it.
        return inputStream;
    }

    private HttpsURLConnection openConnection3(String url) throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            // setDefaultSSLSocketFactory is static, so this affects every HTTPS connection opened
            // later in the process, not just this one. Init with null managers uses the platform
            // default key and trust managers.
            HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
            URL thisurl = new URL(url);
            // A non-https URL yields a plain HttpURLConnection, and the failed cast becomes an
            // IOException in the catch below.
            HttpsURLConnection httpsConn = (HttpsURLConnection) thisurl
                    .openConnection();
            httpsConn.setRequestMethod("POST");
            httpsConn.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // set request output and input
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);
            // prohibited cache
            httpsConn.setUseCaches(false);

            ConnectivityManager cm = (ConnectivityManager) BackupApplication
                    .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm
                    .getNetworkInfo(cm.TYPE_MOBILE);
            // getNetworkInfo returns null on devices without a mobile network, which is treated
            // like a non-WAP network.
            String extraString = networkInfo == null ? null : networkInfo.getExtraInfo();
            // The check ignores case, so any extra info containing wap in any case keeps the
            // connection alive, and everything else gets Connection: close.
            if (extraString == null
                    || !extraString.toLowerCase().contains("wap")) {
                httpsConn.setRequestProperty("Connection", "close");
            }
            return httpsConn;

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including a malformed URL or a missing TLS provider, reaches callers
            // as an IOException carrying only the original message.
            throw new IOException(e.getMessage());
        }
    }

    public HttpResponse2 sendRequest(String httpParam) throws IOException {
        InputStream inputStream = null;
        HttpsURLConnection httpsConn = null;
        HttpResponse2 response = null;
        int respCode = 0;
        try {
            httpsConn = openConnection3(httpParam);
            // getResponseCode sends the request and waits for the status, so a network failure
            // throws here and no response object is built.
            respCode = httpsConn.getResponseCode();
            response = new HttpResponse2();
            response.setResponseCode(respCode);
            // Only 200 reads the body; any other code returns a response holding just the code.
            if (HttpURLConnection.HTTP_OK == respCode) {
                inputStream = readResponse(httpsConn, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
        }
        return response;
    }

}
