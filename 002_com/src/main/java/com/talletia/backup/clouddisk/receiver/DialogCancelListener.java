/*
 * Click handler for a dialog's cancel button: it dismisses the DialogHelper, then calls
 * onBackPressed on the activity held by the NetStateBroadcastReceive it was built with.
 */
package com.talletia.backup.clouddisk.receiver;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class DialogCancelListener implements View.OnClickListener{
	
	final NetStateBroadcastReceive receiver;
	final DialogHelper dialog;
	
	DialogCancelListener(NetStateBroadcastReceive mainReceiver, DialogHelper myDialog) {
		this.receiver = mainReceiver;
		this.dialog = myDialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		this.receiver.activity.onBackPressed();
	}

}
