/*
 * Sends the cloud backup's HTTP requests: one upload of a backup stream, several bodiless requests
 * (restore, history list, history restore, history delete, item list, last-backup info) and two
 * authentication calls. Each request method builds its URL through CBBackupUrl from the current
 * token, the software version and its own arguments. It wraps that URL in an
 * HttpUtils.HttpUtilsParameter and runs it on the one shared HttpUtils, which cancel() also
 * targets. The upload result becomes a CB_STATUS_* code, while the other responses come back as
 * HttpResult once non-200 codes have been turned into typed exceptions. Tokens come from
 * CBZteAccountStatus, whose getInstance() retries its service bind on each call.
 */
package com.talletia.backup.cloudbackup;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.backupinfo.exception.CBHttpServerIsBusyException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBHttpUnauthorizedException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBRestoreNoDataException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBTransModuleException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.userinfo.CBUser;
import com.talletia.backup.cloudbackup.utils.CBBackupUrl;
import com.talletia.backup.cloudbackup.utils.http.HttpResult;
import com.talletia.backup.cloudbackup.utils.http.HttpUtils;
import com.talletia.backup.cloudbackup.utils.http.HttpsUrlConnectionUtils;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.ComposerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class CBTransModule
{
	private static final String LOGTAG = "CB_TransModule";

	private Context mContext = null;

	/**
	 * One instance is created in the constructor and shared by every request sent through it and
	 * by cancel().
	 */
	private HttpUtils mHttpUtils = null;

	public CBTransModule(Context c)
	{
		mContext = c;
		mHttpUtils = new HttpUtils(mContext);
	}

	/**
	 * Uploads length bytes from is and returns the CB_STATUS_* code from processSvrBackupResponse.
	 * An IOException from the transfer becomes CBTransModuleException carrying its message. A null
	 * token surfaces as IllegalArgumentException from getBackupUrl before any connection is made.
	 */
	public long sendBackupRequest(InputStream is, long length)
									throws CBTransModuleException,CancelException
	{
		String url = getBackupUrl(length);
		// request type 1: upload
		HttpUtils.HttpUtilsParameter httpParameter = new HttpUtils.HttpUtilsParameter(
				url, is, length, 1, false, null, 0);

		HttpResult httpResult = null;

		try
		{
			httpResult = mHttpUtils.httpConnection(httpParameter);
			Log.v(LOGTAG, "httpResult.getStatusCode() = " + httpResult.getStatusCode());
		}
		catch (IOException e)
		{

			throw new CBTransModuleException("HttpUtils err, " + e.getLocalizedMessage());
		}
		return processSvrBackupResponse(httpResult);
	}

	/**
	 * The length given to the upload parameter is passed to the URL builder too, together with the
	 * token read once here.
	 */
	private String getBackupUrl(long length)
	{
		String url  = null;
		String token = CBZteAccountStatus.getInstance().getToken();
		if (token == null)
		{
			Log.v(LOGTAG, "get token failed");
			throw new IllegalArgumentException("token is null");
		}

		url = CBBackupUrl.getInstance().getBackupUrlToken(
				mContext, token, CommonFunctions.getSoftVersion(), length);

		return url;
	}

	/**
	 * Maps the upload response to a status: a null result gives CB_STATUS_ERR, 200 gives
	 * CB_STATUS_OK, 401 gives CB_STATUS_UNAUTHORIZED and 511 gives CB_STATUS_SERVER_IS_BUSY. Any
	 * other code, e.g. 500, throws CBTransModuleException with "status code=500" instead. Unlike
	 * the restore path, 401 and 511 are returned here as values, not thrown.
	 */
	private long processSvrBackupResponse(HttpResult httpResult)
			throws CBTransModuleException
	{
		long status = CBCommonDefInterface.CB_STATUS_OK;//success
		if (httpResult == null)
		{
			status = CBCommonDefInterface.CB_STATUS_ERR;
		}
		else
		{
			httpResult.clear();

			if(HttpURLConnection.HTTP_OK == httpResult.getStatusCode())
			{
				status = CBCommonDefInterface.CB_STATUS_OK;
			}
			else if(HttpURLConnection.HTTP_UNAUTHORIZED == httpResult.getStatusCode())
			{
				status = CBCommonDefInterface.CB_STATUS_UNAUTHORIZED;
			}
			else if(511 == httpResult.getStatusCode())
			{
				status = CBCommonDefInterface.CB_STATUS_SERVER_IS_BUSY;
			}
			else
			{
				throw new CBTransModuleException("HttpUtils err, status code=" + httpResult.getStatusCode());
			}
		}

		return status;
	}

	/**
	 * Fetches restore data for the given data types; the HttpResult is returned only after
	 * processSvrRestoreResponse has accepted it as 200.
	 */
	public HttpResult sendRestoreRequest(List<DataType> backupList)
											throws CBRestoreNoDataException,
											CBHttpUnauthorizedException,
											CBHttpServerIsBusyException,
											CBTransModuleException,
											CancelException
	{
		String url = getRestoreUrl(backupList);

		// Every request below the upload sends no body, length 0 and request type 2.
		HttpUtils.HttpUtilsParameter httpParameter = new HttpUtils.HttpUtilsParameter(
				            url, null, 0, 2, false, null,0);

		HttpResult httpResult = null;

		try
		{
			httpResult = mHttpUtils.httpConnection(httpParameter);
		}
		catch (IOException e)
		{
			throw new CBTransModuleException("HttpUtils err, " + e.getLocalizedMessage());
		}
		return processSvrRestoreResponse(httpResult);
	}
	
	/**
	 * Same flow as sendRestoreRequest, but the URL names one stored history entry by backtype and
	 * dataId.
	 */
	public HttpResult sendRestoreHistoryDataRequest(int backtype, String dataId)
			throws CBRestoreNoDataException, CBHttpUnauthorizedException,
			CBHttpServerIsBusyException, CBTransModuleException,
			CancelException {
		String url = getRestoreHistoryDataUrl(backtype, dataId);

		HttpUtils.HttpUtilsParameter httpParameter = new HttpUtils.HttpUtilsParameter(
				url, null, 0, 2, false, null, 0);

		HttpResult httpResult = null;

		try {
			httpResult = mHttpUtils.httpConnection(httpParameter);
		} catch (IOException e) {
			throw new CBTransModuleException("HttpUtils err, " + e.getLocalizedMessage());
		}
		return processSvrRestoreResponse(httpResult);
	}
	
	/**
	 * The delete request also goes through processSvrRestoreResponse, so a 204 reply raises
	 * CBRestoreNoDataException here as well.
	 */
	public HttpResult sendDelHistoryDataRequest(int backtype, List<String> oldList)
			throws CancelException, CBTransModuleException,
			CBRestoreNoDataException, CBHttpUnauthorizedException,
			CBHttpServerIsBusyException {
		String url = getDelHistoryDataUrl(backtype, oldList);

		HttpUtils.HttpUtilsParameter httpParameter = new HttpUtils.HttpUtilsParameter(
				url, null, 0, 2, false, null, 0);

		HttpResult httpResult = null;

		try {
			httpResult = mHttpUtils.httpConnection(httpParameter);
		} catch (IOException e) {
			throw new CBTransModuleException("HttpUtils err, " + e.getLocalizedMessage());
		}
		return processSvrRestoreResponse(httpResult);
	}
	
	/**
	 * Reads the token twice, once for the null check and once for the URL, and each getInstance()
	 * call also retries the service bind.
	 */
	private String getDelHistoryDataUrl(int backuptype, List<String> oldList) {
		if (CBZteAccountStatus.getInstance().getToken() == null) {
			throw new IllegalArgumentException("token is null");
		}

		return CBBackupUrl.getInstance().getDelHistoryDataUrlToken(mContext,
				CBZteAccountStatus.getInstance().getToken(),
				CommonFunctions.getSoftVersion(), backuptype, oldList);
	}
	
	private String getRestoreHistoryDataUrl(int backtype, String dataId) {
		if (CBZteAccountStatus.getInstance().getToken() == null) {
			throw new IllegalArgumentException("token is null");
		}

		return CBBackupUrl.getInstance().getRestoreHistoryDataUrlToken(mContext,
				CBZteAccountStatus.getInstance().getToken(),
				CommonFunctions.getSoftVersion(), backtype,dataId);
	}

	/**
	 * Builds its URL inline from the token and software version only, then follows the same
	 * restore response checks.
	 */
	public HttpResult sendGetBackupDataItemListRequest()
			throws CBRestoreNoDataException, CBHttpUnauthorizedException,
			CBHttpServerIsBusyException, CBTransModuleException,
			CancelException {
		String url = null;
		String token = CBZteAccountStatus.getInstance().getToken();
		if (token == null) {
			throw new IllegalArgumentException("token is null");
		}

		url = CBBackupUrl.getInstance().getBackupDataItemListUrlToken(mContext,
				token, CommonFunctions.getSoftVersion());

		HttpUtils.HttpUtilsParameter httpParameter = new HttpUtils.HttpUtilsParameter(
				url, null, 0, 2, false, null, 0);

		HttpResult httpResult = null;

		try {
			httpResult = mHttpUtils.httpConnection(httpParameter);
		} catch (IOException e) {
			throw new CBTransModuleException("HttpUtils err, " + e.getLocalizedMessage());
		}
		return processSvrRestoreResponse(httpResult);
	}
	
	public HttpResult sendGetLastBackupInforRequest()
			throws CBRestoreNoDataException, CBHttpUnauthorizedException,
			CBHttpServerIsBusyException, CBTransModuleException,
			CancelException {
		String url = null;
		String token = CBZteAccountStatus.getInstance().getToken();
		if (token == null) {
			throw new IllegalArgumentException("token is null");
		}

		url = CBBackupUrl.getInstance().getGetLastBackupInfoUrlToken(mContext,
				token, CommonFunctions.getSoftVersion());

		HttpUtils.HttpUtilsParameter httpParameter = new HttpUtils.HttpUtilsParameter(
				url, null, 0, 2, false, null, 0);

		HttpResult httpResult = null;

		try {
			httpResult = mHttpUtils.httpConnection(httpParameter);
		} catch (IOException e) {
			throw new CBTransModuleException("HttpUtils err, " + e.getLocalizedMessage());
		}
		return processSvrRestoreResponse(httpResult);
	}
	
	/**
	 * backupList is handed to CBBackupUrl unchanged; nothing here checks it for null or empty.
	 */
	private String getRestoreUrl(List<DataType> backupList)
	{
		String url = null;
		String token = CBZteAccountStatus.getInstance().getToken();
		if (token == null)
		{
			throw new IllegalArgumentException("token is null");
		}

		url = CBBackupUrl.getInstance().getRestoreUrlToken(mContext, token,
				CommonFunctions.getSoftVersion(), backupList);

		return url;
	}

	/**
	 * Lists the stored history entries for one backtype; the entries can then be fetched with
	 * sendRestoreHistoryDataRequest or removed with sendDelHistoryDataRequest.
	 */
	public HttpResult sendGetHistoryDataListRequest(int backtype)
			throws CBRestoreNoDataException, CBHttpUnauthorizedException,
			CBHttpServerIsBusyException, CBTransModuleException,
			CancelException
	{
		String url = getHistoryDataListUrl(backtype);

		HttpUtils.HttpUtilsParameter httpParameter = new HttpUtils.HttpUtilsParameter(
				            url, null, 0, 2, false,null,0);

		HttpResult httpResult = null;

		try
		{
			httpResult = mHttpUtils.httpConnection(httpParameter);
		}
		catch (IOException e)
		{
			throw new CBTransModuleException("HttpUtils err, " + e.getLocalizedMessage());
		}
		return processSvrRestoreResponse(httpResult);
	}

	private String getHistoryDataListUrl(int backuptype)
	{
		
		if (CBZteAccountStatus.getInstance().getToken()== null)
		{
			throw new IllegalArgumentException("token is null");
		}
		
		return CBBackupUrl.getInstance().getHistoryDataListUrlToken(mContext, 
				CBZteAccountStatus.getInstance().getToken(),
				CommonFunctions.getSoftVersion(),backuptype);
	}
	
	/**
	 * Checks run in the order 204, 401, 511, then anything not 200, so each code maps to one
	 * exception: 204 to CBRestoreNoDataException, 401 to CBHttpUnauthorizedException, 511 to
	 * CBHttpServerIsBusyException, and e.g. 404 to CBTransModuleException. Only a 200 result
	 * reaches the caller.
	 */
	private HttpResult processSvrRestoreResponse(HttpResult httpResult)
			throws CBRestoreNoDataException, CBHttpUnauthorizedException,
			CBHttpServerIsBusyException, CBTransModuleException {
		if (HttpURLConnection.HTTP_NO_CONTENT == httpResult.getStatusCode()) {
			throw new CBRestoreNoDataException("No user data!");
		}
		
		if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResult.getStatusCode())
		{
			throw new CBHttpUnauthorizedException("unauthorized!");
		}
		
        if (511 == httpResult.getStatusCode())
        {
        	throw new CBHttpServerIsBusyException("Servier is busy");
        }
        
		if (HttpURLConnection.HTTP_OK != httpResult.getStatusCode())
		{
			throw new CBTransModuleException("HttpUtils err, status code=" + httpResult.getStatusCode());
		}

		return httpResult;
	}
	
	/**
	 * Uses a fresh HttpsUrlConnectionUtils instead of the shared HttpUtils, so cancel() does not
	 * reach it. It never throws: any exception becomes an HttpResult with only its status code
	 * set.
	 */
	public HttpResult sendAuthRequest(CBUser user, String url)
	{
		HttpResult result;
		try
		{
			String finalUrl = getAuthUrl(user, url);
			HttpsUrlConnectionUtils httpsUrlConnectionUtils = new HttpsUrlConnectionUtils();
			result = httpsUrlConnectionUtils.sendRequest(finalUrl);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = new HttpResult();
			// Matched on the exception text: one whose text contains "Received authentication
			// challenge is null" is reported as 401, and anything else, such as an unknown host,
			// as 500.
			if (e.toString().contains("Received authentication challenge is null"))
				result.setStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
			else
				result.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
		}

		return result;
	}

	/**
	 * Throwing counterpart of sendAuthRequest that runs on the shared HttpUtils, so cancel()
	 * targets it and failures arrive as exceptions instead of status codes.
	 */
	public HttpResult sendAuthRequestEx(CBUser user, String url)
									throws CancelException,
									CBTransModuleException,
									CBHttpUnauthorizedException
	{
		String finalUrl = getAuthUrl(user, url);
		HttpUtils.HttpUtilsParameter httpParameter = new HttpUtils.HttpUtilsParameter(
				finalUrl, null, 0, 2, false,null,0);

		HttpResult httpResult = null;

		try
		{
			httpResult = mHttpUtils.httpConnection(httpParameter);
		}
		catch (IOException e)
		{
			throw new CBTransModuleException("HttpUtils err, " + e.getLocalizedMessage());
		}
		return processAuthResponse(httpResult);
	}

	/**
	 * Checks only 401 and non-200, so a 204 or 511 here falls into the generic
	 * CBTransModuleException.
	 */
	private HttpResult processAuthResponse(HttpResult httpResult)
			throws CBHttpUnauthorizedException, CBTransModuleException
	{
		if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResult.getStatusCode())
		{
			throw new CBHttpUnauthorizedException("unauthorized!");
		}

		if (HttpURLConnection.HTTP_OK != httpResult.getStatusCode())
		{
			throw new CBTransModuleException("HttpUtils err, status code=" + httpResult.getStatusCode());
		}

		return httpResult;
	}

	/**
	 * Appends the user's auth string with no separator, so url must already end where that string
	 * should start.
	 */
	private String getAuthUrl(CBUser user, String url)
	{
		return url + user.getAuthString();
	}

	/**
	 * Forwards to the shared HttpUtils; sendAuthRequest uses its own helper and is unaffected.
	 */
	public void cancel()
	{
		if(mHttpUtils != null)
			mHttpUtils.cancel();
	}
}
