package com.baidu.upload;

/**
 * Status of a quota call, with the space the app may use and has used.
 */
public class AuthResult {
	public CancelResult result = new CancelResult();
	public long quota = 0;
	public long used = 0;
}
