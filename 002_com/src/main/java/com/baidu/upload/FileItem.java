package com.baidu.upload;

/**
 * A source and target path of a copy, move or rename.
 */
public class FileItem {
	public String src = null;
	public String dst = null;
}
