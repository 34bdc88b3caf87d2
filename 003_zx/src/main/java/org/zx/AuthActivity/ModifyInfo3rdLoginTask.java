package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * @ClassName: ModifyInfo3rdLoginTask
 * @Description: submits the modified information of a third-party login in the background
 */
@SuppressLint("NewApi")
class ModifyInfo3rdLoginTask extends AsyncTask<String, Object, Integer>{
	final ModifyInfo3rdLoginActivity activity;
	ModifyInfo3rdLoginTask(ModifyInfo3rdLoginActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// Stays 1 when the helper call throws or params has fewer than five entries, since both
		// land in the catch.
		int result = 1;
		System.out.println("ModifyInfo3rdLoginTask");
		try {
            // params order is uid, phone, email, password, ext.
            String uid = params[0];
            String phone = params[1];
            String email = params[2];
            String password = params[3];
            String ext = params[4];
            result = activity.authClient.modifyUserInfoThirdParty(uid, phone, email, password,  ext);
		} catch (Exception e) {
			System.out.println("activity  service Exception="+e.toString());
		}
		System.out.println("ModifyInfo3rdLoginTask result="+result);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		activity.handleLoginResult(result);
		// Clearing task lets a new submission start.
		activity.task=null;
	}
}
