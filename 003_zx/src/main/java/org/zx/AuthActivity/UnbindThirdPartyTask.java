/*
 * Unbinds the QQ account in the background with the auth token and the stored QQ open id. On the
 * UI thread it shows a toast for the code, clears unbindQqTask and, only when the code is 0, calls
 * finishAccountResult.
 */
package org.zx.AuthActivity;

import android.os.AsyncTask;

//取消绑定QQ帐号
class UnbindThirdPartyTask extends AsyncTask<Void, Void, Integer> {
	final AccountManagerActivity activity;
	
	UnbindThirdPartyTask(AccountManagerActivity accountManagerActivity) {
		this.activity = accountManagerActivity;
	}

	// 后台运行的子线程
	protected Integer unbindThirdParty(Void... params) {
		System.out.println("unbandTask");
		// Any exception, including one raised while reading the open id, leaves the code at 1.
		int Result = 1;
		try {
			Result = activity.authManager.unbindQq(activity.authToken,
					activity.qqInfo.getOpenId());
		} catch (Exception e) {
			System.out.println("activity  service Exception=" + e.toString());
		}

		System.out.println("unBindTencentTask result=" + Result);
		return Result;
	}

	// 通知UI线程
	protected void onUnbindThirdPartyResult(Integer result) {
		// 注销状态的检查
		activity.switchToast(result);
		// The field is cleared before finishAccountResult runs.
		activity.unbindQqTask = null;
		if (result == 0) {
			activity.finishAccountResult(result);
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return unbindThirdParty(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onUnbindThirdPartyResult(result);
	}

}
