/*
 * Handles the change-password button. It reads the current and new passwords trimmed, and passes
 * the new password as its own confirmation to validatePasswords. A nonzero code goes straight to
 * handleResult. Otherwise, and only while no task is running, it shows a progress dialog and
 * starts ModifyPwdTask with the account, old password and new password. ModifyPwdTask clears task
 * when it finishes.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.view.View;

import org.zx.AuthComp.R;

/**
 * @ClassName: ModifyPwdClickListener
 * @Description: validates the passwords and starts the task that changes the password of this account
 */
@SuppressLint("NewApi") class ModifyPwdClickListener implements View.OnClickListener{
	final ModifyPwdActivity activity;
	
	ModifyPwdClickListener(ModifyPwdActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		int errorcode;
		switch(v.getId()){
		case R.id.modify_pwd:{
			
			System.out.println("R.id.modify_pwd");
			// The uid is sent as a String because the task takes String params; ModifyPwdTask
			// parses it back to an int.
			String account = String.valueOf(activity.uid);
			String oldpassword = activity.currentPwdEdit.getText().toString().trim();
			String newpassword = activity.newPwdEdit.getText().toString().trim();
			String newagain = newpassword;
			errorcode = activity.validatePasswords(oldpassword, newpassword, newagain);
			
            if(errorcode!=0)
            	activity.handleResult(errorcode);
            else
            {
            	// A non-null task means a change is still running, so repeated clicks start
            	// nothing.
            	if(activity.task==null){
            		activity.showProgress(activity.getString(R.string.activity_modifypwd_title), activity.getString(R.string.comm_waiting));
            		activity.task = new ModifyPwdTask(activity);
				    activity.task.execute(account, oldpassword, newpassword);
            	}
            }
            break;
		}

        default:break;
		}
	}
}
