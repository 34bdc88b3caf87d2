/*
 * Registers a new account bound to the QQ account off the UI thread. It passes the QQ param
 * string, email, phone, password, QQ nickname, 0 and invoker to bindQQWithNewAccount. The result
 * stays 1 if the call throws. onPostExecute reports it through handleRegisterResult and then
 * clears bindTask, so RegisterBandClickListener can start another.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * @ClassName: RegBindQQTask
 * @Description: registers an account and binds the QQ account to it in the background
 */
@SuppressLint("NewApi") class RegBindQQTask extends AsyncTask<Void, Integer, Integer>{

	final RegisterAndBandActivity activity;
	
	RegBindQQTask(RegisterAndBandActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
        int result = 1;
        try {
            result = activity.authHelper.bindQQWithNewAccount(activity.qqAccount.toParamString(),
                    activity.email, activity.phoneNumber, activity.password,
                    activity.qqAccount.getNickname(), 0, activity.invoker);
        } catch (Exception e) {
            System.out.println("regBindQQTask service Exception=" + e.toString());
        }
        System.out.println("regBindQQTask service result=" + result);
        return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		activity.handleRegisterResult(result);
		activity.bindTask = null;
	}
}
