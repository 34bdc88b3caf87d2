/*
 * Drives a sign-in through the tencent object and then records the account, in mode 1 (LoginTask2)
 * or mode 2 (BindByTokenTask) as chosen by login(). login() stores the mode and prepares that
 * task; when tencent.a() is false it also passes a LoginListener, whose response fills userInfo
 * with token, expiry and openid. requestUserInfo then fetches the profile through
 * UserInfoListener2, and handleUserInfoResponse adds the nickname and picture URLs before
 * runPendingTask starts the prepared task. The tasks report through onLoginSuccess,
 * sendResultToAccountManager or handleResult, which either finish the activity with a result or,
 * in mode 2, send message 1 to resultHandler.
 */
package org.zx.qqlogin;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.authenticator4android.AccountHelper;
import org.zx.config.AuthConfig;

public class TencentAccountManager {
    private final static String TAG = "TencentAccountManager";
    private String appId = AuthConfig.getInstance().getProperty("qq_appid");
    com.tencent.tauth.c tencent = null;
    private String pendingMessage = null;
    Activity activity = null;
    ProgressDialog progressDialog;
    TencentUserInfo userInfo = null;
    LoginTask2 loginTask = null;
    BindByTokenTask bindByTokenTask = null;
    private BindWithoutTokenTask bindTask = null;
    /**
     * True when the starting intent's invoker extra equals "setting", ignoring case; a successful
     * result then goes through sendResultToAccountManager.
     */
    boolean fromSettings = false;
    String invoker;
    AuthApiClient accountStore = null;
    /**
     * Created in the constructor, so alerts run on the looper of the thread that built this
     * manager.
     */
    private Handler uiHandler;
    private int loginMode = 0;//1 表示登录,2 表示绑定
    Object loginParam = null;

    public TencentAccountManager(Activity activity, Handler resultHandler) {
        this.activity = activity;
        this.resultHandler = resultHandler;
        readInvoker();
        if (tencent == null) {
            tencent = com.tencent.tauth.c.a(appId, this.activity.getApplicationContext());
        }
        uiHandler = new Handler();
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setTitle(this.activity.getString(R.string.comm_waiting));
        accountStore = AuthApiClient.getInstance(this.activity.getApplicationContext());
    }

    private void readInvoker() {
        invoker = this.activity.getIntent().getStringExtra("invoker");
        System.out.println("invoker:" + invoker);
        if (invoker != null && "setting".equalsIgnoreCase(invoker)) {
            fromSettings = true;
        }
    }

    /**
     * Declared after the constructor, but its null initializer runs before the constructor body,
     * so the assignment made there is kept. It is used only in mode 2 and must then be non-null.
     */
    private Handler resultHandler = null;

