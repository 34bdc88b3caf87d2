/*
 * Opens the AccountTerms screen with request code 1; AccountTerms returns user_choose_result to
 * AddAccountActivity, 0 for agree and 1 for disagree.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * 打开协议界面
 */
@SuppressLint("NewApi")
class TermsOpenTask extends AsyncTask<Void,Void,Void>{
	final AddAccountActivity activity;
	
	TermsOpenTask(AddAccountActivity addAccountActivity) {
		this.activity = addAccountActivity;
	}
    @Override
    protected Void doInBackground(Void... params) {
        Intent termIntent = new Intent(activity, AccountTerms.class);
        activity.startActivityForResult(termIntent, 1);
        return null;
    }

}
