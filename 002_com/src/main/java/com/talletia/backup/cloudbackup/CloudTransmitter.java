/*
 * Issues HTTP requests to URLs that CloudBackUpUrlBuilder builds from TokenManager's token and the
 * app version code, then turns the status into a result code or a typed exception. All methods
 * except postUserInfo share one HttpClient2 created in the constructor; postUserInfo uses a fresh
 * HttpClient3. The token-based URL builders throw IllegalArgumentException when the token is null,
 * before any request is sent. In the methods that throw, each IOException is rethrown as
 * CloudBackupAuthException carrying its message. Call release once the instance is finished with,
 * to close the shared client.
 */
package com.talletia.backup.cloudbackup;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.cloudbackup.config.CloudBackUpUrlBuilder;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupAuthException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStateException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupTimeoutException;
import com.talletia.backup.cloudbackup.http.HttpClient2;
import com.talletia.backup.cloudbackup.http.HttpClient3;
import com.talletia.backup.cloudbackup.http.HttpRequestParams;
import com.talletia.backup.cloudbackup.http.HttpResponse2;
import com.talletia.backup.cloudbackup.userinfo.AccountInfo2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class CloudTransmitter
{
    private static final String logTag = "CB_TransModule";
    private Context context;
    /**
     * Created once per instance and closed by release.
     */
    private HttpClient2 httpClient;

    public CloudTransmitter(Context context)
    {
        this.context = context;
        this.httpClient = new HttpClient2(this.context);
    }

    // Maps an upload response to a result code; unexpected statuses are errors
    private long toResultCode(HttpResponse2 response)
        throws CloudBackupAuthException
    {
        long result;
        // A null response yields -2 without any body read.
        if (response == null)
        {
            result = CloudConstants.RESULT_NULL_RESPONSE;
        }
        else
        {
            // The body is read before the status is checked, even when the status then leads to an
            // exception.
            response.readBody();
            if (HttpURLConnection.HTTP_OK == response.getStatusCode())
            {
                result = CloudConstants.RESULT_OK;
            }
            else if (HttpURLConnection.HTTP_UNAUTHORIZED == response.getStatusCode())
            {
                result = CloudConstants.RESULT_UNAUTHORIZED;
            }
            else
            {
                // Example: 200 gives -1, 401 gives -7, 511 gives -11, and 500 throws
                // CloudBackupAuthException with "status code=500".
                if (511 != response.getStatusCode())
                    throw new CloudBackupAuthException("HttpUtils err, status code=" + response.getStatusCode());
                result = CloudConstants.RESULT_SERVER_BUSY;
            }
        }
        return result;
    }

    /**
     * Returns the response only when its status is 200. The checks run in order: 204, then 401,
     * then 511, then any other non-200 status, and each case has its own exception type so callers
     * can tell them apart by catch clause. Example: 204 throws CloudBackupTimeoutException, 401
     * throws CloudBackupStateException, 511 throws CloudBackupException, and 404 throws
     * CloudBackupAuthException.
     */
    private HttpResponse2 checkResponse(HttpResponse2 response)
        throws CloudBackupException, CloudBackupStateException, CloudBackupTimeoutException, CloudBackupAuthException
    {
        if (HttpURLConnection.HTTP_NO_CONTENT == response.getStatusCode())
            throw new CloudBackupTimeoutException("No user data!");
        if (HttpURLConnection.HTTP_UNAUTHORIZED == response.getStatusCode())
            throw new CloudBackupStateException("unauthorized!");
        if (511 == response.getStatusCode())
            throw new CloudBackupException("Servier is busy");
        if (HttpURLConnection.HTTP_OK != response.getStatusCode())
            throw new CloudBackupAuthException("HttpUtils err, status code=" + response.getStatusCode());
        return response;
    }

    /**
     * Builds the upload URL with the token and the declared stream size. A missing token is logged
     * and raises IllegalArgumentException, which uploadStream lets escape and uploadStreamQuietly
     * catches.
     */
    private String buildTokenUrl(long size)
    {
        String token = TokenManager.getInstance().getToken();
        if (token == null)
        {
            Log.v("CB_TransModule", "get token failed");
            throw new IllegalArgumentException("token is null");
        }
        String url = CloudBackUpUrlBuilder.getInstance().buildBackupUrl(this.context, token, BackupCommonUtils.getAppVersionCode(), size);
        Log.v("CB_TransModule", "url = " + url);
        return url;
    }

    /**
     * Each of these three builders checks the token, then reads it again with a second getToken
     * call while building the URL. They differ only in which CloudBackUpUrlBuilder method receives
     * the id and the extra argument.
     */
    private String buildUrlWithList(int id, List list)
    {
        if (TokenManager.getInstance().getToken() == null)
            throw new IllegalArgumentException("token is null");
        return CloudBackUpUrlBuilder.getInstance().buildDeleteHistoryUrlConcat(this.context, TokenManager.getInstance().getToken(), BackupCommonUtils.getAppVersionCode(), id, list);
    }

    private String buildUrlWithParam(int id, String param)
    {
        if (TokenManager.getInstance().getToken() == null)
            throw new IllegalArgumentException("token is null");
        return CloudBackUpUrlBuilder.getInstance().buildRestoreHistoryUrlConcat(this.context, TokenManager.getInstance().getToken(), BackupCommonUtils.getAppVersionCode(), id, param);
    }

    private String buildUrlWithId(int id)
    {
        if (TokenManager.getInstance().getToken() == null)
            throw new IllegalArgumentException("token is null");
        return CloudBackUpUrlBuilder.getInstance().buildBackupInfoListUrlConcat(this.context, TokenManager.getInstance().getToken(), BackupCommonUtils.getAppVersionCode(), id);
    }

    /**
     * Appends the account's query string directly to baseUrl, adding no separator. No token is
     * involved, so both user-info calls work while the token is null.
     */
    private String buildUserInfoUrl(AccountInfo2 accountInfo, String baseUrl)
    {
        return baseUrl + accountInfo.buildQueryString();
    }

    /**
     * Only 401 gets its own exception here. Unlike checkResponse, 204 and 511 fall through to
     * CloudBackupAuthException like any other non-200 status.
     */
    private HttpResponse2 checkAuthResponse(HttpResponse2 response)
        throws CloudBackupStateException, CloudBackupAuthException
    {
        if (HttpURLConnection.HTTP_UNAUTHORIZED == response.getStatusCode())
            throw new CloudBackupStateException("unauthorized!");
        if (HttpURLConnection.HTTP_OK != response.getStatusCode())
            throw new CloudBackupAuthException("HttpUtils err, status code=" + response.getStatusCode());
        return response;
    }

    /**
     * Like buildTokenUrl, but passes the list to buildRestoreByListUrl in place of a size; the
     * list itself is not checked here.
     */
    private String buildListUrl(List list)
    {
        String token = TokenManager.getInstance().getToken();
        if (token == null)
            throw new IllegalArgumentException("token is null");
        String url = CloudBackUpUrlBuilder.getInstance().buildRestoreByListUrl(this.context, token, BackupCommonUtils.getAppVersionCode(), list);
        Log.v("CB_TransModule", "url = " + url);
        return url;
    }

    /**
     * Sends size bytes read from stream to the upload URL. Returns one of four codes from
     * toResultCode, or throws CloudBackupAuthException for I/O failures and unexpected statuses.
     */
    public long uploadStream(InputStream stream, long size)
        throws CloudBackupNetworkException, CloudBackupAuthException
    {
        String url = buildTokenUrl(size);
        // Upload requests pass the stream, its size and 1. Every other request in this class
        // passes null, 0 and 2 in those three places.
        HttpRequestParams request = new HttpRequestParams(url, stream, size, 1, false, null, 0);
        HttpResponse2 response;
        try
        {
            response = this.httpClient.execute(request);
            Log.v("CB_TransModule", "httpResult.getStatusCode() = " + response.getStatusCode());
        }
        catch (IOException e)
        {
            throw new CloudBackupAuthException("HttpUtils err, " + e.getLocalizedMessage());
        }
        return toResultCode(response);
    }

    /**
     * Uses buildRestoreListUrl, which takes no id or list, and returns the response only if
     * checkResponse accepts its status.
     */
    public HttpResponse2 fetchAccount()
        throws CloudBackupNetworkException, CloudBackupException, CloudBackupStateException, CloudBackupTimeoutException, CloudBackupAuthException
    {
        String token = TokenManager.getInstance().getToken();
        if (token == null)
            throw new IllegalArgumentException("token is null");
        String url = CloudBackUpUrlBuilder.getInstance().buildRestoreListUrl(this.context, token, BackupCommonUtils.getAppVersionCode());
        Log.v("CB_TransModule", "url = " + url);
        HttpRequestParams request = new HttpRequestParams(url, null, 0, 2, false, null, 0);
        HttpResponse2 response;
        try
        {
            response = this.httpClient.execute(request);
        }
        catch (IOException e)
        {
            throw new CloudBackupAuthException("HttpUtils err, " + e.getLocalizedMessage());
        }
        return checkResponse(response);
    }

    /**
     * URL comes from buildBackupInfoListUrlConcat with the given id.
     */
    public HttpResponse2 requestById(int id)
        throws CloudBackupNetworkException, CloudBackupException, CloudBackupStateException, CloudBackupTimeoutException, CloudBackupAuthException
    {
        String url = buildUrlWithId(id);
        HttpRequestParams request = new HttpRequestParams(url, null, 0, 2, false, null, 0);
        HttpResponse2 response;
        try
        {
            response = this.httpClient.execute(request);
        }
        catch (IOException e)
        {
            throw new CloudBackupAuthException("HttpUtils err, " + e.getLocalizedMessage());
        }
        return checkResponse(response);
    }

    /**
     * URL comes from buildRestoreHistoryUrlConcat with the id and param.
     */
    public HttpResponse2 requestWithParam(int id, String param)
        throws CloudBackupNetworkException, CloudBackupException, CloudBackupStateException, CloudBackupTimeoutException, CloudBackupAuthException
    {
        String url = buildUrlWithParam(id, param);
        HttpRequestParams request = new HttpRequestParams(url, null, 0, 2, false, null, 0);
        HttpResponse2 response;
        try
        {
            response = this.httpClient.execute(request);
        }
        catch (IOException e)
        {
            throw new CloudBackupAuthException("HttpUtils err, " + e.getLocalizedMessage());
        }
        return checkResponse(response);
    }

    /**
     * URL comes from buildDeleteHistoryUrlConcat with the id and list.
     */
    public HttpResponse2 requestWithList(int id, List list)
        throws CloudBackupNetworkException, CloudBackupException, CloudBackupStateException, CloudBackupTimeoutException, CloudBackupAuthException
    {
        String url = buildUrlWithList(id, list);
        HttpRequestParams request = new HttpRequestParams(url, null, 0, 2, false, null, 0);
        HttpResponse2 response;
        try
        {
            response = this.httpClient.execute(request);
        }
        catch (IOException e)
        {
            throw new CloudBackupAuthException("HttpUtils err, " + e.getLocalizedMessage());
        }
        return checkResponse(response);
    }

    /**
     * Never throws. Any exception, including one raised while building the URL, becomes a
     * synthetic response, so the caller must inspect its status code.
     */
    public HttpResponse2 postUserInfo(AccountInfo2 accountInfo, String baseUrl)
    {
        HttpResponse2 response;
        try
        {
            String url = buildUserInfoUrl(accountInfo, baseUrl);
            response = new HttpClient3().sendRequest(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            response = new HttpResponse2();
            // An exception whose text contains "Received authentication challenge is null" becomes
            // status 401; any other failure becomes 500.
            if (e.toString().contains("Received authentication challenge is null"))
                response.setStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
            else
                response.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        return response;
    }

    /**
     * URL comes from buildRestoreByListUrl through buildListUrl.
     */
    public HttpResponse2 requestWithParams(List list)
        throws CloudBackupNetworkException, CloudBackupException, CloudBackupStateException, CloudBackupTimeoutException, CloudBackupAuthException
    {
        String url = buildListUrl(list);
        HttpRequestParams request = new HttpRequestParams(url, null, 0, 2, false, null, 0);
        HttpResponse2 response;
        try
        {
            response = this.httpClient.execute(request);
        }
        catch (IOException e)
        {
            throw new CloudBackupAuthException("HttpUtils err, " + e.getLocalizedMessage());
        }
        return checkResponse(response);
    }

    /**
     * Same flow as fetchAccount, but the URL comes from buildLastBackupInfoUrl.
     */
    public HttpResponse2 fetchBackupState()
        throws CloudBackupNetworkException, CloudBackupException, CloudBackupStateException, CloudBackupTimeoutException, CloudBackupAuthException
    {
        String token = TokenManager.getInstance().getToken();
        if (token == null)
            throw new IllegalArgumentException("token is null");
        String url = CloudBackUpUrlBuilder.getInstance().buildLastBackupInfoUrl(this.context, token, BackupCommonUtils.getAppVersionCode());
        Log.v("CB_TransModule", "url = " + url);
        HttpRequestParams request = new HttpRequestParams(url, null, 0, 2, false, null, 0);
        HttpResponse2 response;
        try
        {
            response = this.httpClient.execute(request);
        }
        catch (IOException e)
        {
            throw new CloudBackupAuthException("HttpUtils err, " + e.getLocalizedMessage());
        }
        return checkResponse(response);
    }

    /**
     * Same URL as postUserInfo, but sent through the shared client and checked by
     * checkAuthResponse, so failures surface as exceptions instead of a synthetic status.
     */
    public HttpResponse2 postUserInfoChecked(AccountInfo2 accountInfo, String baseUrl)
        throws CloudBackupNetworkException, CloudBackupStateException, CloudBackupAuthException
    {
        String url = buildUserInfoUrl(accountInfo, baseUrl);
        HttpRequestParams request = new HttpRequestParams(url, null, 0, 2, false, null, 0);
        HttpResponse2 response;
        try
        {
            response = this.httpClient.execute(request);
        }
        catch (IOException e)
        {
            throw new CloudBackupAuthException("HttpUtils err, " + e.getLocalizedMessage());
        }
        return checkAuthResponse(response);
    }

    /**
     * Returns false only when something throws, such as a null token or an I/O failure. The status
     * code is only logged, so a 401 or 500 response still returns true.
     */
    public boolean uploadStreamQuietly(InputStream stream, long size)
    {
        boolean success = true;
        try
        {
            HttpRequestParams request = new HttpRequestParams(buildTokenUrl(size), stream, size, 1, false, null, 0);
            Log.v("CB_TransModule", "httpResult.getStatusCode() = " + this.httpClient.execute(request).getStatusCode());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Closes the shared HttpClient2; call this once no more requests will be made through this
     * instance.
     */
    public void release()
    {
        if (this.httpClient != null)
            this.httpClient.close();
    }
}
