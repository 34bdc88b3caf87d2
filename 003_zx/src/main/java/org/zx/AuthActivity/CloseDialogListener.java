/*
 * Dismisses the clicked dialog; onClick never reads the activity reference it keeps.
 */
package org.zx.AuthActivity;

import android.content.DialogInterface;

/**
 * @ClassName: CloseDialogListener
 * @Description: closes the dialog
 */
class CloseDialogListener implements DialogInterface.OnClickListener{
	
	final AccountManagerActivity activity;
	CloseDialogListener(AccountManagerActivity a){
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
