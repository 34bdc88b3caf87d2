/*
 * Binds a Sina or QQ identity without an existing account and, on success, registers the resulting
 * user with the Android account manager before closing the BindThirdAccActivity with RESULT_OK.
 * doInBackground runs the bind call, and onPostExecute passes the code to handleBindResult. That
 * method either calls onBindSuccess or shows a one-button failure dialog, then clears the
 * activity's bindTask field so that a new task may start.
 */
package org.zx.AuthActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.authenticator4android.AccountHelper;
import org.zx.sso.UserJson;

class BindWithoutAccountTask extends AsyncTask{
	
	final BindThirdAccActivity activity;

    BindWithoutAccountTask(BindThirdAccActivity bindThirdAccActivity) {
        this.activity = bindThirdAccActivity;
    }
    
    
    /**
     * Shows a dialog titled with the generic failure string; its confirm button only lets the
     * dialog close.
     */
    private void showBindFailDialog() {
        AlertDialog.Builder bindDialog = new AlertDialog.Builder(this.activity);
        bindDialog.setTitle(R.string.task_default_fail);
	    bindDialog.setPositiveButton(R.string.comm_confirm, new NoOpDialogClickListener(this));
	    bindDialog.create().show();
	}
    
    // 成功登陆后返回Android帐户管理功能
    private void onBindSuccess(Integer result) {

        AuthApiClient sClient = AuthApiClient.getInstance(null);
        String mUser = sClient.getCurrentUser();
        String mAuthtoken = sClient.getLocalToken();

        System.out.print("onSuccessLogin mUser:" + mUser);

        String nick = UserJson.getNickname(mUser);
        String email = UserJson.getEmail(mUser);
        String phone = UserJson.getMobile(mUser);

        // The account name prefers the phone, then the email, then the nickname; with phone null
        // and email set, for example, the email is used.
        String accountName = null;
        if (phone != null) {
            accountName = phone;
        } else if (email != null) {
            accountName = email;
        } else {
            accountName = nick;
        }

        AccountHelper.addAccount(mAuthtoken, accountName, this.activity.getApplicationContext(), null);
        Intent data = new Intent();
        // The extra carries the code that handleBindResult checked, so it is always 0 here.
        data.putExtra("add_account_result", result);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
    
    // 后台绑定
    protected Integer bindWithoutAccountInBackground(Void... params) {
        // Remains 1 when neither account is set or the call throws, so handleBindResult treats
        // both cases as failures.
        int result = 1;
        try {
            if (activity.sinaAccount != null) {
                result = activity.ssoManager.addSinaDefaultBind(activity.sinaAccount, activity.invoker);
            } else if (activity.qqAccount != null) {
                result = activity.ssoManager.bindQQWithoutAccount(
                        activity.qqAccount.toParamString(), 0, activity.invoker);
            }
        } catch (Exception e) {
            System.out.println("bindWithoutAcmeAccount service Exception=" + e.toString());
        }
        activity.progressDialog.dismiss();
        System.out.println("end bindWithoutAcmeAccount service result=" + result);
        return result;
    }
    
    protected void handleBindResult(Integer result) {

        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        if (result.intValue() == 0) {
            this.onBindSuccess(result);
        } else {
            this.showBindFailDialog();
        }
        activity.bindTask = null;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return bindWithoutAccountInBackground();
    }

    @Override
    protected void onPostExecute(Object obj) {
        handleBindResult((Integer) obj);
    }
}
