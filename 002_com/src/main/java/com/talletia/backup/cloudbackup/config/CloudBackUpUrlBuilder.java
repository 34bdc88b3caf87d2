/*
 * Builds the request URLs for the backup server's commands. buildMethodUrl maps a command code to
 * a path and prefixes it with the default backup URL from ApplicationConfig. Private helpers then
 * produce a query string in one of two shapes, ?Token=...&Ver=... or ?User=...&Pwd=...&Ver=...,
 * optionally followed by Size or by a comma-separated Type list. Public builders combine a base
 * URL with such a query, either through these helpers, through String.format patterns, or by plain
 * concatenation. Only the values written after Token=, User= and Pwd= go through URL encoding;
 * versions, folder names and type codes are appended as given.
 */
package com.talletia.backup.cloudbackup.config;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.CBCommonDefInterface;
import com.talletia.backup.cloudbackup.CloudConstants;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class CloudBackUpUrlBuilder {
    private static final String LOG_TAG = "CloudBackUpUrl";
    
    /**
     * Each path is appended directly to the configured base URL, so the base decides whether a
     * slash separates them.
     */
    private static final String BACKUP_PATH = "BackupServer/Backup";
    private static final String RESTORE_PATH = "BackupServer/Restore";
    private static final String RESTORE_LIST_PATH = "BackupServer/RestoreList";
    private static final String LAST_BACKUP_INFO_PATH = "BackupServer/GetLastBackupInfo";
    private static final String BACKUP_INFO_LIST_PATH = "BackupServer/GetBackupInfoList";
    private static final String RESTORE_HISTORY_PATH = "BackupServer/RestoreHistoryDataByType";
    private static final String DELETE_HISTORY_PATH = "BackupServer/DeleteHistoryDataByType";
    
	/**
	 * Each name already ends in '=', so builders append the value right after it and add the '?'
	 * or '&' separator themselves.
	 */
	private static final String TOKEN_PARAM = "Token=";
	private static final String USER_PARAM = "User=";
	private static final String PWD_PARAM = "Pwd=";
	private static final String VER_PARAM = "Ver=";
	private static final String SIZE_PARAM = "Size=";
	private static final String TYPE_PARAM = "Type=";
    
    /**
     * This single shared builder keeps no per-call state; every method works only from its
     * arguments and the configured base URL.
     */
    private static CloudBackUpUrlBuilder INSTANCE = new CloudBackUpUrlBuilder();
    
    public static CloudBackUpUrlBuilder getInstance() {
        return INSTANCE;
    }
    /**
     * build the server url of a command:
     * BACKUP = 1, RESTORE = 2, RESTORELIST = 3, GETLASTBACKUPINFO = 4,
     * GETBACKUPINFOLIST = 5, RESTOREHISTORY = 6, DELETEHISTORY = 7;
     * returns null for any other value
     */
	private String buildMethodUrl(Context context, int method) {
		// Example: CB_METHOD_BACKUP_URL with a base ending in a slash yields that base followed by
		// BackupServer/Backup. An unknown code returns null before the base URL is read.
		String url = null;
		String postfix = null;
		Log.v(LOG_TAG, "method=" + method);
		switch (method) {
		case CBCommonDefInterface.CB_METHOD_BACKUP_URL: // backup
			postfix = BACKUP_PATH;
			break;
		case CBCommonDefInterface.CB_METHOD_RESTORE_URL: // restore
			postfix = RESTORE_PATH;
			break;
		case CBCommonDefInterface.CB_METHOD_GETRESTORELIST: // restore list
			postfix = RESTORE_LIST_PATH;
			break;
		case CBCommonDefInterface.CB_METHOD_GETLASTBACKUPINFO: // last backup info
			postfix = LAST_BACKUP_INFO_PATH;
			break;
		case CBCommonDefInterface.CB_METHOD_GET_HISTORY_DATA_LIST: // backup info list
			postfix = BACKUP_INFO_LIST_PATH;
            break;            
        case CBCommonDefInterface.CB_METHOD_RESTORE_HISTORY_DATA: // restore history
            postfix = RESTORE_HISTORY_PATH;
            break; 
        case CBCommonDefInterface.CB_METHOD_DEL_HISTORY_DATA: // delete history
            postfix = DELETE_HISTORY_PATH;
            break;             
		default:
			Log.v(LOG_TAG, "wrong method");
			return null;
		}
		
		// String concatenation never yields null, so for any of the seven known codes the result
		// is non-null; only the default branch returns null.
		url = ApplicationConfig.getInstance().getDefaultBackupURL() + postfix;
		Log.v(LOG_TAG, "url=" + url);
		
		return url;
	}
    
    private String encodeParam(String content) {
    	// URLEncoder with UTF-8 turns spaces into '+' and reserved characters into percent
    	// escapes; for example, "a b@c" becomes "a+b%40c". If UTF-8 were rejected, the raw content
    	// would be returned. Callers check for null first because encode does not accept null.
    	String encodeVal = content;
    	try {
			encodeVal = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	Log.v(LOG_TAG, "param encoded");
    	
		return encodeVal;
    }
    /**
     * buildTokenVersionParams encode token and version parameters into the url
     * 
     * @param user
     * @param version
     * @return
     */	
	private String buildTokenVersionParams(String user, String version) {
		// Example: user "a b" and version "12" give "?Token=a+b&Ver=12". Only the first value is
		// encoded, and a null version appends the text "null".
		StringBuffer params = new StringBuffer();

		params.append("?").append(TOKEN_PARAM).append(encodeParam(user))
				.append("&").append(VER_PARAM).append(version);
		return params.toString();
	}    
	
    /**
     * encode token, version and size parameters into the url
     * 
     * @param user
     * @param version
     * @param size
     * @return
     */
    private String buildTokenVersionSizeParams(String user, String version,
			long size) {
    	// Returns null rather than a partial query when user or version is null.
    	String params = null;
		if (user != null && version != null) {
			// 1.buildTokenVersionParams.
			params = buildTokenVersionParams(user, version);
			// 2.append size parameter.
			StringBuffer paramsForSize = new StringBuffer();
			paramsForSize.append(params);
			// Size is added only when positive, so a size of 0 or below omits the parameter, while
			// 2048 adds "&Size=2048".
			if (size > 0) {
				paramsForSize.append("&");
				paramsForSize.append(SIZE_PARAM);
				paramsForSize.append(String.valueOf(size));
            }
            // 3.do return operation.
            params = paramsForSize.toString();
            Log.v(LOG_TAG, "params=" + params);
        }
        return params;
    }
    
    /**
     * encode user, pwd and version parameters into the url
     * 
     * @param user
     * @param pwd
     * @param version
     * @return
     */
    private String buildCredentialParams(String user, String pwd, String version) {
        StringBuffer params = new StringBuffer();
        
        // Example: user "u", pwd "p w" and version "3" give "?User=u&Pwd=p+w&Ver=3"; the version
        // is appended without encoding.
        params.append("?")
        .append(USER_PARAM).append(encodeParam(user)).append("&")
        .append(PWD_PARAM).append(encodeParam(pwd)).append("&")
        .append(VER_PARAM).append(version);
        
        return params.toString();
    }
  
    
    /**
     * encode user, pwd, version and size parameters into the url
     * 
     * @param user
     * @param pwd
     * @param version
     * @param size
     * @return
     */
    private String buildCredentialSizeParams(String user, String pwd,
            String version, long size) {
        String params = null;
        
        Log.v(LOG_TAG, "user=" + user + ",ver=" + version);
        
        // All three values must be non-null or null is returned; the size follows the same
        // positive-only rule as the token form.
        if (user != null && pwd != null && version != null) {
            // 1.buildCredentialParams.
            params = buildCredentialParams(user, pwd, version);
            // 2.append size parameter.
            StringBuffer paramsForSize = new StringBuffer();
            paramsForSize.append(params);
            if (size > 0) {
                paramsForSize.append("&");
                paramsForSize.append(SIZE_PARAM);
                paramsForSize.append(String.valueOf(size));
            }
            // 3.do return operation.
            params = paramsForSize.toString();
            Log.v(LOG_TAG, "params built, size=" + size);
        }
        return params;
    }    
    
    /**
     * encode user, pwd, version and types parameters into the url
     * @param user
     * @param pwd
     * @param version
     * @param types
     * @return
     */
    private String buildCredentialListParams(String user, String pwd,
            String version, List types) {
        String params = null;
        
        Log.v(LOG_TAG, "user=" + user + ",ver=" + version);
        
        if (user != null && pwd != null && version != null) {
            // 1.buildCredentialParams.
			params = buildCredentialParams(user, pwd, version);
			// 2.append types parameter.
			StringBuffer paramsForSize = new StringBuffer();
			paramsForSize.append(params);
			// A null types list gives null here and adds no Type parameter, which is how the
			// restore-list and last-backup-info builders get a bare credential query.
			String typesParams = buildTypeParam(types);
			if (typesParams != null) {
				paramsForSize.append("&");
				paramsForSize.append(typesParams);
            }
            // 3.do return operation.
            params = paramsForSize.toString();
            Log.v(LOG_TAG, "params built");
        }
        return params; 
    }
    
    /**
     * encode token, version and types parameters into the url
     * @param user
     * @param version
     * @param types
     * @return
     */
	private String buildTokenListParams(String user, String version, List types) {
		String params = null;
		if (user != null && version != null) {
			// 1.buildTokenVersionParams.
			params = buildTokenVersionParams(user, version);
			// 2.append types parameter.
			StringBuffer paramsForTypes = new StringBuffer();
			paramsForTypes.append(params);
			// Same rule as the credential form: Type is appended only for a non-null list.
			String typesParams = buildTypeParam(types);
			if (typesParams != null) {
				paramsForTypes.append("&");
				paramsForTypes.append(typesParams);
            }
            // 3.do return operation.
            params = paramsForTypes.toString();
            Log.v(LOG_TAG, "params:" + params);
        }
        return params; 
    }	
    

    
    /**
     * convert types from list to comma-separated string
     * @param types [the types of data,like contacts, sms and so on]
     * @return
     */
    private String buildTypeParam(List types) {
    	String typeParam = null;
    	if(types == null){
    		typeParam = null;
    	} else{
    		// Example: two types whose codes are 1 and 4 give "Type=1,4". An empty list still
    		// yields "Type=", so callers add "&Type=" with no codes. An element that is not a
    		// DataType throws ClassCastException.
    		StringBuffer typesParams = new StringBuffer();
    		typesParams.append(TYPE_PARAM);
    		int len = types.size();
    		for(int i = 0; i < len; i++){
                typesParams.append(CloudConstants.toTypeCode((DataType)types.get(i)));
    			if(i != len -1){
    				typesParams.append(",");
    			}
    		}
    		typeParam = typesParams.toString();
    		Log.v(LOG_TAG, typeParam);
    	}
    	
    	return typeParam; 
    }	
    
    /**
     * build restore list url
     * @param context
     * @param user
     * @param pwd
     * @return
     */
    public String buildRestoreListUrl(Context context, String user, String pwd){
    	String url =null;
    	
    	if (user != null && pwd != null) {
            String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_GETRESTORELIST); // restore list
            // The second argument is passed as the version, so pwd is written after Ver= as given
            // while user is encoded after Token=; no type list is added.
            String params = buildTokenListParams(user, pwd, null);
            if(baseUrl == null || params == null) {
            	throw new IllegalArgumentException("url must not be null.");
            } else{
            	url = baseUrl + params;
                Log.v(LOG_TAG, "GetLastBackupInfo.url=" + url);    	
            }
        }
    	
    	return url;
    }
    
    /**
     * build GetBackupInfoList url
     * @param context
     * @param user
     * @param pwd
     * @param resourceType [sms, contacts, etc]
     * @return
     */
    public String buildBackupInfoListUrl(Context context, String user, String pwd, int resourceType){
        // %d prints resourceType in decimal. Both credentials are encoded before substitution, and
        // as format arguments rather than pattern text, escapes such as %40 inside them are not
        // read as format specifiers.
        String url = null;
        
        if (user != null && pwd != null) {
        	// User and pwd are encoded. The base URL becomes part of the format pattern, so it
        	// must not contain "%".
        	url = String.format(buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_GET_HISTORY_DATA_LIST) + "?User=%s&Pwd=%s&Type=%d",
                    encodeParam(user), encodeParam(pwd), resourceType);// backup info list
        }
               
        return url;
    }

    public String buildRestoreHistoryUrl(Context context, String user, String pwd, int resourceType, String backUpDate){
        String url = null;
        
        if (user != null && pwd != null) {
            // backUpDate is inserted as FolderName without encoding, so characters such as '&' or
            // spaces in it pass through unchanged. The same base-as-pattern rule as in
            // buildBackupInfoListUrl applies.
            url = String.format(buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_RESTORE_HISTORY_DATA) + "?User=%s&Pwd=%s&Type=%d&FolderName=%s",
                    encodeParam(user), encodeParam(pwd), resourceType, backUpDate);// restore history
            
        }
               
        return url;
    }

    public String buildDeleteHistoryUrl(Context context, String user, String pwd, int resourceType, List list){
        String url = null;
        
        if (user != null && pwd != null) {
            StringBuilder builder = new StringBuilder();
            
            String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_DEL_HISTORY_DATA);
            
            // Folder names are joined with '-': ["a","b"] becomes "a-b-", and the trailing dash is
            // cut to give "a-b". An empty list makes the substring end -1 and throws
            // StringIndexOutOfBoundsException, and a null list throws NullPointerException. Each
            // element must be a String.
            for(Object name:list){
            	builder.append((String)name).append("-");
            }
            
            String tmpStr = builder.substring(0, builder.length()-1).toString();
            
            // The joined names go into FolderName without encoding.
            url = String.format(baseUrl + "?User=%s&Pwd=%s&Type=%d&FolderName=%s",
                    encodeParam(user), encodeParam(pwd), resourceType, tmpStr);// delete history
            
        }
               
        return url;    	
    }
    
    /**
     * build BACKUP request url
     * 
     * @param context
     * @param user
     * @param pwd
     * @param size
     * @return
     */
    public String buildBackupUrl(Context context, String user, String pwd,
    		long size) {
        String url = null;
        
        if (user != null && pwd != null) {
            String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_BACKUP_URL); // backup
            // pwd is passed as the version, giving ?Token=<encoded user>&Ver=<pwd>, plus Size only
            // when size is positive.
            String params = buildTokenVersionSizeParams(user, pwd, size);
            if(baseUrl == null || params == null) {
            	throw new IllegalArgumentException("url must not be null.");
            } else{
            	url = baseUrl + params;
                Log.v(LOG_TAG, "url=" + url);    	
            }
        }
               
        return url;
    }
    
    /**
     * build restore list request url
     * @param context
     * @param user
     * @param pwd
     * @param version
     * @return
     */
    public String buildRestoreListWithVerUrl(Context context, String user, String pwd,
            String version) {
        String url = null;
        
        if (user != null && pwd != null && version != null) {
            String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_GETRESTORELIST); // restore list
            // Credential form with no type list: the query is ?User=...&Pwd=...&Ver=... only.
            String params = buildCredentialListParams(user, pwd, version, null);
            if(baseUrl == null || params == null) {
            	throw new IllegalArgumentException("url must not be null.");
            } else{
            	url = baseUrl + params;
                Log.v(LOG_TAG, "GetLastBackupInfo.url=" + baseUrl);    	
            }
        }
               
        return url;
    }

    /**
     * build BACKUP request url
     * 
     * @param context
     * @param user
     * @param pwd
     * @param version
     * @param size
     * @return
     */
    public String buildBackupWithSizeUrl(Context context, String user, String pwd,
            String version, long size) {
        String url = null;
        
        if (user != null && pwd != null && version != null) {
            String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_BACKUP_URL); // backup
            // Credential form plus Size when size > 0; user, pwd and version must all be non-null,
            // otherwise the outer check returns null.
            String params = buildCredentialSizeParams(user, pwd, version, size);
            if(baseUrl == null || params == null) {
                throw new IllegalArgumentException("url must not be null.");
            } else{
                url = baseUrl + params;
                Log.v(LOG_TAG, "url=" + baseUrl);       
            }
        }
               
        return url;
    }    
    
    
    /**
     * build RESTORE request url
     * 
     * @param context
     * @param user
     * @param pwd
     * @param version
     * @param types
     * @return url
     */
    public String buildRestoreUrl(Context context, String user, String pwd,
            String version, List types) {
        String url = null;
        
        if (user != null && pwd != null && version != null) {
            String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_RESTORE_URL); // restore
            // Types add a comma-separated Type parameter after the credentials; a null list leaves
            // it out.
            String params = buildCredentialListParams(user, pwd, version, types);
            if(baseUrl == null || params == null) {
            	throw new IllegalArgumentException("url must not be null.");
            } else{
            	url = baseUrl + params;
                Log.v(LOG_TAG, "restore.url=" + baseUrl);    	
            }
        }
               
        return url;
    }
    
    public String buildRestoreByListUrl(Context context, String user, String pwd,
            List types) {
        String url = null;
        
        if (user != null && pwd != null) {
            String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_RESTORE_URL); // restore
            // Token form in which pwd becomes Ver, followed by the type codes when the list is
            // non-null.
            String params = buildTokenListParams(user, pwd, types);
            if(baseUrl == null || params == null) {
            	throw new IllegalArgumentException("url must not be null.");
            } else{
            	url = baseUrl + params;
                Log.v(LOG_TAG, "restore.url=" + url);    	
            }
        }
               
        return url;
    }
    
    /**
     * build GetLastBackupInfo url function.
     * @param context
     * @param user
     * @param pwd
     * @return
     */
    public String buildLastBackupInfoUrl(Context context, String user, String pwd) {
        String url =null;
        
        if (user != null && pwd != null) {
            String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_GETLASTBACKUPINFO); // last backup info
            // Same query as the restore-list builder, ?Token=<encoded user>&Ver=<pwd>, on the
            // last-backup-info path.
            String params = buildTokenListParams(user, pwd, null);
            if(baseUrl == null || params == null) {
            	throw new IllegalArgumentException("url must not be null.");
            } else{
            	url = baseUrl + params;
                Log.v(LOG_TAG, "GetLastBackupInfo.url=" + url);    	
            }
        }
        
        return url;
    }
    
    public String buildBackupInfoListUrlConcat(Context context, String user, String pwd, int resourceType){
        String url =null;
        
        if (user != null && pwd != null) {
        	String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_GET_HISTORY_DATA_LIST); // backup info list
            String tokenVer = buildTokenVersionParams(user, pwd);
            // Unlike the format variant, this uses the Token form, so pwd lands after Ver= instead
            // of Pwd=; resourceType 5 adds "&Type=5".
            url = baseUrl + tokenVer + "&Type=" + String.valueOf(resourceType);
        }
               
        return url;
    }
    
    public String buildRestoreHistoryUrlConcat(Context context, String user, String pwd,
    		int resourceType, String backUpDate){
        String url = null;
        
        if (user != null && pwd != null) {
        	String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_RESTORE_HISTORY_DATA); // restore history
            String tokenVer = buildTokenVersionParams(user, pwd);
            // backUpDate is appended after FolderName= exactly as given.
            url = baseUrl + tokenVer + "&Type=" + String.valueOf(resourceType) + "&FolderName=" + backUpDate;
        }
               
        return url;    	
    }

    public String buildDeleteHistoryUrlConcat(Context context, String user, String pwd, int resourceType, List list){
        String url = null;
        
        if (user != null && pwd != null) {
            StringBuilder builder = new StringBuilder();
            
        	String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_DEL_HISTORY_DATA); // delete history
            
            // Same '-' joining and empty-list behaviour as buildDeleteHistoryUrl.
            for(Object name:list){
            	builder.append((String)name).append("-");
            }
            
            String tmpStr = builder.substring(0, builder.length()-1).toString();
            
        	String tokenVer = buildTokenVersionParams(user, pwd);
        	url = baseUrl + tokenVer + "&Type=" + String.valueOf(resourceType) + "&FolderName=" + tmpStr;
        }
               
        return url;    	
    }

    /**
     * build GetLastBackupInfo url function with version.
     * @param context
     * @param user
     * @param pwd
     * @param version
     * @return
     */
    public String buildLastBackupInfoUrlWithVer(Context context, String user, String pwd, String version) {
        String url =null;
        
        if (user != null && pwd != null && version != null) {
            String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_GETLASTBACKUPINFO); // last backup info
            // Credential form without types on the last-backup-info path; throws
            // IllegalArgumentException when the base URL or the query comes back null.
            String params = buildCredentialListParams(user, pwd, version, null);
            if(baseUrl == null || params == null) {
            	throw new IllegalArgumentException("url must not be null.");
            } else{
            	url = baseUrl + params;
                Log.v(LOG_TAG, "GetLastBackupInfo.url=" + url);    	
            }
        }
        
        return url;
    }   
    
    /**
     * build restore list url
     * @param context
     * @param user
     * @param pwd
     * @return
     */
    public String buildRestoreListPrefixUrl(Context context, String user, String pwd){
    	String url = null;
    	
    	if (user != null && pwd != null) {
			String baseUrl = buildMethodUrl(context, CBCommonDefInterface.CB_METHOD_GETRESTORELIST); // restore list
			String tokenVer = buildTokenVersionParams(user, pwd);
			// Used by BackupItemParser with a token and the app version code, which yields
			// ?Token=<encoded token>&Ver=<version code>; unlike most builders here, it has no
			// IllegalArgumentException path.
			url = baseUrl + tokenVer;
		}
    	
    	return url;
    }
    
}
