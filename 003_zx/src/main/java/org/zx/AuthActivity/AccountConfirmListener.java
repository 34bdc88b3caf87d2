package org.zx.AuthActivity;

import android.content.DialogInterface;

/**
 * @ClassName: AccountConfirmListener
 * @Description: signs out and goes back when signing out succeeded
 */
class AccountConfirmListener implements DialogInterface.OnClickListener{

	final AccountManagerActivity activity;
	AccountConfirmListener(AccountManagerActivity a){
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.out.println("AlertDialog confirm");
		int errorCode = activity.authManager.clearAccounts();
		// Only a successful sign-out (0) records the result and goes back; any other code leaves
		// the activity open.
		if(errorCode == 0){
			activity.signOutResult = 0;
			activity.onBackPressed();
		}
	}
}
