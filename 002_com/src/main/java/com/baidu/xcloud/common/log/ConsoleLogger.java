/*
 * Writes log messages to the Android system log at verbose, debug, info, warning and error levels,
 * under the tag given at construction and with the message prefixed by the bracketed name. For
 * example, tag "xcloud", name "Statistic" and message "ok" log "[Statistic]ok". Every method reads
 * LoggerFactory.loggable on each call, so changing that flag silences or restores output for
 * loggers already created.
 */
package com.baidu.xcloud.common.log;

import android.util.Log;

final class ConsoleLogger implements ILogger {
	private String tag;
	private String name;
	public ConsoleLogger(String tag, String name) {
		this.tag = tag;
		this.name = name;
	}
	@Override
	public void v(String msg) {
		if (LoggerFactory.loggable) {
			Log.v(tag, "["+name+"]"+msg);
		}
	}

	@Override
	public void v(String msg, Throwable t) {
		if (LoggerFactory.loggable) {
			Log.v(tag, "["+ name + "]" + msg, t);
		}
	}

	@Override
	public void d(String msg) {
		if (LoggerFactory.loggable) {
			Log.d(tag, "["+name+"]"+msg);
		}

	}

	@Override
	public void d(String msg, Throwable t) {
		if (LoggerFactory.loggable) {
			Log.d(tag, "["+ name + "]" + msg, t);
		}
	}

	@Override
	public void i(String msg) {
		if (LoggerFactory.loggable) {
			Log.i(tag, "["+name+"]"+msg);
		}
	}

	@Override
	public void i(String msg, Throwable t) {
		if (LoggerFactory.loggable) {
			Log.i(tag, "["+ name + "]" + msg, t);
		}
	}

	@Override
	public void w(String msg) {
		if (LoggerFactory.loggable) {
			Log.w(tag, "["+name+"]"+msg);
		}
	}

	@Override
	public void w(String msg, Throwable t) {
		if (LoggerFactory.loggable) {
			Log.w(tag, "["+ name + "]" + msg, t);
		}
	}

	@Override
	public void e(String msg) {
		if (LoggerFactory.loggable) {
			Log.e(tag, "["+name+"]"+msg);
		}
	}

	@Override
	public void e(String msg, Throwable t) {
		if (LoggerFactory.loggable) {
			Log.e(tag, "["+ name + "]" + msg, t);
		}
	}
	/**
	 * Holds no resources, so there is nothing to release when the factory tears its loggers down.
	 */
	@Override
	public void destory() {
		
	}
}
