/*
 * Fetches a thumbnail for a stored file. It validates and clamps the size and quality, sends a GET
 * to the PCS thumbnail endpoint, and decodes the body into a bitmap; on a non-200 status it copies
 * the parsed error into the ImageTask header instead.
 */
package com.baidu.upload;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;

/**
 * Package: com.baidu.upload
 * ClassName: ThumbnailRequest
 * Description: 获取缩略图
 */
class ThumbnailRequest extends BaseNetworkClient {
    private static final String GENERATE_METHOD = "generate";

    private static final String KEY_QUALITY = "quality";
    private static final String KEY_SIZE = "size";

    private static final String SIZE_WIDTH_PREFIX = "c";
    private static final String SIZE_HEIGHT_PREFIX = "_u";

    private static final int MAX_WIDTH = 850;
    private static final int MAX_HEIGHT = 580;
    private static final int MAX_QUALITY = 100;

    public ImageTask getThumbnail(String path, int quality, int width, int height) {
        ImageTask imageTask = new ImageTask();
        // Invalid input returns the fresh ImageTask without a request.
        if (path == null || path.length() <= 0 || width <= 0 || height <= 0) {
            return imageTask;
        }

        // A negative quality becomes 1 while 0 stays 0, and values above 100 become 100; width and
        // height are capped at 850 and 580.
        if (quality < 0)
            quality = 1;
        if (quality > MAX_QUALITY)
            quality = MAX_QUALITY;
        if (width > MAX_WIDTH)
            width = MAX_WIDTH;
        if (height > MAX_HEIGHT)
            height = MAX_HEIGHT;

        String url = null;
        List<NameValuePair> keyVal = new ArrayList<NameValuePair>();
        keyVal.add(new BasicNameValuePair("method", GENERATE_METHOD));
        keyVal.add(new BasicNameValuePair("access_token", getAccessToken()));
        keyVal.add(new BasicNameValuePair("path", path));
        keyVal.add(new BasicNameValuePair(KEY_QUALITY, String.valueOf(quality)));
        // Size is encoded as 'c', the width, '_u' and the height; for example, a 1000 by 300
        // request becomes c850_u300 after capping.
        String sizeString = "c" + width + "_u" + height;
        keyVal.add(new BasicNameValuePair(KEY_SIZE, sizeString));
        String query = buildQuery(keyVal);

        url = "https://pcs.baidu.com/rest/2.0/pcs/thumbnail?" + query;

        HttpResult httpResult = execute(new HttpGet(url));
        CancelResult cancelRes = null;

        // With no HttpResult or no response, the ImageTask comes back as first created.
        if (httpResult != null && httpResult.response != null) {
            if (HttpStatus.SC_OK == httpResult.response.getStatusLine().getStatusCode()) {
                InputStream is = null;

                try {
                    is = httpResult.response.getEntity().getContent();
                    if (is != null) {
                        // The error code is set to 0 before decoding, and BitmapFactory returns
                        // null for data it cannot decode, so the thumbnail may be null with code
                        // 0.
                        imageTask.header.errorCode = 0;
                        imageTask.thumbnail = BitmapFactory.decodeStream(is);
                    }
                } catch (IllegalStateException e) {
                    imageTask.header.message = e.getMessage();
                } catch (IOException e) {
                    imageTask.header.message = e.getMessage();
                } finally {
                    // The stream is closed whether decoding succeeded or threw.
                    closeStream(is);
                }
            } else {
                // Any non-200 status is turned into an error code and message by the base client's
                // parser.
                cancelRes = super.parseError(httpResult.response);
                imageTask.header.errorCode = cancelRes.errorCode;
                imageTask.header.message = cancelRes.message;
            }
        }
        return imageTask;
    }

}
