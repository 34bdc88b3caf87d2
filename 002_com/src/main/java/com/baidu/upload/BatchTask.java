/*
 * Moves or renames pairs in one batch request; the constructor's move is the default for
 * single-argument batches.
 */
package com.baidu.upload;

import java.util.List;

/**
 * Moves or renames source/target pairs.
 */
class BatchTask extends BatchOperationBase {
	BatchTask() {
		super("move");
	}

	public OperationResult moveFiles(List<FileItem> items) {
		return executeBatch("move", items);
	}

	public OperationResult renameFiles(List<FileItem> items) {
		return executeBatch("rename", items);
	}
}
