/*
 * UI-thread update that marks the old phone as connected. It sets the given label's text, hides
 * the search message and the searching indicator, and swaps in the found-phone background.
 */
package com.talletia.backup.activity.changephone;

import android.view.View;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class OldPhoneConnectedTask implements Runnable {
	final TextView statusView;
	final SelectPhoneActivity activity;

	OldPhoneConnectedTask(SelectPhoneActivity act, TextView label) {
		this.activity = act;
		this.statusView = label;
	}

	@Override
	public void run() {
		this.statusView.setText(R.string.changePhoneOldPhoneConnected);
		((TextView) activity.findViewById(R.id.tv_find_msg))
				.setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.cb_old_phone_find).setVisibility(View.GONE);
		activity.findViewById(R.id.cb_old_phone).setBackgroundResource(
				R.drawable.old_phone_found);
	}
}
