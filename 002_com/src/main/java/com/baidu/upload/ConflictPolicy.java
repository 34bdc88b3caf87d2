package com.baidu.upload;

/**
 * 遇到文件同名时的策略
 */
public enum ConflictPolicy {
	/**
	 * Code switching on this enum must handle all three values.
	 */
	overWrite,		// 直接覆盖
	rename,			// 自动rename
	other
}
