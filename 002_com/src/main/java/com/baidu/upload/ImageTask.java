/*
 * Pairs a CancelResult with a thumbnail Bitmap, null until set.
 */
package com.baidu.upload;

import android.graphics.Bitmap;

public class ImageTask {
	public CancelResult header = new CancelResult();
	public Bitmap thumbnail = null;
}
