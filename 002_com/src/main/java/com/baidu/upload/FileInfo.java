package com.baidu.upload;

/**
 * One entry on the cloud disk as the PCS REST service describes it.
 */
public class FileInfo {
	public String path = null;
	public long size = 0;
	public long cTime = 0;
	public long mTime = 0;
	public boolean isDir = false;
	/** The md5s of the file's blocks as the JSON list text ["...",...]. */
	public String blockList = null;
}
