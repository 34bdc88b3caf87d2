/*
 * Runs the remote "copy" operation: the method name goes to BatchOperationBase, and single pairs
 * or FileItem lists pass to its executePair and executeBatch.
 */
package com.baidu.upload;

import java.util.List;

/**
 * <div class="baiduapi-javadoc-desc">
 * 文件复制操作类</div>
 */
class CopyTask extends BatchOperationBase {
	private final static String METHOD_COPY = "copy";

	CopyTask() {
		super(METHOD_COPY);
	}

	protected OperationResult copyPair(String srcPath, String dstPath) {
		return super.executePair(srcPath, dstPath);
	}

	protected OperationResult copyFiles(List<FileItem> fileItemList) {
		return super.executeBatch(fileItemList);
	}

}
