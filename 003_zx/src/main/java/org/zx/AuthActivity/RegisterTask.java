/*
 * Registers the account off the UI thread. It passes the activity's email, phone and password, two
 * nulls, 0 and invoker to registerUserInfo. The result stays 1 if the call throws. onPostExecute
 * reports it through handleRegisterResult and then clears registerTask.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * @ClassName: RegisterTask
 * @Description: registers the new account in the background
 */
@SuppressLint("NewApi") class RegisterTask extends AsyncTask<Void,Void, Integer>{

	final RegisterActivity activity;

	RegisterTask(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int result = 1;
		try {
			result=activity.authClient.registerUserInfo(activity.email, activity.phone, 
					activity.password, null, null, 0,activity.invoker);
		} catch (Exception e) {
			System.out.println("registerTask service Exception="+e.toString());
		}
		System.out.println("registerTask service result="+result);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		activity.handleRegisterResult(result);
		activity.registerTask=null;
	}
}
