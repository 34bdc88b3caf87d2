/*
 * Shows and manages a signed-in user's two third-party bindings, with Sina in the first slot and
 * QQ in the second. onCreate builds the views and binders. Each onResume reloads the user JSON to
 * set each slot's nickname and button label, then makes unbind buttons unclickable for users with
 * neither phone nor email. Binding goes through the Sina or Tencent managers and unbinding QQ
 * through an UnbindTencentTask; results return in handleUnbindResult or onActivityResult.
 */
package org.zx.AuthActivity;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.authenticator4android.AccountHelper;
import org.zx.qqlogin.SinaAccountManager;
import org.zx.qqlogin.TencentAccountManager;
import org.zx.qqlogin.TencentUserInfo;
import org.zx.sso.UserJson;

public class ThirdpartyManageActivity extends AccountAuthenticatorActivity {
	Button firstBandButton; // 按鈕1
	Button secondBandButton; // 按鈕2
	private TextView firstAccountName;
	private TextView secondAccountName;

	AuthApiClient authHelper = null;

	private String userInfo = null;

	private ProgressDialog progressDialog = null;
	/**
	 * Starts at 1 and becomes 0 after a successful unbind or a successful bind result;
	 * onBackPressed returns it as unband_thirdparty_result.
	 */
	private int unbindResult = 1;

	/**
	 * handleUnbindResult uses these flags to pick which slot to reset, then clears both in its
	 * finally block.
	 */
	boolean firstAccountBound = false; // 按鈕的初始狀態 true: 綁定; false:沒綁定
	private boolean secondAccountBound = false; // 按鈕的初始狀態 true: 綁定; false:沒綁定

	// 当"解绑"操作时，此任务不为null
	UnbindTask unbindTask = null;

	UnbindTencentTask unbindQqTask = null;
	String sessionToken = null;
	private SinaAccountManager sinaBinder =null;
	
	String bindText = null;
	private String unbindText = null;
	private String sinaNickname = null;

	// Tencent Account
	TencentUserInfo qqAccount = null;
	private String tag = "ThirdpartyManageActivity";
	private TencentAccountManager qqBinder = null;

	DialogInterface.OnClickListener dialogClickListener = new ThirdpartyFinishListener(
			this);

	// 初始化窗口元素
	private void initViews() {
		authHelper = AuthApiClient.getInstance(null);
		// Cached user JSON; loadAccountInfo reloads it before each use.
		userInfo = authHelper.getCurrentUser();

		this.firstBandButton = (Button) findViewById(R.id.button1_band);
		this.secondBandButton = (Button) findViewById(R.id.button2_band);
		ThirdpartyBindClickListener btnListener = new ThirdpartyBindClickListener(
				this);
		firstBandButton.setOnClickListener(btnListener);
		secondBandButton.setOnClickListener(btnListener);

		this.firstAccountName = (TextView) findViewById(R.id.band_account_name1);
		this.secondAccountName = (TextView) findViewById(R.id.band_account_name2);

		bindText = getString(R.string.bind_thirdpart_button);
		unbindText = getString(R.string.unbind_thirdpart_button);

		// 适配
		LayoutScaler layoutScaler = LayoutScaler.getInstanceForSize(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());
		// Both buttons and the title bar are scaled to the current display's width and height.
		layoutScaler.scaleButton(firstBandButton);
		layoutScaler.scaleButton(secondBandButton);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.band_title);
		ImageView titleIcon = (ImageView) findViewById(R.id.band_title_icon);
		layoutScaler.scaleLayoutAndIcon(titleLayout, titleIcon);

