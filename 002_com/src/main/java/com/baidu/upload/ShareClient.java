/*
 * Builds share requests against the PCS REST endpoints, sends them as GET calls through the
 * inherited executeRequest, and turns the responses into result objects. createShare,
 * createShareExt and createShares go through parseResponse, which reads the body as JSON and takes
 * the status from parseStatus; when the error code is 0 it keeps only the first element of a
 * "list" array. cancelShare builds its result with parseCancelResult instead. Each public method
 * returns a fresh, blank result without touching the network when its input is null or empty.
 */
package com.baidu.upload;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShareClient extends BaseNetworkClient
{
    /**
     * Values for the "method" query parameter.
     */
    private static final String METHOD_CREATE = "create";
    private static final String METHOD_SHARE = "share";
    private static final String METHOD_CANCEL = "cancel";

    /**
     * Starts from a blank InfoResult, which a null result or null response leaves unchanged. The
     * transport's error message is copied first, but a successful JSON parse replaces the whole
     * status object through parseStatus, so that message is kept only when the body is empty. A
     * read or parse failure overwrites the message with the exception's message.
     */
    private InfoResult parseResponse(final HttpResult result)
    {
        InfoResult ret = new InfoResult();

        if (result != null)
        {
            if (result.response != null)
            {
                ret.status.message = result.errorMessage;
                try
                {
                    // Reading the entity can throw IOException or ParseException; both are caught
                    // below and only change the status message.
                    final String content = EntityUtils.toString(result.response.getEntity());
                    if (content != null && content.length() > 0)
                    {
                        final JSONObject retContent = new JSONObject(content);
                        if (retContent != null)
                        {
                            ret.status = parseStatus(retContent);
                            if (ret.status.errorCode == 0)
                            {
                                // Only the first entry of "list" is kept, as a string: a body
                                // whose list is ["a","b"] yields values ["a"]. values is created
                                // lazily, so when "list" is missing or empty it stays as the new
                                // InfoResult left it.
                                if (retContent.has("list"))
                                {
                                    JSONArray list = retContent.getJSONArray("list");
                                    if (list != null && list.length() > 0)
                                    {
                                        if (ret.values == null)
                                        {
                                            ret.values = new ArrayList();
                                        }

                                        ret.values.add(list.getString(0));
                                    }
                                }
                            }
                        }
                    }
                }
                catch (ParseException e)
                {
                    ret.status.message = e.getMessage();
                }
                catch (IOException e)
                {
                    ret.status.message = e.getMessage();
                }
                catch (JSONException e)
                {
                    ret.status.message = e.getMessage();
                }
            }
        }

        return ret;
    }

    /**
     * Sends method=create, the session access token and the path as query parameters to the pcs
     * share endpoint; the parsed response becomes the result.
     */
    public InfoResult createShare(final String path)
    {
        InfoResult ret = new InfoResult();
        if (path != null && path.length() > 0)
        {
            ArrayList args = new ArrayList();
            args.add(new BasicNameValuePair("method", METHOD_CREATE));
            args.add(new BasicNameValuePair("access_token", getAccessToken()));
            args.add(new BasicNameValuePair("path", path));

            String url = "https://pcs.baidu.com/rest/2.0/pcs/share?" + buildQueryString(args);

            HttpGet get = new HttpGet(url);

            ret = parseResponse(executeRequest(get));
        }

        return ret;
    }
    
    /**
     * Wraps the list in a JSON object of the form {"list": [...]} and sends it as the single
     * "param" argument, with method=create, to the xcloud ext endpoint. Exceptions are printed and
     * any other throwable is ignored. Because ret is assigned only after parseResponse returns, a
     * failure leaves the blank InfoResult.
     */
    public InfoResult createShares(final ArrayList shareList)
    {
        InfoResult ret = new InfoResult();
        if (shareList != null && shareList.size() > 0)
        {
            
            String url;
            try
            {
                
                JSONArray ja = new JSONArray(shareList);
                JSONObject jo = new JSONObject();
                if(ja != null && jo != null){
                    jo.put("list", ja);
                    ArrayList args = new ArrayList();
                    args.add(new BasicNameValuePair("param", jo.toString()));
                    args.add(new BasicNameValuePair("method", METHOD_CREATE));
                    args.add(new BasicNameValuePair("access_token", getAccessToken()));
                    
                    url = "https://pcs.baidu.com/rest/2.0/xcloud/ext/?" + buildQueryString(args);
                    HttpGet get = new HttpGet(url);
                    
                    ret = parseResponse(executeRequest(get));
                }
            }catch(Exception e){
                e.printStackTrace();
            }catch(Throwable t){
                // 其他错误忽略
            }
        }
        
        return ret;
         
    }
    
    /**
     * Sends the same query as createShare, but to the xcloud ext endpoint; unlike createShares, it
     * passes one path directly rather than a JSON "param".
     */
    public InfoResult createShareExt(final String path){
        InfoResult ret = new InfoResult();
        if (path != null && path.length() > 0)
        {
            ArrayList args = new ArrayList();
            args.add(new BasicNameValuePair("method", METHOD_CREATE));
            args.add(new BasicNameValuePair("access_token", getAccessToken()));
            args.add(new BasicNameValuePair("path", path));
            
            String url = "https://pcs.baidu.com/rest/2.0/xcloud/ext/?" + buildQueryString(args);

            HttpGet get = new HttpGet(url);

            ret = parseResponse(executeRequest(get));
        }

        return ret;
    }
    
    /**
     * Sends method=cancel with the share id in the "path" parameter to the pcs share endpoint.
     */
    public CancelResult cancelShare(final String shareId)
    {
        CancelResult ret = new CancelResult();
        if (shareId != null && shareId.length() > 0)
        {
            ArrayList args = new ArrayList();
            args.add(new BasicNameValuePair("method", METHOD_CANCEL));
            args.add(new BasicNameValuePair("access_token", getAccessToken()));
            args.add(new BasicNameValuePair("path", shareId));

            String url = "https://pcs.baidu.com/rest/2.0/pcs/share?" + buildQueryString(args);

            HttpGet get = new HttpGet(url);

            HttpResult result = executeRequest(get);
            // A null HttpResult leaves the blank CancelResult; otherwise the returned value is
            // whatever parseCancelResult builds from the response.
            if (result != null)
            {
                ret.message = result.errorMessage;
                ret = parseCancelResult(result.response);
            }
        }

        return ret;
    }
}
