/*
 * Hands out loggers cached by name in a shared map, creating each one on first request with the
 * current log type and a tag. Every method that touches the map is synchronized.
 */
package com.baidu.xcloud.common.log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class LoggerFactory {
	public static final String TAG="xcloud";
	public static final int LOGTYPE_CONSOLE=0;
	private LoggerFactory(){}
	
	private static Map<String, ILogger> loggerMap=null;
	static {
		loggerMap=new HashMap<String, ILogger>();
	}
	private static int logtype=LOGTYPE_CONSOLE;
	public static boolean loggable = true;
	public static int getLogType() {
		return logtype;
	}
	/**
	 * Clearing the cache makes later lookups build loggers of the new type, while loggers already
	 * handed out keep working.
	 */
	public static synchronized void setLogType(int type) {
		logtype = type;
		loggerMap.clear();
	}

	public static synchronized ILogger getLogger(String name) {
		ILogger slogger = loggerMap.get(name);
		if (slogger == null) {
			slogger = getExecuteLogger(logtype, TAG, name);
			loggerMap.put(name, slogger);
		}
		return slogger;
	}
	/**
	 * The cache key is the name alone, so if a logger for that name exists it is returned with its
	 * original tag and the tag given here is ignored.
	 */
	public static synchronized ILogger getLogger(String tag, String name) {
		ILogger slogger = loggerMap.get(name);
		if(slogger==null) {
			slogger = getExecuteLogger(logtype, tag, name);
			loggerMap.put(name, slogger);
		}
		return slogger;
	}
	public static synchronized void destory() {
		Collection<ILogger> loggers=loggerMap.values();
		for(ILogger iLogger: loggers) {
			iLogger.destory();
		}
		loggerMap.clear();
	}
	private static ILogger getExecuteLogger(int type, String tag, String name) {
		ILogger logger=null;
		switch(type) {
		case LOGTYPE_CONSOLE:
			logger= new ConsoleLogger(tag, name);
			break;
		default:
			logger= new ConsoleLogger(tag, name);
			break;
		}
		return logger;
	}
}
