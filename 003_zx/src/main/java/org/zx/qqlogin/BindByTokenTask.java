/*
 * Runs the bind-by-token call off the main thread, sending the manager's user info as a parameter
 * string plus its login parameter. Back on the main thread it closes the progress dialog and
 * routes the result. Result 0 goes to sendResultToAccountManager when the activity was opened from
 * settings, and to onLoginSuccess otherwise; any other code goes to manager.handleResult.
 */
package org.zx.qqlogin;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

@SuppressLint("NewApi")
class BindByTokenTask extends AsyncTask<Void, Integer, Integer> {
    final TencentAccountManager manager;
    BindByTokenTask(TencentAccountManager manager)
    {
        this.manager = manager;
    }
    @Override
    protected Integer doInBackground(Void... params) {
        return bindByToken(params);
    }

    private Integer bindByToken(Void... params) {

        System.out.println("begin bindByAcmeTokenTask service");
        // Stays 1 if the call throws, so a failure counts as a non-zero result.
        int result = 1;
        try {
            result = manager.accountStore.bindTencentByToken(manager.userInfo.toParamString(), manager.loginParam == null ? null : manager.loginParam.toString());
        } catch (Exception e) {
            System.out.println("bindByAcmeTokenTask service Exception=" + e.toString());
        }
        System.out.println("end bindByAcmeTokenTask service result=" + result);
        return result;

    }
    @Override
    protected void onPostExecute(Integer result) {
        this.handleResult(result);
    }
    private void handleResult(Integer result) {
        {

            if (manager.progressDialog != null) {
                manager.progressDialog.dismiss();
            }
            if (result == 0) {

                if (manager.fromSettings) {
                    manager.sendResultToAccountManager(result);
                } else {
                    manager.onLoginSuccess(result);
                }
            } else {
                manager.handleResult(result);
            }
            manager.bindByTokenTask = null;

        }

    }

}
