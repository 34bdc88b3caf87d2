/*
 * Changes the password off the UI thread. params holds the account, which is parsed to an int,
 * then the old password and the new password. The result stays 1 when parsing or
 * modifyUserPassword throws. onPostExecute hands the result to handleResult and then clears task.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * @ClassName: ModifyPwdTask
 * @Description: changes the password in the background
 */
@SuppressLint("NewApi") class ModifyPwdTask extends AsyncTask<String,Void, Integer>{

final ModifyPwdActivity activity;
	
	ModifyPwdTask(ModifyPwdActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		int result=1;
		System.out.println("RegisterTask");
		try {
			int account=Integer.parseInt(params[0]);
			String oldpass=params[1];
			String newpass=params[2];
			result = activity.authClient.modifyUserPassword(account, oldpass, newpass);
		} catch (Exception e) {
			System.out.println("activity  service Exception="+e.toString());
		}
		System.out.println("RegisterTask result="+result);
		return result;

	}
	@Override
	protected void onPostExecute(Integer result) {
		activity.handleResult(result);
		activity.task=null;
	}
}
