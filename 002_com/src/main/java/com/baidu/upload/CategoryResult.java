package com.baidu.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * Status and entries of a listing.
 */
public class CategoryResult {
	public CancelResult status = new CancelResult();
	public List<FileInfo> list = new ArrayList<FileInfo>();
}
