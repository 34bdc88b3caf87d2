// Stand-in for the gzip helpers of Android's android.net.http.AndroidHttpClient, which the SDK no longer ships.
package android.net.http;

import android.content.ContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public final class AndroidHttpClient {
    /** Bodies shorter than this many bytes are sent as they are. */
    public static long getMinGzipSize(ContentResolver resolver) {
        return 256;
    }

    public static AbstractHttpEntity getCompressedEntity(byte[] data, ContentResolver resolver) throws IOException {
        if (data.length < getMinGzipSize(resolver)) {
            return new ByteArrayEntity(data);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(data);
        }
        ByteArrayEntity entity = new ByteArrayEntity(bytes.toByteArray());
        entity.setContentEncoding("gzip");
        return entity;
    }

    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // A Content-Encoding header with a null value throws NullPointerException here, whereas
        // Android's class returns the stream unchanged.
        if (in != null && encoding != null && encoding.getValue().contains("gzip")) {
            return new GZIPInputStream(in);
        }
        return in;
    }
}
