package com.baidu.upload;

/**
 * Status of one PCS call: errorCode 0 is success, any other value is the server's or the
 * client's error code, with its message.
 */
public class CancelResult {
	public int errorCode = -1;
	public String message = null;
}
