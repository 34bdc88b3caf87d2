/*
 * Starts GetPwdActivity for a result with request code 2 from a BandAccountActivity. The launch
 * happens in the task's doInBackground, and nothing is done on completion.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;

@SuppressLint("NewApi")
class StartGetPwdTask extends AsyncTask {
    final BandAccountActivity activity;

    StartGetPwdTask(BandAccountActivity bandAccountActivity) {
        this.activity = bandAccountActivity;
    }

    protected Void startGetPwdActivity(Void... params) {
        Intent getPwdIntent = new Intent(activity, GetPwdActivity.class);
        activity.startActivityForResult(getPwdIntent, 2);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return startGetPwdActivity();
    }
}
