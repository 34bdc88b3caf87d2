/*
 * Fetches the meta data of one cloud path. It sends a GET built with CloudStorageClient's url and
 * send helpers, then parses the JSON answer with parseMetaResponse.
 */
package com.baidu.xcloud.cloudstorage.base;

import android.text.TextUtils;

import com.baidu.xcloud.pluginCloudStorage.bean.MetaResponse;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Meta data of one file or folder of the cloud disk.
 */
public class MetaAction extends ActionBase {

    /**
     * An empty path returns an empty bean without any request. Otherwise the transport message is
     * set first, and it is replaced by the parsed bean only when parsing gives a non-null result.
     * A parse exception keeps the empty bean and puts the exception's message into it.
     */
    public MetaResponse meta(String path, boolean showDirSize) {
        MetaResponse response = new MetaResponse();
        if (TextUtils.isEmpty(path)) {
            return response;
        }
        PCSRawHTTPResponse raw = CloudStorageClient.send(this, new HttpGet(CloudStorageClient.url(this, Command_File,
                "meta", Key_Path, path, "showdirsize", showDirSize ? "1" : "0")));
        response.setMessage(raw.message);
        if (raw.response != null) {
            try {
                MetaResponse parsed = parseMetaResponse(new JSONObject(EntityUtils.toString(raw.response.getEntity())));
                if (parsed != null) {
                    response = parsed;
                }
            } catch (Exception e) {
                response.setMessage(e.getMessage());
            }
        }
        return response;
    }
}
