/*
 * Unbinds the Sina account in the background with the activity's auth token, passes the resulting
 * code to switchToast on the UI thread, then clears unbindSinaTask.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

//取消绑定新浪微博
@SuppressLint("NewApi")
class UnbindTask2 extends AsyncTask<Void, Void, Integer> {
	final AccountManagerActivity activity;
	
	UnbindTask2(AccountManagerActivity accountManagerActivity) {
		this.activity = accountManagerActivity;
	}
	
	// 后台运行的子线程
	protected Integer unbindAccount(Void... params) {
		System.out.println("unbandTask");
		// It stays 1 if the call throws, so an exception reaches switchToast as 1.
		int Result = 1;
		try {
			Result = activity.authManager.unbandSinaByToken(activity.authToken);
		} catch (Exception e) {
			System.out.println("activity  service Exception=" + e.toString());
		}

		System.out.println("unbandTask result=" + Result);
		return Result;
	}

	// 通知UI线程
	protected void onUnbindResult(Integer result) {
		// 注销状态的检查
		activity.switchToast(result);

		activity.unbindSinaTask = null;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return unbindAccount(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onUnbindResult(result);
	}

}
