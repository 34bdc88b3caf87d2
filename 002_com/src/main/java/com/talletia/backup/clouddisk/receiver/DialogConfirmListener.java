/*
 * Click handler for a dialog's confirm button: it dismisses the DialogHelper first, then asks the
 * owning NetStateBroadcastReceive to cancel its transfers.
 */
package com.talletia.backup.clouddisk.receiver;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class DialogConfirmListener implements View.OnClickListener{
	
	final NetStateBroadcastReceive receiver;
	final DialogHelper dialog;
	
	DialogConfirmListener(NetStateBroadcastReceive mainReceiver, DialogHelper myDialog) {
		this.receiver = mainReceiver;
		this.dialog = myDialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		this.receiver.cancelTransfers();
	}
}
