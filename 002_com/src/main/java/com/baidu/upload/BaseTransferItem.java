package com.baidu.upload;

/**
 * Status and meta data of one remote item.
 */
public class BaseTransferItem {
	public CancelResult result = new CancelResult();
	public FileInfo info = null;
}
