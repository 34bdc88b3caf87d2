/*
 * Holds one file's selection flag, local path, size, modification time and name.
 */
package com.baidu.upload;

/**
 * 上传或下载过程中文件的相关参数
 */
public class FileTransferInfo extends BaseTransferItem {
	public boolean checked = false; // 是否选中
	public String localPath = null; // 本地路径

	public long size = 0;
	public long modifiedTime = 0;

	public String fileName = null;
}
