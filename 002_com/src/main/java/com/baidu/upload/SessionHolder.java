package com.baidu.upload;

import android.content.Context;

/**
 * SessionHolder: hold session to identify user 
 * 
 */
public class SessionHolder {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static SessionHolder instance = null;
	
	/**
	 * The fields start as empty strings, not null.
	 */
	private String accessToken = "";
	private String username = "";
	private Context context = null;

	/**
	 * get the instance of SessionHolder
	 */
	public static SessionHolder getInstance() {
		if (instance == null) {
			instance = new SessionHolder();
		}
		return instance;
	}

	/** 
	 * set context of session 
	 * @param context the context 
	 */
	final void setContext(Context context) {
		this.context = context;
	}

	/** 
	 * set username of session 
	 * @param username user name 
	 */
	final void setUsername(String username) {
		this.username = username;
	}
    /**
     * reset session
     */
	public void reset() {
		// The next getInstance returns a new holder. Callers that still hold this object see its
		// fields cleared as well.
		instance = null;
		accessToken = "";
		username = "";
		context = null;
	}
	
    /**
     * set access token 
     */
	final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** get user name */
	public
	final String getUsername() {
		return username;
	}

	/** get access token */
	public
	final String getAccessToken() {
		return accessToken;
	}

	/** get context */
	public
	final Context getContext() {
		return context;
	}
}
