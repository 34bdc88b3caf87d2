package com.baidu.upload;

import android.content.Context;
import android.database.Cursor;

/**
 * A folder download restored from the task table.
 */
public class FolderDownloadTask extends DownloadTask {
	public FolderDownloadTask(Context context, Cursor cursor) {
		super(context, cursor);
	}
}
