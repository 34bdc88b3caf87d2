/*
 * Drives the Sina login for one activity. authorize starts the SDK authorization with the app key
 * and callback URL from AuthConfig; SinaAuthListener stores the tokens and uid in user,
 * fetchSinaUsersInfo requests the profile, and UserInfoListener fills nickname and image before
 * calling checkAccountBindStatus. That shows a progress dialog and runs CheckBindTask when
 * useTokenBind is set, otherwise LoginTask, and their results come back through
 * doBindCloudAccount, handleBindResult, finishWithAccount or onLoginSucceeded. The tasks and
 * listeners use the package-private fields directly, and each task clears its own field when done.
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

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.b_2;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.authenticator4android.AccountHelper;
import org.zx.config.AuthConfig;
import org.zx.sso.UserJson;

/**
 *   manage all activities and asyn tasks for sina login
 *
 */
public class SinaAccountManager {
	AuthApiClient authManager = null;
	Activity activity = null;
	public a_2 weiboSession;
	private b_2 authRequest = null;
	String userInfoJson = null;
	SinaUserInfo user = new SinaUserInfo();
	/**
	 * Read once when the class loads, so a later AuthConfig.setProperty does not change them; a
	 * missing key leaves null.
	 */
	private static final String appKey = AuthConfig.getInstance().getProperty("sina_appkey");
	private static final String callbackUrl = AuthConfig.getInstance().getProperty("sina_callback");
	/**
	 * Selects the mode: true checks and binds through the local token and reports success as
	 * message 1 to handler; false logs in or binds through the tasks and ends the activity with a
	 * result.
	 */
	private boolean useTokenBind = false;
	LoginTask loginTask = null;
	CheckBindTask checkBindTask = null;
	BindTask bindTask = null;
	/**
	 * Set by readInvoker; on success it routes the login through finishWithAccount instead of
	 * onLoginSucceeded.
	 */
	boolean fromSettings = false;
	ProgressDialog progressDialog;
	public com.weibo.sdk.android.a.a usersApi;
	private Handler handler = null;
	String invoker;
	UiHandler uiHandler = new UiHandler(this);

	public SinaAccountManager(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		authManager = AuthApiClient.getInstance(activity.getApplicationContext());
		readInvoker();
	}
	
	void doBindCloudAccount(int result) {
		System.out.println("DBG--doBindACMEAcount-useTokenBind" + useTokenBind);
		// In token mode the bind call runs on the calling thread and its status goes straight to
		// handleBindResult; otherwise BindTask does the work in the background.
		if(useTokenBind) {
			System.out.println("doBindACMEAcount call toastHandle");
			int status = authManager.bindSinaByToken(authManager.getLocalToken(), user);
			handleBindResult(status);
		} else {
			bindWithoutCloudAccount();
		}
	}
	
