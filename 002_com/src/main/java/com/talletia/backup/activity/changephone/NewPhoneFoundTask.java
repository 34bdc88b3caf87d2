/*
 * Runs on the UI thread after the new phone answers the search. It copies the found server's name
 * and IP from the searcher, marks the new phone as found in the layout, and schedules the
 * activity's jumpToBackup runnable 1.5 s later.
 */
package com.talletia.backup.activity.changephone;

import android.view.View;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class NewPhoneFoundTask implements Runnable {
	final NewPhoneSearchCallback callback;

	NewPhoneFoundTask(NewPhoneSearchCallback cbk) {
		this.callback = cbk;
	}

	@Override
	public void run() {
		TextView rightRole = ((TextView) (this.callback.activity
				.findViewById(R.id.tv_new_phone)));
		String name = callback.activity.ipReceiver.getServerName();
		// Kept in a static field, so every instance of the activity shares it.
		SelectPhoneActivity.serverIp = callback.activity.ipReceiver
				.getServerIp();
		rightRole.setText(name);

		// This must come after the two reads above; nulling ipReceiver makes
		// NewPhoneSearchCallback.isStopped() return true.
		callback.activity.ipReceiver = null;
		this.callback.activity.findViewById(R.id.cb_new_phone_find)
				.setVisibility(View.GONE);
		this.callback.activity.findViewById(R.id.cb_new_phone)
				.setBackgroundResource(R.drawable.new_phone_found);

		TextView label = ((TextView) (this.callback.activity
				.findViewById(R.id.tv_title)));
		label.setText(R.string.changePhoneNewPhoneConnected);
		((TextView) (this.callback.activity.findViewById(R.id.tv_find_msg)))
				.setVisibility(View.INVISIBLE);

		label.postDelayed(this.callback.activity.jumpToBackup, 1500);
	}
}
