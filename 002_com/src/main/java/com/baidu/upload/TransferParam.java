/*
 * Pairs a CancelResult with a transfer path, null until set.
 */
package com.baidu.upload;

/**
 * 上传、下载任务参数
 */
public class TransferParam {
	public CancelResult header = new CancelResult();
	public String path = null;
}
