package com.baidu.upload;

import java.util.List;

/**
 * Status and string values of a share call.
 */
public class InfoResult {
	public CancelResult status = new CancelResult();
	public List<String> values = null;
}
