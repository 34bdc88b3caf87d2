/*
 * Builds a streaming URL for a media file without sending any request, and returns it in a
 * TransferParam's path with error code 0; the URL carries the access token.
 */
package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Package: com.baidu.upload
 * ClassName: StreamUrlRequest
 * Description: 获取视频/音频流地址
 */
class StreamUrlRequest extends BaseNetworkClient {
    private static final String STREAMING_METHOD = "streaming";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DISPLAY = "display";

    public TransferParam getStreamUrl(String path, String type) {
        TransferParam stream = null;
        // A null or empty path yields a default TransferParam with no URL set.
        if (path == null || path.length() <= 0) {
            return new TransferParam();
        }

        String url = null;
        List<NameValuePair> keyVal = new ArrayList<NameValuePair>();
        keyVal.add(new BasicNameValuePair("method", STREAMING_METHOD));
        keyVal.add(new BasicNameValuePair("access_token", getAccessToken()));
        keyVal.add(new BasicNameValuePair("path", path));
        // The type goes into the query exactly as given.
        keyVal.add(new BasicNameValuePair(KEY_TYPE, type));
        keyVal.add(new BasicNameValuePair(KEY_DISPLAY, "1"));
        String query = buildQuery(keyVal);

        url = "https://pcs.baidu.com/rest/2.0/pcs/file?" + query;

        stream = new TransferParam();
        stream.header.errorCode = 0;
        stream.path = url;

        return stream;
    }
}
