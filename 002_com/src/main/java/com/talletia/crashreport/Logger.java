/*
 * Writes formatted log lines under one fixed tag through android.util.Log; every public method
 * forwards to a single private routine with its level and an optional throwable. Messages are
 * formatted only when arguments are given, and a throwable adds its message and full stack trace
 * at the same level.
 */
package com.talletia.crashreport;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Log helper for the ZTE_Statistics tag; only levels above DEBUG are printed.
 */
public class Logger {
	
	public static final int LEVEL_VERBOSE = 2;
	public static final int LEVEL_DEBUG = 3;
	public static final int LEVEL_INFO = 4;
	public static final int LEVEL_WARN = 5;
	public static final int LEVEL_ERROR = 6;
	public static final int LEVEL_ASSERT = 7;
	
	private static final String TAG = "ZTE_Statistics";
	
	private static void log(int level, Throwable t, String msg, Object ... args) {
		// Log.DEBUG is 3, so only INFO (4) and higher get through; verbose and debug calls print
		// nothing, and a null message is dropped at any level.
		boolean isLoggable = level > Log.DEBUG;
		if (isLoggable && msg != null) {
			if (args.length > 0) {
				try {
					msg = String.format(msg, args);
				}
				catch (IllegalFormatException ex) {
					// A bad pattern, such as "%d" given a string argument, is logged raw with a
					// prefix and promoted to ERROR so it stays visible.
					msg = "Error formatting log message [level=" + level + "]: " + msg;
					level = LEVEL_ERROR;
				}
			}
			Log.println(level, TAG, msg);
			if (t != null) {
				// The throwable's message goes on its own line first when present, followed by the
				// whole stack trace.
				String traceMsg = t.getMessage();
				if (traceMsg != null) {
					Log.println(level, TAG, traceMsg);
				}
				traceMsg = Log.getStackTraceString(t);
				Log.println(level, TAG, traceMsg);
			}
		}
	}
	
	public static void verbose(String msg, Throwable t, Object ... args) {
		log(LEVEL_VERBOSE, t, msg, args);
	}
	
	public static void verbose(String msg, Object ... args) {
		log(LEVEL_VERBOSE, null, msg, args);
	}
	
	public static void debug(String msg, Throwable t, Object ... args) {
		log(LEVEL_DEBUG, t, msg, args);
	}
	
	public static void debug(String msg, Object ... args) {
		log(LEVEL_DEBUG, null, msg, args);
	}
	
	public static void info(String msg, Throwable t, Object ... args) {
		log(LEVEL_INFO, t, msg, args);
	}
	
	public static void info(String msg, Object ... args) {
		log(LEVEL_INFO, null, msg, args);
	}
	
	public static void warn(String msg, Throwable t, Object ... args) {
		log(LEVEL_WARN, t, msg, args);
	}
	
	public static void warn(String msg, Object ... args) {
		log(LEVEL_WARN, null, msg, args);
	}
	
	public static void error(String msg, Throwable t, Object ... args) {
		log(LEVEL_ERROR, t, msg, args);
	}
	
	public static void error(String msg, Object ... args) {
		log(LEVEL_ERROR, null, msg, args);
	}
	
	public static void wtf(String msg, Throwable t, Object ... args) {
		log(LEVEL_ASSERT, t, msg, args);
	}
	
	public static void wtf(String msg, Object ... args) {
		log(LEVEL_ASSERT, null, msg, args);
	}
}
