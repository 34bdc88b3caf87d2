/*
 * Opens GetPwdActivity from an AsyncTask with request code 2, so the password-recovery result
 * comes back to AddAccountActivity tagged with that code.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * 获取密码
 */
@SuppressLint("NewApi")
class GetPasswordTask extends AsyncTask<Void,Void,Void>{
	final AddAccountActivity activity;
	
	GetPasswordTask(AddAccountActivity addAccountActivity) {
		this.activity = addAccountActivity;
	}
    @Override
    protected Void doInBackground(Void... params) {
        Intent registerIntent = new Intent(activity, GetPwdActivity.class);
        activity.startActivityForResult(registerIntent, 2);
        return null;
    }

}
