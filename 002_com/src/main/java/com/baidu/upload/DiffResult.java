package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the change log from a cursor on.
 */
public class DiffResult {
	public CancelResult status = new CancelResult();
	public List<FileInfo> entries = new ArrayList<FileInfo>();
	public boolean hasMore = false;
	public boolean reset = false;
	public String cursor = null;
}
