/*
 * Handles the two bind buttons, and records which one was pressed in firstAccountBound before
 * acting. The first button compares its trimmed label with bindText: a match calls bindSina. Any
 * other label starts an UnbindTask, but only with a local session token and when none is running.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.view.View;

import org.zx.AuthComp.R;

/**
 * @ClassName: ThirdpartyBindClickListener
 * @Description: binds or unbinds the third-party accounts
 */
@SuppressLint("NewApi") class ThirdpartyBindClickListener implements View.OnClickListener{

	final ThirdpartyManageActivity activity;
	
	ThirdpartyBindClickListener(ThirdpartyManageActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button1_band:
				String text=activity.firstBandButton.getText().toString().trim();
				activity.firstAccountBound = true;
				System.out.println("R.id.btn_sinaband：bandtext="+text+",text_btnband="+activity.bindText);
				if(text.equals(activity.bindText)){
					activity.bindSina();	
				}else{
					activity.sessionToken = activity.authHelper.getLocalToken();
					// With a null token nothing happens, and no progress dialog appears.
					if(activity.unbindTask == null && activity.sessionToken != null){
						activity.showProgressDialog(activity.getString(R.string.dialog_unbind_title),
								activity.getString(R.string.comm_waiting));
						activity.unbindTask = new UnbindTask(activity);
						activity.unbindTask.execute();
					}
				}
				break;
			case R.id.button2_band:
				activity.firstAccountBound = false;
				// The label is compared ignoring case; equal to the unbind title unbinds QQ,
				// otherwise QQ is bound.
				if(activity.secondBandButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.dialog_unbind_title))){
					activity.unbindQq();
				}else
					activity.bindQq();
				break;
		}
		
	}

}
