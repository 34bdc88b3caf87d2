package org.zx.AuthActivity;

import android.content.DialogInterface;

/**
 * @ClassName: ModifyInfoBackListener
 * @Description: goes back when the dialog button is clicked
 */
class ModifyInfoBackListener implements DialogInterface.OnClickListener{
	final ModifyInfoActivity activity;
	ModifyInfoBackListener(ModifyInfoActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every dialog button goes back; which is ignored.
		activity.onBackPressed();
	}

}
