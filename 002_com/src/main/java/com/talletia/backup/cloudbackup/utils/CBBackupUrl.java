/*
 * Builds the request URLs of the cloud backup server. Each public getter asks getServerURL for a
 * path chosen by a CBCommonDefInterface method code and prefixed with the base URL from
 * ApplicationConfig. It then appends a query string authenticated either by User and Pwd or by
 * Token, plus Ver and, as needed, Size, a Type list, a numeric Type or FolderName. A getter
 * returns null when a credential or version argument it checks is null. The class keeps no mutable
 * state, and callers share the one instance from getInstance.
 */
package com.talletia.backup.cloudbackup.utils;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.CBCommonDefInterface;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class CBBackupUrl
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static CBBackupUrl mBackupUrl = new CBBackupUrl();

	private static final String TAG = "CloudBackUpUrl";

	// 请求URL
	private static final String URL_RESTORE_HISTORY_DATA = "BackupServer/RestoreHistoryDataByType";

	private static final String URL_DEL_HISTORY_DATA = "BackupServer/DeleteHistoryDataByType";

	private static final String URL_GET_HISTORY_DATA_LIST = "BackupServer/GetBackupInfoList";

	// 备份备份请求
	private static final String URL_BACKUP = "BackupServer/Backup";

	// 备份恢复请求
	private static final String URL_RESTOR = "BackupServer/Restore";

	// 获取最后一次备份性质
	private static final String URL_GETIME = "BackupServer/GetLastBackupInfo";

	// 获取可恢复的数据列表请求
	private static final String URL_GELIST = "BackupServer/RestoreList";

	// 地址路径相关
	// 用户标识名
	private static final String USER = "User=";

	// 用户标识密码
	private static final String PWD = "Pwd=";
	
	// 用户token
	private static final String TOKEN = "Token=";

	// 备份类型参数名
	private static final String TYPE = "Type=";

	// 备份版本参数名
	private static final String VER = "Ver=";

	// 备份大小参数名
	private static final String SIZE = "Size=";

	public static CBBackupUrl getInstance()
	{
		return mBackupUrl;
	}

	/**
	 * Example: user "a b", pwd "p", ver "2" and size 100 give base +
	 * "BackupServer/Backup?User=a+b&Pwd=p&Ver=2&Size=100"; a null user, pwd or ver gives null
	 * rather than an exception.
	 */
	public String getBackupUrl(Context context, String user, String pwd,
			String ver, long size)
	{
		String url = null;
		if (user != null && pwd != null && ver != null)
		{

			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_BACKUP_URL);
			String params = getBackupParams(user, pwd, ver, size);
			if (url == null || params == null)
			{
				throw new IllegalArgumentException("url must not be null.");
			}
			Log.v(TAG, "url=" + url);
			url = url + params;
		}

		return url;
	}
	
	/**
	 * Same shape as getBackupUrl, but authenticated by token: token "t", ver "2" and size 100 give
	 * "...Backup?Token=t&Ver=2&Size=100".
	 */
	public String getBackupUrlToken(Context context,
			String token, String ver, long size)
	{
		String url = null;
		if (token != null && ver != null)
		{
			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_BACKUP_URL);
			String params = getBackupParamsToken(token, ver, size);
			if (url == null || params == null)
			{
				throw new IllegalArgumentException("url must not be null.");
			}
			Log.v(TAG, "url=" + url);
			url = url + params;
		}

		return url;
	}

	/**
	 * 根据请求方法编号拼出服务器地址，编号无效时返回null
	 */
	private String getServerURL(Context context, int method)
	{
		// Each method code maps to one relative path; an unknown code is logged and returns null,
		// which the getters that check for null turn into IllegalArgumentException.
		String url = null;
		Log.v(TAG, "method=" + method);
		switch (method)
		{
		case CBCommonDefInterface.CB_METHOD_BACKUP_URL:
			url = URL_BACKUP;
			break;

		case CBCommonDefInterface.CB_METHOD_RESTORE_URL:
			url = URL_RESTOR;
			break;

		case CBCommonDefInterface.CB_METHOD_GETRESTORELIST:
			url = URL_GELIST;
			break;

		case CBCommonDefInterface.CB_METHOD_GETLASTBACKUPINFO:
			url = URL_GETIME;
			break;
			
		case CBCommonDefInterface.CB_METHOD_GET_HISTORY_DATA_LIST:
			url = URL_GET_HISTORY_DATA_LIST;
			break;
			
		case CBCommonDefInterface.CB_METHOD_RESTORE_HISTORY_DATA:
			url = URL_RESTORE_HISTORY_DATA;
			break;
			
		case CBCommonDefInterface.CB_METHOD_DEL_HISTORY_DATA:
			url = URL_DEL_HISTORY_DATA;
			break;

		default:
			Log.v(TAG, "wrong method");
			return null;
		}
		// The base is read from ApplicationConfig on every call and the path is appended directly,
		// so any separator between them has to be part of the configured base.
		final String serverUrl = ApplicationConfig.getInstance().getDefaultBackupURL()+url;
		Log.v(TAG, "url="+serverUrl);
		return serverUrl;
	}

	/**
	 * 获取上传文件的路径参数内容
	 * 
	 * @param user
	 *            云端标识名
	 * @param pwd
	 *            标识密码
	 * @param ver
	 *            上传文件的版本
	 * @return 文件路径相关的参数内容
	 */
	private String getBackupParams(String user, String pwd, String ver,
			long size)
	{
		// Size is appended only when positive, so a size of 0 or below yields just the User, Pwd
		// and Ver part.
		String params;
		Log.v(TAG, "user=" + user + ",ver=" + ver);
		params = null;
		if (user != null && pwd != null && ver != null)
		{
			String basicParams = encodeCommonParams(user, pwd, ver);
			StringBuffer sb = new StringBuffer();
			sb.append(basicParams);
			// size
			if (size > 0)
			{
				sb.append("&");
				sb.append(SIZE);
				sb.append(String.valueOf(size));
			}

			params = sb.toString();
			Log.v(TAG, "size=" + size);
		}
		return params;
	}
	
	private String getBackupParamsToken(String token, String ver, long size)
	{
		String params;
		if (token != null && ver != null)
		{
			String basicParams = encodeCommonParamsToken(token, ver);
			StringBuffer sb = new StringBuffer();
			sb.append(basicParams);
			// size
			if (size > 0)
			{
				sb.append("&");
				sb.append(SIZE);
				sb.append(String.valueOf(size));
			}

			params = sb.toString();
			Log.v(TAG, "ver=" + ver + ",size=" + size);
		}
		else
		{
			params = null;
		}
		return params;
	}

	/**
	 * The result starts with "?" so it can follow the path directly; user and pwd are URL-encoded
	 * while ver is appended as given, so a user "a&b" becomes "a%26b" and cannot split the query.
	 */
	private String encodeCommonParams(String user, String pwd, String ver)
	{
		StringBuffer sbBasic = new StringBuffer();
		sbBasic.append("?");
		sbBasic.append(USER);
		sbBasic.append(encodeToURLCodec(user));
		sbBasic.append("&");
		sbBasic.append(PWD);
		sbBasic.append(encodeToURLCodec(pwd));
		sbBasic.append("&");
		sbBasic.append(VER);
		sbBasic.append(ver);

		return sbBasic.toString();
	}
	
	/**
	 * Token counterpart of encodeCommonParams; only the token is encoded, and ver goes in as
	 * given.
	 */
	private String encodeCommonParamsToken(String token, String ver)
	{
		StringBuffer sbBasic = new StringBuffer();
		sbBasic.append("?");
		sbBasic.append(TOKEN);
		sbBasic.append(encodeToURLCodec(token));
		sbBasic.append("&");
		sbBasic.append(VER);
		sbBasic.append(ver);

		return sbBasic.toString();
	}

	/**
	 * 对信息进行编码
	 * 
	 * @param content
	 *            待编码的数据
	 * @return 编码后的数据
	 */
	private String encodeToURLCodec(String content)
	{
		// If the charset were unsupported the raw text would be returned; UTF-8 is required on
		// every Java platform, so the encoded form is what callers get.
		String encodeVal = content;
		try
		{
			// Form encoding turns spaces into "+" and reserved characters into %XX; content must
			// not be null, which each caller checks before calling.
			encodeVal = URLEncoder.encode(content, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return encodeVal;
	}

	/**
	 * 获取数据恢复相关的URL
	 * 
	 * @param context
	 * @param user
	 *            标记名（帐号）
	 * @param pwd
	 *            标记密码
	 * @param ver
	 *            客户端版本号
	 * @return 返回数据恢复列表相关的URL
	 */
	public String getBackupDataItemListUrl(Context context, String user,
			String pwd, String ver)
	{
		// Uses the RestoreList path with restore parameters but a null list, so no Type parameter
		// is added and the query holds only credentials and version.
		String url = null;

		if (user != null && pwd != null && ver != null)
		{
			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_GETRESTORELIST);
			String params = getRestoreParams(user, pwd, ver, null);
			if (url == null || params == null)
			{
				throw new IllegalArgumentException("url must not be null.");
			}
			Log.v(TAG, "GetLastBackupInfo.url=" + url);
			url = url + params;
		}
		return url;
	}

	/**
	 * 获取数据恢复相关的URL(token验证方式)
	 * 
	 * @param context
	 * @param token
	 *            用户登录凭证
	 * @param ver
	 *            客户端版本号
	 * @return 返回数据恢复列表相关的URL
	 */
	public String getBackupDataItemListUrlToken(Context context,
			String token, String ver)
	{
		// Token variant of the restore-list URL; a null token or ver gives null.
		String url = null;

		if (token != null && ver != null)
		{
			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_GETRESTORELIST);
			String params = getRestoreParamsToken(token, ver, null);
			if (url == null || params == null)
			{
				throw new IllegalArgumentException("url must not be null.");
			}
			Log.v(TAG, "GetLastBackupInfo.url=" + url);
			url = url + params;
		}
		return url;
	}

	/**
	 * 获取最后一次备份的信息URL
	 */
	public String getGetLastBackupInfoUrl(Context context, String user,
			String pwd, String ver)
	{
		// Same shape as the restore-list URL but on the GetLastBackupInfo path, again with no Type
		// parameter.
		String url = null;
		if (user != null && pwd != null && ver != null)
		{
			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_GETLASTBACKUPINFO);
			String params = getRestoreParams(user, pwd, ver, null);
			if (url == null || params == null)
			{
				throw new IllegalArgumentException("url must not be null.");
			}
			Log.v(TAG, "GetLastBackupInfo.url=" + url);
			url = url + params;
		}

		return url;
	}
	
	/**
	 * 获取最后一次备份的信息URL（token验证方式）
	 * 
	 * @param context
	 * @param token
	 *            用户登录凭证
	 * @param ver
	 *            客户端版本号
	 * @return 最后一次备份信息URL
	 */
	public String getGetLastBackupInfoUrlToken(Context context,
			String token, String ver)
	{
		String url = null;
		if (token != null && ver != null)
		{
			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_GETLASTBACKUPINFO);
			String params = getRestoreParamsToken(token, ver, null);
			if (url == null || params == null)
			{
				throw new IllegalArgumentException("url must not be null.");
			}
			Log.v(TAG, "GetLastBackupInfo.url=" + url);
			url = url + params;
		}

		return url;
	}

	/**
	 * 获取恢复的URL
	 * 
	 * @param context
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param ver
	 *            传输文件版本号
	 * @param backupList
	 *            恢复类型列表
	 * @return url
	 */
	public String getRestoreUrl(Context context, String user, String pwd,
			String ver, List<DataType> backupList)
	{
		// The Type list from getParamType follows the credentials; a null backupList omits Type
		// entirely.
		String url = null;
		if (user != null && pwd != null && ver != null)
		{
			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_RESTORE_URL);
			String params = getRestoreParams(user, pwd, ver, backupList);

			if (url == null || params == null)
			{
				throw new IllegalArgumentException("url must not be null.");
			}
			Log.v(TAG, "restore.url=" + url);
			url = url + params;
		}
		return url;
	}
	
	public String getDelHistoryDataUrl(Context context 
			,String user, String pwd
			, int type, List<String> folderList){
		// Folder names are joined with "-", so ["f1", "f2"] gives "FolderName=f1-f2". folderList
		// must hold at least one entry, because the trim of the trailing dash calls substring(0,
		// length - 1), which throws on an empty list. This query carries no Ver.
		String ret = null;
		if (user != null && pwd != null) {
			StringBuilder strBuiler = new StringBuilder();
			String url = getServerURL(context, CBCommonDefInterface.CB_METHOD_DEL_HISTORY_DATA);
			for (String str : folderList){
				strBuiler.append(str).append("-");
			}
			String folderName = strBuiler.substring(0, strBuiler.length() - 1).toString();
			final String format = "User=%s&Pwd=%s&Type=%d&FolderName=%s";
			// User and pwd are encoded before String.format inserts them, and %d formats the type,
			// so type 3 gives "Type=3".
			ret = String.format(url+"?"+format,encodeToURLCodec(user),encodeToURLCodec(pwd),type,folderName);
		}
		return ret;
	}
	
	public String getDelHistoryDataUrlToken(Context context
			, String token, String ver
			, int type, List<String> folderList){
		String ret = null;
		if (token != null && ver != null) {
			StringBuilder strBuiler = new StringBuilder();
			String url = getServerURL(context, CBCommonDefInterface.CB_METHOD_DEL_HISTORY_DATA);
			for (String str : folderList){
				strBuiler.append(str).append("-");
			}
			String folderName = strBuiler.substring(0, strBuiler.length() - 1).toString();
			// Unlike the User/Pwd variant, this one includes Ver through encodeCommonParamsToken,
			// then appends Type and FolderName by concatenation.
			ret = url + encodeCommonParamsToken(token, ver) + "&Type=" + String.valueOf(type) + "&FolderName=" + folderName;
		}
		return ret;
	}
	
	public String getRestoreHistoryDataUrl(Context context 
			,String user, String pwd
			, int type, String folderName)
	{
		String url = null;
		if (user != null && pwd != null)
		{
			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_RESTORE_HISTORY_DATA);
			final String format = "User=%s&Pwd=%s&Type=%d&FolderName=%s";
			// folderName is inserted as given, and only user and pwd go through URL encoding.
			url = String.format(url+"?"+format,encodeToURLCodec(user),encodeToURLCodec(pwd),type,folderName);
		}
		return url;
	}
	
	public String getRestoreHistoryDataUrlToken(Context context
			, String token, String ver
			, int type, String folderName)
	{
		String url = null;
		if (token != null && ver != null)
		{
			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_RESTORE_HISTORY_DATA);
			// The path, then "?Token=...&Ver=...", then Type and the single folder name.
			url = url + encodeCommonParamsToken(token, ver) + "&Type=" + String.valueOf(type) + "&FolderName=" + folderName;
		}
		return url;
	}
	
	public String getHistoryDataListUrl(Context context 
			,String user, String pwd
			, int type){
		String ret = null;
		if (user != null && pwd != null)
		{
			String url = getServerURL(context, CBCommonDefInterface.CB_METHOD_GET_HISTORY_DATA_LIST);
			final String format = "User=%s&Pwd=%s&Type=%d";
			// Example: type 2 gives base +
			// "BackupServer/GetBackupInfoList?User=...&Pwd=...&Type=2"; no Ver is sent here.
			ret = String.format(url+"?"+format,encodeToURLCodec(user),encodeToURLCodec(pwd),type);
		}
		return ret;
	}
	
	public String getHistoryDataListUrlToken(Context context
			, String token, String ver
			, int type){
		String ret = null;
		if (token != null && ver != null)
		{
			String url = getServerURL(context, CBCommonDefInterface.CB_METHOD_GET_HISTORY_DATA_LIST);
			// Token variant: the same list request with Token and Ver in place of User and Pwd.
			ret = url + encodeCommonParamsToken(token, ver) + "&Type=" + String.valueOf(type);
		}
		return ret;
	}

	/**
	 * 获取恢复的URL（token验证方式）
	 * 
	 * @param context
	 * @param token
	 *            用户登录凭证
	 * @param ver
	 *            传输文件版本号
	 * @param backupList
	 *            恢复类型列表
	 * @return 恢复的URL
	 */
	public String getRestoreUrlToken(Context context, String token,
			String ver, List<DataType> backupList)
	{
		String url = null;
		if (token != null && ver != null)
		{
			url = getServerURL(context, CBCommonDefInterface.CB_METHOD_RESTORE_URL);
			String params = getRestoreParamsToken(token, ver, backupList);

			if (url == null || params == null)
			{
				throw new IllegalArgumentException("url must not be null.");
			}
			Log.v(TAG, "restore.url=" + url);
			url = url + params;
		}
		return url;
	}

	private String getRestoreParams(String user, String pwd, String ver,
			List<DataType> backupList)
	{
		String params;
		Log.v(TAG, "user=" + user + ",ver=" + ver);
		params = null;
		if (user != null && pwd != null && ver != null)
		{
			// Shared by the restore, restore-list and last-backup-info URLs; Type is appended only
			// when getParamType returns non-null, that is when a list was passed.
			String basicParams = encodeCommonParams(user, pwd, ver);

			StringBuffer sb = new StringBuffer();
			sb.append(basicParams);
			/**
			 * 将DataType类型列表转成对应的参数字段
			 */
			String dbType = getParamType(backupList);

			if (dbType != null)
			{
				sb.append("&");
				sb.append(dbType);
			}
			params = sb.toString();
			Log.v(TAG, "type:" + dbType);
		}

		return params;
	}

	private String getRestoreParamsToken(String token, String ver,
			List<DataType> backupList)
	{
		String params;
		params = null;
		if (token != null && ver != null)
		{
			String basicParams = encodeCommonParamsToken(token, ver);

			StringBuffer sb = new StringBuffer();
			sb.append(basicParams);
			/**
			 * 将DataType类型列表转成对应的参数字段
			 */
			String dbType = getParamType(backupList);

			if (dbType != null)
			{
				sb.append("&");
				sb.append(dbType);
			}
			params = sb.toString();
			Log.v(TAG, "ver:" + ver + ",type:" + dbType);
		}

		return params;
	}

	/**
	 * Example: a list of three types gives "Type=" followed by three codes from
	 * CBCommonDefInterface.getCBDbType separated by commas, with no trailing comma because the
	 * separator is skipped for the last index. A null list returns null so no Type is appended,
	 * while an empty list returns just "Type=".
	 */
	private String getParamType(List<DataType> backupList)
	{
		String type;
		if (backupList == null)
		{
			type = null;
		}
		else{
			StringBuffer sb = new StringBuffer();
			sb.append(TYPE);
			int len = backupList.size();
			for (int i = 0; i < len; i++)
			{
				sb.append(CBCommonDefInterface.getCBDbType(backupList.get(i)));
				if (i != len - 1)
				{
					sb.append(",");
				}
			}
			type = sb.toString();
			Log.v(TAG, type);
		}
		return type;
	}
}
