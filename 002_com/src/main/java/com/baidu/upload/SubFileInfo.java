package com.baidu.upload;

/**
 * One file or folder of a folder transfer, with the bytes of it already sent.
 */
public class SubFileInfo {
	public long id;
	public String path;
	public boolean isDir;
	public long size;
	public long offset;

	public SubFileInfo(long id, String path, boolean isDir, long size, long offset) {
		this.id = id;
		this.path = path;
		this.isDir = isDir;
		this.size = size;
		this.offset = offset;
	}
}
