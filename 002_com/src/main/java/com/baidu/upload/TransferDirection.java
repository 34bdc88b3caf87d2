package com.baidu.upload;

/**
 * Same values as TransferKind, but the two types are not interchangeable.
 */
public enum TransferDirection {
	ALL,			// 上传和下载
	DOWNLOAD,		// 只下载
	UPLOAD			// 只上传
}
