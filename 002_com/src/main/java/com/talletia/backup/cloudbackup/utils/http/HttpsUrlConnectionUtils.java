/*
 * Sends an HTTPS POST to a given URL and collects the status code and, for a 200 reply, the whole
 * body into an HttpResult. sendRequest calls createHttpsUrlConnection first. That method installs
 * a TLS socket factory built with MyTrustManager, and a MyHostnameVerifier, as process-wide
 * defaults before opening the connection. It then sets form-encoded POST headers and asks the
 * server to close the connection unless the mobile APN contains "wap". readDataToHttpResult
 * buffers the body in memory and returns the raw stream, so that sendRequest's finally block can
 * close it and disconnect.
 */
package com.talletia.backup.cloudbackup.utils.http;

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
import javax.net.ssl.TrustManager;

public class HttpsUrlConnectionUtils {

    /**
     * Content is set only for HTTP 200 with a non-empty body; any other status returns with just
     * the code. IOExceptions are printed and rethrown, and the stream and connection are released
     * either way.
     */
    public HttpResult sendRequest(String httpsUrl) throws IOException
    {
        HttpsURLConnection conn = null;
        InputStream is = null;

        try
        {
            conn = createHttpsUrlConnection(httpsUrl);

            // getResponseCode sends the request and blocks until the status line arrives, so
            // connect and TLS failures surface here as IOException.
            int resCode = conn.getResponseCode();

            HttpResult httpResult = new HttpResult();
            httpResult.setStatusCode(resCode);
            // Only 200 has its body read; other codes, including other 2xx, leave content unset.
            if (resCode == HttpURLConnection.HTTP_OK)
            {
                is = readDataToHttpResult(conn, httpResult);
            }
            return httpResult;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // is is non-null only when the body was read, so for non-200 replies only the
            // disconnect runs.
            if (is != null)
            {
                is.close();
            }

            if (conn != null)
            {
                conn.disconnect();
            }
        }

    }

    /**
     * Reads until end-of-stream into memory, so the whole body is held at once; a 10,000-byte body
     * takes at least three reads of up to 4096 bytes. The stream is returned unclosed for the
     * caller's finally block.
     */
    private InputStream readDataToHttpResult(HttpsURLConnection conn, HttpResult httpResult)
            throws IOException
    {
        InputStream is = conn.getInputStream();

        // The whole response is kept
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read = 0;
        while ((read = is.read(buffer)) != -1)
        {
            bos.write(buffer, 0, read);
        }

        // An empty body leaves both content and the large-content flag untouched.
        if (bos.size() > 0)
        {

            httpResult.setContent(new ByteArrayInputStream(bos.toByteArray()));
            httpResult.setLargeContent(false);
        }

        return is;
    }

    /**
     * Opens but does not connect; sendRequest triggers the connect. Any failure, SSL setup
     * included, is rethrown as an IOException carrying only the message.
     */
    private HttpsURLConnection createHttpsUrlConnection(String httpsUrl) throws IOException
    {
        HttpsURLConnection conn;
        try
        {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {new MyTrustManager()}, new SecureRandom());

            // These setters change defaults for every later HttpsURLConnection in the process, and
            // must run before openConnection for this connection to pick them up.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

            URL url = new URL(httpsUrl);
            conn = (HttpsURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            ConnectivityManager connectivity = (ConnectivityManager)BackupApplication.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo can return null on a device without a mobile network, hence the null
            // check; the extra info is read as the APN name.
            NetworkInfo netinfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            String currentAPN = netinfo != null ? netinfo.getExtraInfo() : null;
            // 当前接入点不是wap时，关闭长连接

            if (currentAPN == null || !currentAPN.toLowerCase().contains("wap"))
            {
                // Skipped only when the APN contains "wap" case-insensitively, e.g. "CMWAP"; a
                // null APN also gets Connection: close.
                conn.setRequestProperty("Connection", "close");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
        return conn;
    }
}
