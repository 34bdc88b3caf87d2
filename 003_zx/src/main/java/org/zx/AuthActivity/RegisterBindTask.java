/*
 * Registers a new account bound to the Sina account off the UI thread, through regAndBindSina. It
 * passes the email, phone, password and a null last argument. A call is made only when sinaAccount
 * is set; otherwise, or when the call throws, the result stays 1. onPostExecute reports it through
 * handleRegisterResult, then clears registerTask.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * @ClassName: RegisterBindTask
 * @Description: registers an account and binds the Sina account to it in the background
 */
@SuppressLint("NewApi") class RegisterBindTask extends AsyncTask<Void, Integer, Integer>{

	final RegisterAndBandActivity activity;
	
	RegisterBindTask(RegisterAndBandActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int result = 1;
		try {
			if(activity.sinaAccount != null)
				result = activity.authHelper.regAndBindSina(activity.sinaAccount,
					activity.email, activity.phoneNumber, activity.password, null);
			else if (activity.qqAccount != null) {
				
			}
		} catch (Exception e) {
			System.out.println("registerTask service Exception="+e.toString());
		}
		System.out.println("registerTask service result="+result);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		activity.handleRegisterResult(result);
		activity.registerTask = null;
	}
	
}
