package org.zx.AuthActivity;

import android.content.DialogInterface;

/**
 * @ClassName: AccountCancelListener
 * @Description: cancels the update check and closes the dialog
 */
class AccountCancelListener  implements DialogInterface.OnClickListener{

	final AccountManagerActivity activity;
	AccountCancelListener(AccountManagerActivity a){
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// checkUpdateTask must be non-null here; cancel(true) may interrupt its background thread.
		activity.checkUpdateTask.cancel(true);
        dialog.dismiss();
	}
	
}
