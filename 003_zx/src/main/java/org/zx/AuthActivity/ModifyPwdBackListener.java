package org.zx.AuthActivity;

import android.content.DialogInterface;

/**
 * @ClassName: ModifyPwdBackListener
 * @Description: goes back when the dialog button is clicked
 */
class ModifyPwdBackListener implements DialogInterface.OnClickListener{

	final ModifyPwdActivity activity;
    
    ModifyPwdBackListener(ModifyPwdActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every dialog button goes back; which is ignored.
		activity.onBackPressed();
	}
}
