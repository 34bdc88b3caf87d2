/*
 * Dismisses the clicked dialog; onClick never reads the activity reference it keeps.
 */
package org.zx.AuthActivity;

import android.content.DialogInterface;

/**
 * @ClassName: DismissDialogListener
 * @Description: closes the dialog
 */
class DismissDialogListener implements DialogInterface.OnClickListener{
	
	final AccountManagerActivity activity;
	DismissDialogListener(AccountManagerActivity a){
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
