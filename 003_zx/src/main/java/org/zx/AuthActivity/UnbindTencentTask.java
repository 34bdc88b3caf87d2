package org.zx.AuthActivity;

import android.os.AsyncTask;

/**
 * @ClassName: UnbindTencentTask
 * @Description: unbinds the QQ account in the background
 */
class UnbindTencentTask extends AsyncTask<Void, Void, Integer>{

	final ThirdpartyManageActivity activity;
	UnbindTencentTask(ThirdpartyManageActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		System.out.println("unbandTask");
		int result=1;
		try {
			// A null qqAccount throws inside the try, so the result stays 1.
			result = activity.authHelper.unbindQq(activity.sessionToken, activity.qqAccount.getOpenId());
		} catch (Exception e) {
			System.out.println("activity  service Exception="+e.toString());
		}
		System.out.println("unBindTencentTask result="+result);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		activity.handleUnbindResult(result);
		// This clears unbindQqTask; only a result of 0 is forwarded to the account manager.
		activity.unbindQqTask=null;
		if(result == 0)
		    activity.sendResultToAccountManager(result);
	}
}
