/*
 * Runs one HTTP request per execute call over HttpURLConnection, directly or through an HTTP
 * proxy, and returns the status code; a body is read only for status 200. The live connection is
 * kept in a volatile field so that close, called from another thread, can disconnect it. The
 * closed flag then turns the resulting IOException into CloudBackupNetworkException. A body of
 * unknown length is buffered in memory up to MEMORY_LIMIT and moved to a cache temp file once it
 * grows past that. A declared length above the limit goes straight to a file.
 */
package com.talletia.backup.cloudbackup.http;

import android.content.Context;

import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Sends one request to the cloud backup server: method 1 posts the request's stream, method 2 is
 * a GET. A body above MEMORY_LIMIT bytes is written to a file in the cache folder.
 */
public class HttpClient2 {
    /**
     * Any other method value is sent as GET.
     */
    static final int METHOD_POST = 1;
    /**
     * 512 * 1024 = 524288 bytes; a body at or below this stays in memory.
     */
    private static final int MEMORY_LIMIT = 512 * 1024;
    private static final int TIMEOUT_MS = 30000;

    private final Context context;
    private volatile HttpURLConnection connection;
    private volatile boolean closed;

    public HttpClient2(Context context) {
        this.context = context;
    }

    public HttpResponse2 execute(HttpRequestParams params) throws IOException, CloudBackupNetworkException {
        // Resets the flag so that an earlier close does not make this request's errors look like a
        // cancel.
        closed = false;
        URL url = new URL(params.getUrl());
        HttpURLConnection conn = (HttpURLConnection) (params.isProxySet()
                ? url.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(params.getProxyHost(), params.getProxyPort())))
                : url.openConnection());
        connection = conn;
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (params.getMethod() == METHOD_POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The request body is streamed without being buffered whole, so exactly
                // getLength() bytes must be written.
                conn.setFixedLengthStreamingMode(params.getLength());
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = conn.getOutputStream();
                InputStream in = params.getInputStream();
                if (in != null) {
                    copy(in, out);
                }
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            HttpResponse2 response = new HttpResponse2();
            response.setStatusCode(conn.getResponseCode());
            // Any other status, including other 2xx codes, comes back with no body.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                readBody(conn, response);
            }
            return response;
        } catch (IOException e) {
            // A disconnect from close surfaces here as an IOException, and the flag tells it apart
            // from a real network error.
            if (closed) {
                throw new CloudBackupNetworkException("request cancelled");
            }
            throw e;
        } finally {
            // Clearing the field stops a later close from disconnecting a request that has already
            // finished.
            conn.disconnect();
            connection = null;
        }
    }

    private void readBody(HttpURLConnection conn, HttpResponse2 response) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            long length = conn.getContentLengthLong();
            ByteArrayOutputStream head = null;
            if (length < 0) {
                head = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Stops at end of stream or as soon as more than MEMORY_LIMIT bytes are held. With
                // 8192-byte reads, 64 reads give exactly 524288, which still passes the check, so
                // a 65th read takes the total to 532480.
                for (int n; head.size() <= MEMORY_LIMIT && (n = in.read(buf)) > 0;) {
                    head.write(buf, 0, n);
                }
                if (head.size() <= MEMORY_LIMIT) {
                    response.setBody(head.toByteArray());
                    return;
                }
            }
            // A non-null head means an unknown-length body outgrew the limit, so the bytes already
            // buffered go first, followed by the rest of the stream.
            if (length > MEMORY_LIMIT || head != null) {
                File file = File.createTempFile("cloud", ".dat", context.getCacheDir());
                // If writing fails, the partial temp file is deleted in the finally block instead
                // of being left in the cache.
                boolean saved = false;
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        if (head != null) {
                            head.writeTo(out);
                        }
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                    saved = true;
                } finally {
                    if (!saved) {
                        file.delete();
                    }
                }
                response.setSavedFile(file);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                response.setBody(out.toByteArray());
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // A read returning 0 ends the copy just like end of stream (-1).
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Breaks off the request in flight; its execute throws CloudBackupNetworkException.
     */
    public void close() {
        // The flag is set before disconnecting, so execute's catch block already sees it when the
        // IOException arrives.
        closed = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
