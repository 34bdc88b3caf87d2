/*
 * Adds nothing to UiTask; each constructor passes its arguments straight to the matching UiTask
 * constructor.
 */
package com.baidu.upload;

import android.content.Context;

public class TransferTask extends UiTask {

	public TransferTask() {
		super();
	}

	public TransferTask(Context context, String submissionPath) {
		super(context, submissionPath);
	}

	public TransferTask(String submissionPath) {
		super(submissionPath);
	}

}
