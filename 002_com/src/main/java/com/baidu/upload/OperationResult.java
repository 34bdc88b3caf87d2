package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * Status and the pairs done by a copy, move or rename.
 */
public class OperationResult {
	public CancelResult status = new CancelResult();
	public List<FileItem> list = new ArrayList<FileItem>();
}