    /**
     * Result 0 sends message 1 to resultHandler in mode 2, or finishes the activity with RESULT_OK
     * and add_account_result otherwise. Any other result shows a result dialog. Exceptions are
     * caught and printed.
     */
    void handleResult(int result) {

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == 0) {
                if (loginMode == 2) {
                    Message msg = resultHandler.obtainMessage();
                    msg.what = 1;
                    msg.sendToTarget();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("add_account_result", result);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            } else {
                ResultDialogHelper.showResultDialog(activity, result, R.string.qq_title_activity_auth);

            }
        } catch (Exception e) {
            System.out.println("AddAccountActivity toastHandler e=" + e);
        }
    }

    void showAlert(String title, String msg) {
        uiHandler.post(new AlertRunnable(this, title, msg));
    }

    /**
     * A null response does nothing, so the flow stops there. A missing key leaves the later fields
     * unset, but the user info request still goes out because userInfo is already assigned.
     */
    void handleLoginResponse(JSONObject response) {
        if (response != null) {
            // The response carries the access token, so it is not logged in full
            android.util.Log.i(TAG, "login response received");
            userInfo = new TencentUserInfo();
            try {
                userInfo.setAccessToken(response.getString("access_token"));
                userInfo.setExpiresIn(response.getString("expires_in"));
                userInfo.setOpenId(response.getString("openid"));
                android.util.Log.i(TAG, response.getString("openid") + ",openid:" + userInfo.getOpenId());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (userInfo != null) {
                requestUserInfo();
            }
        }

    }

    private void requestUserInfo() {

        com.tencent.tauth.a infoListener = new UserInfoListener2(this);
        tencent.a("user/get_simple_userinfo", null, "GET", infoListener, null);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.show();
    }

    /**
     * Needs userInfo from handleLoginResponse. The keys map as figureurl to 30, figureurl_1 to 50
     * and figureurl_2 to 100. A missing key skips the rest, but the pending task still runs; a
     * null response leaves the task unstarted.
     */
    void handleUserInfoResponse(JSONObject response) {
        if (response != null) {
            {
                try {
                    android.util.Log.i(TAG, response.toString());
                    userInfo.setFigureUrl100(response.getString("figureurl_2"));
                    userInfo.setFigureUrl30(response.getString("figureurl"));
                    userInfo.setFigureUrl50(response.getString("figureurl_1"));
                    userInfo.setNickname(response.getString("nickname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runPendingTask();
            }
        }
    }

    /**
     * Starts the task that login() prepared for the current mode; a mode other than 1 or 2 starts
     * nothing.
     */
    private void runPendingTask() {
        if (loginMode == 1) {
            loginTask.execute();
        } else if (loginMode == 2) {
            bindByTokenTask.execute();
        }
    }

    /**
     * Acts only in mode 1 and only while bindTask is null; since bindTask is never cleared, at
     * most one such task starts per manager.
     */
    final void startBindWithoutToken() {
        if (bindTask == null && loginMode == 1) {
            System.out.println("bindWithoutAcmeAccount");
            bindTask = new BindWithoutTokenTask(this);
            bindTask.execute();
        }
    }

    /**
     * Returns before preparing any task if tencent is null. Tasks are created only when the field
     * is null, so a task left from an earlier call is kept.
     */
    public void login(int loginMode, Object param) {
        this.loginMode = loginMode;
        this.loginParam = param;
        if (tencent == null) {
            android.util.Log.e(TAG, "mTencent is null");
            return;
        }
        if(loginTask == null && this.loginMode == 1){
            loginTask = new LoginTask2(this);
        }
        
        if (bindByTokenTask == null && this.loginMode == 2) {
            bindByTokenTask = new BindByTokenTask(this);
        }

        // When tencent.a() is false, the scope list and a LoginListener are passed so the reply
        // reaches handleLoginResponse; otherwise tencent.a(activity) is called with no listener.
        if (!tencent.a()) {
            com.tencent.tauth.b l = new LoginListener(this);
            tencent.a(this.activity, "get_simple_userinfo,"
                    + "get_app_friends,add_share,add_topic,add_one_blog,list_album,upload_pic,add_album,list_photo,get_info,add_weibo,add_t,del_t,add_pic_t,get_repost_list,get_other_info,get_fanslist,get_idollist,add_idol,del_idol", l);
        } else {
            tencent.a(this.activity);
        }

    }

    @SuppressLint("NewApi")
    public void sendResultToAccountManager(Integer result) {
        AuthApiClient client = AuthApiClient.getInstance(null);
        String user = client.getCurrentUser();
        String token = client.getLocalToken();
        android.util.Log.i(TAG, "sendResultToAndroidMgr mUser:" + user);
        String nickname = org.zx.sso.UserJson.getNickname(user);
        String email = org.zx.sso.UserJson.getEmail(user);
        String phone = org.zx.sso.UserJson.getMobile(user);
        android.util.Log.i(TAG, "sendResultToAndroidMgr mAuthtoken:" + user + ",nickname" + nickname + ",email" + email + ",phone" + phone);
        // Prefers phone, then email, then nickname; with no phone and an email present, for
        // example, the email is used.
        String name = (phone != null) ? phone : ((email != null) ? email : nickname);

        AccountHelper.addAccount(token, name, activity.getApplicationContext(), null);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "org.zx.authenticator.ztecloud");
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, token);
        ((AccountAuthenticatorActivity) this.activity).setAccountAuthenticatorResult(intent.getExtras());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Registers the account the same way but sets no authenticator result. Mode 2 only sends
     * message 1; other modes finish with RESULT_OK carrying add_account_result and invoker.
     */
    public void onLoginSuccess(Integer result) {
        AuthApiClient client = AuthApiClient.getInstance(null);
        String user = client.getCurrentUser();
        String token = client.getLocalToken();
        System.out.print("onSuccessLogin mUser:" + user);
        String nickname = org.zx.sso.UserJson.getNickname(user);
        String email = org.zx.sso.UserJson.getEmail(user);
        String phone = org.zx.sso.UserJson.getMobile(user);
        String name = (phone != null) ? phone : ((email != null) ? email : nickname);
        AccountHelper.addAccount(token, name, activity.getApplicationContext(), null);
        if (loginMode == 2) {
            Message msg = resultHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        } else {
            Intent intent = new Intent();
            intent.putExtra("add_account_result", result);
            intent.putExtra("invoker", invoker);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
