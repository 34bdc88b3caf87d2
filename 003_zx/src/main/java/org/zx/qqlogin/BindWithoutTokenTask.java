/*
 * Runs bindQQWithoutAccount in the background with the manager's user info and invoker. On the
 * main thread it closes the progress dialog, then calls onLoginSuccess for result 0 or shows a
 * failure dialog. It is started only from startBindWithoutToken, after the login task returns 20.
 */
package org.zx.qqlogin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.AsyncTask;

import org.zx.AuthComp.R;

@SuppressLint("NewApi")
class BindWithoutTokenTask extends AsyncTask<Void, Integer, Integer> {
    final TencentAccountManager manager; 
    BindWithoutTokenTask(TencentAccountManager manager)
    {
        this.manager = manager;
    }
    @Override
    protected Integer doInBackground(Void... params) {
        return bindWithoutToken(params);
    }

    /**
     * The confirm button's listener does nothing, so clicking it only closes the dialog.
     */
    private void showFailureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(manager.activity);
        builder.setTitle(R.string.task_default_fail);
        builder.setPositiveButton(R.string.comm_confirm, new DismissClickListener(this));
        builder.create().show();
    }

    private Integer bindWithoutToken(Void... params) {
        // Stays 1 when userInfo is null or the call throws, which leads to the failure dialog.
        int result = 1;
        try {
            if (manager.userInfo != null) {
                result = manager.accountStore.bindQQWithoutAccount(manager.userInfo.toParamString(), 0, manager.invoker);
            }
        } catch (Exception e) {
            System.out.println("bindWithoutAcmeAccount service Exception=" + e.toString());
        }
        System.out.println("end bindWithoutAcmeAccount service result=" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        this.handleResult(result);
    }

    private void handleResult(Integer result) {

        if (manager.progressDialog != null) {
            manager.progressDialog.dismiss();
        }
        // Unlike the other tasks, success here does not check fromSettings.
        if (result == 0) {
            manager.onLoginSuccess(result);
        } else {
            showFailureDialog();
        }
        manager.loginTask = null;

    }

}