	void handleBindResult(int status) {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			System.out.println("SinaAccountManager-status:" + status + ",useTokenBind=" + useTokenBind);
			// 0 is success; every other status is shown through ResultDialogHelper with the
			// sina_title_activity_auth title.
			switch (status) {
			case 0: // success
				if (useTokenBind) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				} else {
					Intent intent = new Intent();
					intent.putExtra("add_account_result", Integer.valueOf(status));
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
				break;
			default:
				ResultDialogHelper.showResultDialog(activity, status,
						R.string.sina_title_activity_auth);
				break;
			}
		} catch (Exception e) {
			System.out.println("SinaAccountManagerActivity toastHandler e=" + e);
		}
	}
	
	private void readInvoker() {
		invoker = activity.getIntent().getStringExtra("invoker");
		System.out.println("invoker:" + invoker);
		if (invoker != null && "setting".equalsIgnoreCase(invoker)) {
			fromSettings = true;
		}
	}

	private void requestShowProgress() {
		// Sent through uiHandler so showProgressDialog runs on that handler's thread rather than
		// the caller's.
		Message msgRequestShowProgress = new Message();
		msgRequestShowProgress.what = 1;
		uiHandler.sendMessage(msgRequestShowProgress);
	}
	
	final void checkAccountBindStatus() {
		System.out.println("DBG--checkAccountBindStatus");
		requestShowProgress();
		if (useTokenBind) {
			checkBindTask = new CheckBindTask(this);
			checkBindTask.execute();
		} else {
			loginTask = new LoginTask(this);
			loginTask.execute();
		}
	}

	final void showProgressDialog() {
		// One dialog is made lazily and reused; the result handlers dismiss or cancel it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(R.string.comm_waiting);
		}
		progressDialog.show();
	}
	
	private void bindWithoutCloudAccount() {

		// Reuses the field when set; BindTask clears it on finishing, so each completed bind
		// leaves room for a new task.
		if (bindTask == null) {
			bindTask = new BindTask(this);
		}
		bindTask.execute();
	}
	
	public void authorize() {
		System.out.println("DBG--:authorize");
		authRequest = b_2.a(appKey, callbackUrl);
		authRequest.a(activity, new SinaAuthListener(this));
	}
	@SuppressLint("NewApi")
	public void finishWithAccount(Integer result) {
		AuthApiClient authManager = AuthApiClient.getInstance(null);
	    String user = authManager.getCurrentUser();
	    String token = authManager.getLocalToken();
	    String nickname = UserJson.getNickname(user);
	    String email = UserJson.getEmail(user);
	    String mobile = UserJson.getMobile(user);
	    // The account name falls back from mobile to email to nickname: no mobile but an email
	    // gives the email, and neither gives the nickname, which may itself be null.
	    if (mobile == null) {
	    	if (email != null) {
	    		mobile = email;
	    	} else {
	    		mobile = nickname;
	    	}
	    }

	    AccountHelper.addAccount(token, mobile, activity.getApplicationContext(), null);
	    
		//return authaccount to AccountManager
	    Intent intent = new Intent();
	    intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mobile);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "org.zx.authenticator.ztecloud");
		intent.putExtra(AccountManager.KEY_AUTHTOKEN, token);
	    ((AccountAuthenticatorActivity)activity).setAccountAuthenticatorResult(intent.getExtras());

		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	public void setUseTokenBind(boolean useTokenBind) {
		this.useTokenBind = useTokenBind;
	}
	
	public String fetchSinaUsersInfo() {
		System.out.println("DBG---getSinaUsersInfo:" + weiboSession + ",uid=" + user.getUid());
		if(weiboSession != null) {
			usersApi = new com.weibo.sdk.android.a.a(weiboSession);
			// Long.parseLong throws NumberFormatException when uid is null or not a number. The
			// returned string is userInfoJson as it stands at that point; UserInfoListener sets it
			// when the profile arrives.
			usersApi.a(Long.parseLong(user.getUid()),new UserInfoListener(this));
		}

		return userInfoJson;
	}
	
	public void onLoginSucceeded(Integer result) {
		AuthApiClient authManager = AuthApiClient.getInstance(null);
		String mUser = authManager.getCurrentUser();
		String mToken = authManager.getLocalToken();
		System.out.print("onSuccessLogin mUser:" + mUser);
		String nickname = UserJson.getNickname(mUser);
		String email = UserJson.getEmail(mUser);
		String mobile = UserJson.getMobile(mUser);

		if (mobile == null) {
			if (email != null) {
				mobile = email;
			} else {
				mobile = nickname;
			}
		}
		AccountHelper.addAccount(mToken, mobile, activity.getApplicationContext(), null);
		System.out.println("SinaAccountManager-onSuccessLogin:useTokenBind=" + useTokenBind);
		// Token mode only signals message 1 to the caller's handler; otherwise the result code is
		// returned and the activity ends.
		if (useTokenBind) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.sendToTarget();
		} else {
			Intent intent = new Intent();
			intent.putExtra("add_account_result", Integer.valueOf(result.intValue()));
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

}
