package org.zx.AuthActivity;

import android.content.DialogInterface;

/**
 * @ClassName: AccountActionListener
 * @Description: runs the account action chosen when the dialog was built
 */
class AccountActionListener implements DialogInterface.OnClickListener{

	final AccountManagerActivity activity;
	final int action;
	AccountActionListener(AccountManagerActivity a, int act){
		activity = a;
		action = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Action 0 unbinds Sina and 1 unbinds QQ; any other value does nothing.
		switch(action){
		case 0:
			activity.unbindSina();
			break;
		case 1:
			activity.unbindQq();
			break;
		}
	}
	
}