		qqBinder = new TencentAccountManager(this, null);
		sinaBinder = new SinaAccountManager(this, null);
	}

	void handleUnbindResult(int result) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// On success the slot to reset is chosen by the flags. For an unbind started by
			// unbindQq with firstAccountBound false, only secondAccountBound is true, so the
			// second slot gets the bind label and the notice text.
			if (result == 0) {
				unbindResult = 0;
				if (firstAccountBound) {
					firstBandButton.setText(bindText);
					firstAccountName
							.setText(getString(R.string.bind_thirdpart_notice));
				} 
				
				else if (secondAccountBound){
					this.secondBandButton.setText(this.bindText);
					secondAccountName.setText(getString(R.string.bind_thirdpart_notice));
				}
				
				Toast.makeText(this, getString(R.string.dialog_unbind_success),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.dialog_unbind_fail),
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			System.out.println("ThirdpartyManageActivity toastHandler e=" + e);
		} finally {
			firstAccountBound = false;
			secondAccountBound = false;
		}
	}

	final void showProgressDialog(String title, String msg) {
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		progressDialog.setTitle(title);
		progressDialog.show();
		progressDialog.setMax(10);
		progressDialog.setCancelable(false);
	}


	// 更换secondBandButton的文字
	private void updateBindButton(boolean needUnbind) {
		if (needUnbind) {
			// With a QQ binding the second button shows the unbind title; otherwise it shows the
			// bind label.
			secondBandButton.setText(R.string.dialog_unbind_title);
		} else {
			secondBandButton.setText(R.string.comm_bind);
		}
	}

	// 不允许匿名用户解绑帐号
	private void disableUnbindIfAnonymous() {
		System.out.println("XYZ:--anonymousUnallowedUnbind-userinfo="
				+ userInfo);

		// A user with neither mobile nor email in the JSON cannot unbind. Any button whose text
		// equals unbindText is made unclickable, while buttons showing other text stay active.
		if (UserJson.getMobile(userInfo) == null && UserJson.getEmail(userInfo) == null) {
			String firstButtonText = firstBandButton.getText().toString()
					.trim();
			if (firstButtonText.equals(unbindText)) {
				firstBandButton.setClickable(false);
			}
			String secondButtonText = secondBandButton.getText().toString()
					.trim();
			if (secondButtonText.equals(unbindText)) {
				secondBandButton.setClickable(false);
			}
		}
	}

	// auth成功后，加载帐号信息
	private void loadAccountInfo() {
		System.out.println("XYZ:---userinfo=" + this.userInfo);
		// Reloaded from the client on each call, so the line printed above shows the previous
		// value.
		userInfo = authHelper.getCurrentUser();

		/**
		 * 从exten中获取新浪的昵称,并更新text
		 */
		sinaNickname = null;
		try {
			// A missing "exten", "ext_sina" or "sina_nick" key throws JSONException, and
			// sinaNickname stays null.
			String exten = new JSONObject(userInfo).getString("exten");
			System.out.println("XYZ:---exteninfo=" + exten);
			if (exten != null) {
				String sinaUserInfo = new JSONObject(exten)
						.getString("ext_sina");
				if (sinaUserInfo != null) {
					sinaNickname = new JSONObject(sinaUserInfo)
							.getString("sina_nick");
				}
			}
		} catch (JSONException e) {
			System.out.println("XYZ:---JSONException-e=" + e);
		}

		// update qq text
		String qqInfo = UserJson.getTencentExt(userInfo);
		// qqAccount is replaced when QQ info is present; otherwise it is cleared.
		if (qqInfo != null) {
			System.out.println("XYZ:---qqinfo=" + qqInfo);

			this.qqAccount = new TencentUserInfo(qqInfo);
		} else {
			this.qqAccount = null;
		}

		// Without a nickname the first slot shows the bind notice and label.
		if (sinaNickname != null) {
			firstAccountName.setText(sinaNickname);
			//更改按钮名称
			firstBandButton.setText(unbindText);
		} else {
			firstAccountName.setText(getString(R.string.bind_thirdpart_notice));
			firstBandButton.setText(bindText);
		}
		
		if (this.qqAccount != null) {
			this.secondAccountName.setText(qqAccount.getNickname());
			updateBindButton(true);
		} else {
			secondAccountName.setText(getString(R.string.bind_thirdpart_notice));
			updateBindButton(false);
		}

		disableUnbindIfAnonymous();
	}

	final void unbindQq() {
		sessionToken = authHelper.getLocalToken();
		// A second call while unbindQqTask is set, or a call without a local token, does nothing.
		if (unbindQqTask == null && sessionToken != null) {
			this.showProgressDialog(getString(R.string.dialog_unbind_title),
					getString(R.string.comm_waiting));
			// Marks the second slot so that handleUnbindResult knows which slot to reset.
			secondAccountBound = true;
			unbindQqTask = new UnbindTencentTask(this);
			unbindQqTask.execute(new Void[0]);
		}
	}

	final void bindQq() {
		sessionToken = authHelper.getLocalToken();
		// The session token is re-read from the client before each QQ bind.
		qqBinder.login(2, sessionToken);
	}

	final void bindSina() {
		System.out.println("bindSina");
		sinaBinder.setUseTokenBind(true);
		sinaBinder.authorize();
	}

	/**
	 * Builds the account manager result. The name prefers phone, then email, then nickname, so a
	 * user with only an email gets the email as name. The account is added with the local token
	 * and no password, and the name, type and token become the authenticator result before the
	 * activity finishes.
	 */
	public void sendResultToAccountManager(Integer result) {
		// 获取用户信息
		AuthApiClient sClient = AuthApiClient.getInstance(null);
		String mUser = sClient.getCurrentUser();
		String mAuthtoken = sClient.getLocalToken();

		Log.i(tag, "sendResultToAndroidMgr mUser:" + mUser);

		String nick = UserJson.getNickname(mUser);
		String email = UserJson.getEmail(mUser);
		String phone = UserJson.getMobile(mUser);
		Log.i(tag, "sendResultToAndroidMgr mAuthtoken:" + mUser + ",nickname="
				+ nick + ",email=" + email + ",phone=" + phone);
		String accountName = null;
		if (phone != null) {
			accountName = phone;
		} else if (email != null) {
			accountName = email;
		} else {
			accountName = nick;
		}

		AccountHelper
				.addAccount(mAuthtoken, accountName, getApplicationContext(), null);

		// 结果返回
		Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
				"org.zx.authenticator.ztecloud");
		intent.putExtra(AccountManager.KEY_AUTHTOKEN, mAuthtoken);
		// Must come before finish, because AccountAuthenticatorActivity delivers the stored result
		// when it finishes.
		this.setAccountAuthenticatorResult(intent.getExtras());

		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		System.out.println("ThirdpartyManageActivity requestCode="
				+ requestCode + ",resultCode=" + resultCode);
		// Only request code 5 is handled; a missing intent or a result code other than RESULT_OK
		// counts as failure code 1.
		if (requestCode == 5) {
			int result = 1;
			if (resultCode == RESULT_OK && resultIntent != null) {
				result = resultIntent.getIntExtra("band_account_result", 1);
			}
			System.out.println("onActivityResult result=" + result);
			// Code 0 reloads the account info and toasts success, 12 toasts the
			// task_bind_user_exist message, and any other code toasts a bind failure.
			if (result == 0) {
				unbindResult = 0;
				// 绑定成功后刷新帐号信息
				loadAccountInfo();
				Toast.makeText(this, getString(R.string.dialog_bind_success),
						Toast.LENGTH_LONG).show();
			} else if (result == 12) {
				Toast.makeText(this, getString(R.string.task_bind_user_exist),
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(this, getString(R.string.dialog_bind_fail),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		System.out.println("ModifyPwdActivity onBackPressed");
		System.out.println("ModifyPwdActivity result =" + unbindResult);
		// Cancels a running unbindTask and dismisses the progress dialog before returning
		// unbindResult to the caller.
		if (this.unbindTask != null && !unbindTask.isCancelled()) {
			unbindTask.cancel(true);
			unbindTask = null;
		}

		if (this.progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		Intent data = new Intent();
		data.putExtra("unband_thirdparty_result", Integer.valueOf(unbindResult));
		// RESULT_OK is sent even when unbindResult is 1, so callers read the extra to learn the
		// outcome.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thirdparty_account_manage);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume also refreshes both slots after returning from a bind flow.
		loadAccountInfo();
	}

}
