package com.baidu.xcloud.common.log;

/**
 * Logger handed out by LoggerFactory, one per name.
 */
public interface ILogger {
	void v(String msg);

	void v(String msg, Throwable t);

	void d(String msg);

	void d(String msg, Throwable t);

	void i(String msg);

	void i(String msg, Throwable t);

	void w(String msg);

	void w(String msg, Throwable t);

	void e(String msg);

	void e(String msg, Throwable t);

	void destory();
}
