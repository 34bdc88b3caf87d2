/*
 * Changes the user info off the UI thread by calling authClient.modifyUserInfo with the uid parsed
 * to an int, then email, phone, pid and ext. The trailing flag is always 0, and any params after
 * the fifth are ignored. The result goes to handleResult, and task is then cleared, so a new
 * submission can start.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * @ClassName: ModifyInfoTask
 * @Description: submits the modified information in the background
 */
@SuppressLint("NewApi")
class ModifyInfoTask extends AsyncTask<String, Object, Integer>{
	final ModifyInfoActivity activity;
	
	ModifyInfoTask(ModifyInfoActivity activity){
		this.activity = activity;
	}
	@Override
	protected Integer doInBackground(String... params) {
		// Stays 1 when the helper throws or uid is not an int.
		int result = 1;
		System.out.println("modifyInfoTask");
		try {
            int uid = Integer.parseInt(params[0]);
            String email = params[1];
            String phone = params[2];
            String pid = params[3];
            String ext = params[4];
            result = activity.authClient.modifyUserInfo(uid, email, phone, pid, ext, 0);
		} catch (Exception e) {
			System.out.println("activity  service Exception="+e.toString());
		}
        
		System.out.println("modifyInfoTask result="+result);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		activity.handleResult(result);
		// Cleared after handleResult, so the click listener's null check allows another
		// submission.
		activity.task=null;
	}

}
