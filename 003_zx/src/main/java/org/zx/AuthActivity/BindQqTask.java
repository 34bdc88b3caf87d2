/*
 * Binds the activity's QQ account, serialized by toParamString, to its email, phone and password
 * in the background, then reports the integer result on the UI thread. handleBindQqResult
 * dismisses and clears the progress dialog and sends 0 to onBindSuccess or onLoginSuccess
 * depending on fromSettings. It sends any other code to handleResult and finally nulls the
 * activity's registerTask field.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

@SuppressLint("NewApi")
class BindQqTask extends AsyncTask {
    final BandAccountActivity activity;

    BindQqTask(BandAccountActivity bandAccountActivity) {
        this.activity = bandAccountActivity;
    }

    protected Integer bindQqInBackground(Void... params) {
        System.out.println("begin bindQQTask service");
        // Stays 1 when the call throws, so any exception, including one caused by a null
        // qqAccount, reaches the UI as a failure.
        int result = 1;
        try {
            result = activity.ssoManager.bindQQWithAccount(activity.qqAccount.toParamString(),
                    activity.email, activity.phone, activity.password, activity.invoker);
        } catch (Exception e) {
            System.out.println("bindQQTask service Exception=" + e.toString());
        }
        System.out.println("end bindQQTask service result=" + result);
        return Integer.valueOf(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return bindQqInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleBindQqResult((Integer) result);
    }
	
	protected void handleBindQqResult(Integer num) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		int result = num.intValue();
		
		if (result == 0) {
			// 成功后在这里处理；如果直接结束界面，那么成功后登陆将不会执行。
			if (activity.fromSettings) {
				activity.onBindSuccess(num);
			} else {
				activity.onLoginSuccess(num);
			}
			
		} else {
			activity.handleResult(num);
		}
		activity.registerTask = null;
	}
}
