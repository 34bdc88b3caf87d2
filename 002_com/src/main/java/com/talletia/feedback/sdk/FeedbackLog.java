/*
 * Wraps android.util.Log under the tag FeedbackSDK; logException puts the message, the exception's
 * toString and its message on one error line.
 */
package com.talletia.feedback.sdk;

import android.util.Log;

public class FeedbackLog {
	private static final String TAG = "FeedbackSDK";
	public static void logInfo(String info){
		Log.i(TAG,info);
	}
	
	public static void logException(String msg,Exception e){
		Log.e(TAG, msg + ", " + e + ", " + e.getMessage());
	}
	
	public static void logError(String errMsg){
		Log.e(TAG,errMsg);
	}
}
