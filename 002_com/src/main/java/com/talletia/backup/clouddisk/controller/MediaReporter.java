/*
 * Turns progress events into Handler messages, so they are delivered on the handler's thread,
 * normally the UI.
 */
package com.talletia.backup.clouddisk.controller;

import android.os.Handler;
import com.talletia.backup.clouddisk.constants.MediaConstants;

public class MediaReporter {
	private Handler mHandler;

	public MediaReporter(Handler handler) {
		this.mHandler = handler;
	}
	public void reportOneStart(int percent) {
		mHandler.obtainMessage(MediaConstants.MEDIA_MSG_START, Integer.valueOf(percent)).sendToTarget();
	}
	/**
	 * The end code and percent travel in the message's arg1 and arg2 rather than obj.
	 */
	public void reportOneEnd(int end, int percent) {
		mHandler.obtainMessage(MediaConstants.MEDIA_MSG_END, end, percent).sendToTarget();
	}
	/**
	 * media轴结束时，需要向UI汇报总状态
	 * @param status 总状态
	 */
	public void reportAllEnd(int status) {
		mHandler.obtainMessage(MediaConstants.MEDIA_MSG_COMPLETED, Integer.valueOf(status)).sendToTarget();
	}
}
