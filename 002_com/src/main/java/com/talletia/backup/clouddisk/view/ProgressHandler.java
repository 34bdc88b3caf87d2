/*
 * Routes messages sent to the progress screen's handler by their what code: 0 starts an item, 1
 * handles an item's result and 2 reports that all items are finished. Any other code is ignored.
 */
package com.talletia.backup.clouddisk.view;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {

	final MediaProgressActivity activity;

	ProgressHandler(MediaProgressActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			this.activity.startItem(msg);
			break;
		case 1:
			this.activity.handleItemResult(msg);
			break;
		case 2:
			this.activity.onAllFinished(msg);
		}
	}
}
