package org.zx.qqlogin;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler {
		final SinaAccountManager owner;

		UiHandler(SinaAccountManager host) {
			owner = host;
		}

		@Override
		public void handleMessage(Message msg2) {
			switch (msg2.what) {
			case 1:
				owner.showProgressDialog();
				break;
			default:
			}
		}
	}
