package com.baidu.upload;

/**
 * Status of a call that answers with one file's meta data.
 */
public class FileResponse {
	public CancelResult status = new CancelResult();
	public FileInfo info = new FileInfo();
}
