/*
 * Runs loginByQq in the background with the value of manager.tencent.b(), then routes the result
 * on the main thread. Result 0 closes the dialog and finishes through sendResultToAccountManager
 * or onLoginSuccess, depending on fromSettings. Result 20 hands over to startBindWithoutToken, and
 * any other code goes to manager.handleResult.
 */
package org.zx.qqlogin;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

@SuppressLint("NewApi")
class LoginTask2 extends AsyncTask<Void, Integer, Integer> {
    final TencentAccountManager manager;

    LoginTask2(TencentAccountManager manager)
    {
        this.manager  = manager;
    }
    @Override
    protected Integer doInBackground(Void... params) {
        return login(params);
    }


    private Integer login(Void... params) {

        System.out.println("begin loginTask service");
        // Stays 1 if the call throws.
        int result = 1;
        try {
            result = manager.accountStore.loginByQq(manager.tencent.b());
        } catch (Exception e) {
            System.out.println("loginTask service Exception=" + e.toString());
        }
        System.out.println("end loginTask service result=" + result);
        return result;

    }

    @Override
    protected void onPostExecute(Integer result) {
        this.handleResult(result);
    }

    private void handleResult(Integer result) {
        {

            if (result == 0) {
                if (manager.progressDialog != null) {
                    manager.progressDialog.dismiss();
                }

                if (manager.fromSettings) {
                    manager.sendResultToAccountManager(result);
                } else {
                    manager.onLoginSuccess(result);
                }
            } else if (result == 20) {
                // The progress dialog stays open here; BindWithoutTokenTask dismisses it when it
                // finishes.
                manager.startBindWithoutToken();
            } else {
                manager.handleResult(result);
            }
            // Clearing loginTask lets the next login() call create a fresh task, since an
            // AsyncTask can run only once.
            manager.loginTask = null;

        }

    }

}
