/*
 * Runs UI requests from SinaAccountManager on its looper thread: message 1 shows the progress
 * dialog, and other codes are ignored.
 */
package org.zx.qqlogin;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler {
		final SinaAccountManager owner;

		UiHandler(SinaAccountManager host) {
			owner = host;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				owner.showProgressDialog();
				break;
			default:
			}
		}
	}
