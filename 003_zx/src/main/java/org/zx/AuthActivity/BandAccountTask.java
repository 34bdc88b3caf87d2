/*
 * Binds a Sina account to the activity's email, phone and password in the background, then reports
 * the integer result to a BandAccountActivity on the UI thread. The raw doInBackground delegates
 * to bindInBackground, and onPostExecute unboxes the result into handleBandResult. That method
 * dismisses and clears the progress dialog, sends 0 to onBindSuccess or onLoginSuccess depending
 * on fromSettings, sends any other code to handleResult, and then clears the activity's loginTask
 * field.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

@SuppressLint("NewApi")
class BandAccountTask extends AsyncTask {

	final BandAccountActivity activity;

    BandAccountTask(BandAccountActivity bandAccountActivity) {
        this.activity = bandAccountActivity;
    }

    protected Integer bindInBackground(Void... params) {
        // Starts at 1 so that an activity with no Sina account, or a call that throws, both end as
        // a non-zero result.
        int result = 1;
        System.out.println("begin bandTask service");
        // 绑定
        try {
            if (this.activity.sinaAccount != null) {
                result = activity.ssoManager.bindSinaToAccount(activity.sinaAccount, activity.email, activity.phone, activity.password, null);
            } else if (activity.qqAccount != null) {
                // QQ帐号在此不处理，结果保持失败
            }
        } catch (Exception e) {
            System.out.println("bandTask  Exception=" + e.toString());
            result = 1;
        }
        System.out.println("end bandTask  result=" + result);
        return result;
    }

	@Override
	protected void onPostExecute(Object result) {
		
		handleBandResult((Integer) result);
	}
	
	
	protected void handleBandResult(Integer result) {
		
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}

		if (result.intValue() == 0) {
			// 成功后在这里处理；如果直接结束界面，那么成功后登陆将不会执行。
			if (activity.fromSettings) {
				activity.onBindSuccess(result);
			} else {
				activity.onLoginSuccess(result);
			}

		} else {
			activity.handleResult(result);
		}
		activity.loginTask = null;
	}

	/**
	 * AsyncTask is used raw, so execute() hands in an Object[], which is no Void[]; none is needed.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		return bindInBackground();
	}

}
