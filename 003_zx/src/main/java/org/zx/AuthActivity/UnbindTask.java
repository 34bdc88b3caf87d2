/*
 * Unbinds the Sina account off the UI thread, using the sessionToken stored just before execute.
 * The result stays 1 if unbandSinaByToken throws. onPostExecute hands it to handleUnbindResult,
 * then clears unbindTask.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * @ClassName: UnbindTask
 * @Description: unbinds the Sina account in the background
 */
@SuppressLint("NewApi") class UnbindTask extends AsyncTask<Void, Void, Integer>{

	final ThirdpartyManageActivity activity;
	UnbindTask(ThirdpartyManageActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		System.out.println("unbandTask");
		int result=1;
		try {
			result = activity.authHelper.unbandSinaByToken(activity.sessionToken);
		} catch (Exception e) {
			System.out.println("activity  service Exception="+e.toString());
		}
		System.out.println("unbandTask result="+result);
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		activity.handleUnbindResult(result);
		activity.unbindTask=null;
	}
}
