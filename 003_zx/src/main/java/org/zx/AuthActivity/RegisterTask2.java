/*
 * Registers the user in the background with AddAccountActivity's email, phone, password and
 * invoker, then hands the resulting code to handleRegisterResult on the UI thread and clears
 * registerTask.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * 注册的异步任务
 */
@SuppressLint("NewApi")
class RegisterTask2 extends AsyncTask<Void, Void, Integer> {
	final AddAccountActivity activity;
	
	RegisterTask2(AddAccountActivity addAccountActivity) {
		this.activity = addAccountActivity;
	}

   // 后台运行的子线程
   protected Integer registerInBackground(Void... params) {

       // It stays 1 when registerUserInfo throws, so a failure is never reported as 0.
       int ret = 1;
       try {
          ret = activity.ssoManager.registerUserInfo(activity.email, activity.phone, activity.password, null,null, 0, activity.invoker);

       } catch (Exception e) {
           System.out.println("registerTask service Exception=" + e.toString());
       }
       System.out.println("registerTask service result=" + ret);
       return ret;
   }

   // 通知UI线程
   protected void onRegisterResult(Integer result) {
       // handleRegisterResult also gets validation codes from AddAccountClickListener, so it
       // handles both kinds of code.
       activity.handleRegisterResult(result);
       activity.registerTask = null;
   }

   @Override
   protected Integer doInBackground(Void... params) {
       return registerInBackground(params);
   }

   @Override
   protected void onPostExecute(Integer result) {
       onRegisterResult(result);
   }
}
