package com.baidu.upload;

/**
 * Same values as TransferDirection, but the two types are not interchangeable.
 */
public enum TransferKind {
	ALL,		// 全部
	DOWNLOAD,	// 下载
	UPLOAD		// 上传
}
