/*
 * Logs in with the email, phone and password held by AddAccountActivity, in the background. On the
 * UI thread it then closes the progress dialog and reports the code: 0 goes to onBindSuccess when
 * fromSettings is set and to onLoginSuccess otherwise, and any other code goes to switchToast.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * 匹配密码的异步任务
 */
@SuppressLint("NewApi")
class LoginTask extends AsyncTask<Void, Void, Integer> {
	final AddAccountActivity activity;
	
	LoginTask(AddAccountActivity addAccountActivity) {
		this.activity = addAccountActivity;
	}

   // 后台运行的子线程
   protected Integer loginInBackground(Void... params) {
       System.out.println("begin loginTask service");
       // It starts at 1, so a thrown exception is reported as a failure code rather than as
       // success.
       int ret = 1;

       try {
           ret = activity.ssoManager.loginByUserInfo(activity.email,
          		 activity.phone,
          		 activity.password, null);

       } catch (Exception e) {
           System.out.println("loginTask service Exception=" + e.toString());
       }

       System.out.println("end loginTask service result=" + ret);
       return ret;
   }

   // 通知UI线程
   protected void onLoginResult(Integer result) {
   	if (activity.progressDialog != null) {
       	activity.progressDialog.dismiss();
       	activity.progressDialog = null;
       }
       if (result == 0) {
       	if(activity.fromSettings){
       		activity.onBindSuccess(result);
       	}else {
       		activity.onLoginSuccess(result);
       	}
       }else{
       	activity.switchToast(result);
       }
       // Clearing the field lets AddAccountClickListener start a new login on the next tap.
       activity.loginTask =null;
   }

   @Override
   protected Integer doInBackground(Void... params) {
       return loginInBackground(params);
   }

   @Override
   protected void onPostExecute(Integer result) {
       onLoginResult(result);
   }
}
