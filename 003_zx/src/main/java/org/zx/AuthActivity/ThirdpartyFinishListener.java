package org.zx.AuthActivity;

import android.content.DialogInterface;

/**
 * @ClassName: ThirdpartyFinishListener
 * @Description: closes the activity when the dialog button is clicked
 */
class ThirdpartyFinishListener implements DialogInterface.OnClickListener{

	final ThirdpartyManageActivity activity;
	ThirdpartyFinishListener(ThirdpartyManageActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any dialog button closes the whole activity, not only the dialog.
		activity.finish();
	}
}
