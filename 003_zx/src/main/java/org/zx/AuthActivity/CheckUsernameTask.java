/*
 * Checks a username off the UI thread through authClient.checkUser, with the phone at params[0]
 * and the email at params[1]. The integer result then sets the icon at the right of usernameEdit
 * and usernameError on the UI thread. Finishing always clears usernameCheckTask, so the activity
 * can start another check.
 */
package org.zx.AuthActivity;

import android.os.AsyncTask;

import org.zx.AuthComp.R;

/**
 * @ClassName: CheckUsernameTask
 * @Description: checks the entered username and marks the field with the result
 */
class CheckUsernameTask extends AsyncTask<String,Void, Integer>{
	
	final RegisterActivity activity;

	CheckUsernameTask(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// Stays 1 when checkUser throws, so a failed call is reported as an already-taken name.
		int result = 1;
		System.out.println("begin checkUsernameTask service");
		try {
			String phone = params[0];
			String email = params[1];
			result = activity.authClient.checkUser(phone, email);
		} catch (Exception e) {
			System.out.println("checkUsernameTask service Exception="+e.toString());
		}
		System.out.println("end checkUsernameTask service result="+result);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// 0 shows the success icon and clears the error, 1 means the name is taken, and 2 means
		// the connection failed. Any other code leaves the icon and error as they were.
		if(result == 0){
			activity.usernameEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
					activity.getResources().getDrawable(R.drawable.sign_succeed), null);
			activity.usernameError = null;
		}else if(result == 1){
			activity.usernameEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
					activity.getResources().getDrawable(R.drawable.sign_unsucceed), null);
			activity.usernameError = activity.getString(R.string.activity_register_uname_icon_alreadyexit);
		}else if(result == 2){
			activity.usernameEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
					activity.getResources().getDrawable(R.drawable.sign_unsucceed), null);
			activity.usernameError = activity.getString(R.string.task_connection_fail);
		}
		activity.usernameCheckTask = null;
	}
}
