/*
 * Registers an account from an email or 11-digit phone and a password, optionally linked to a Sina
 * or QQ identity read from the launching intent. onCreate reads those identities and the invoker
 * extra, then wires the buttons, the show-password checkbox and the edit fields. validateInput
 * checks the form and, as a side effect, fills email, phoneNumber and password.
 * handleRegisterResult adds the Android account and finishes with RESULT_OK on 0, and otherwise
 * shows a result dialog.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.authenticator4android.AccountHelper;
import org.zx.qqlogin.SinaUserInfo;
import org.zx.qqlogin.TencentUserInfo;

@SuppressLint("NewApi")
public class RegisterAndBandActivity extends Activity {
	
	private Button confirmButton;
	private Button cancelButton;

	private CheckBox showPasswordCheckBox;
	EditText usernameEdit;
	EditText passwordEdit;
	EditText passwordConfirmEdit;
	
	AuthApiClient authHelper = null;

	String phoneNumber = null;
	String email = null;
	String password = null;
	private ProgressDialog progressDialog = null;
	RegisterBindTask registerTask = null;
	RegBindQQTask bindTask = null;
	private String username = null;
	String invoker = "";
	SinaUserInfo sinaAccount = null;
	TencentUserInfo qqAccount = null;
	
	
	
	//输入验证
	final int validateInput(String username,String passwd, String confirmPwd) {
		// Checks run in order and the first failure wins: empty username 40, empty password 42,
		// empty confirmation 46, bad username format 41, bad password format 43, bad confirmation
		// format 47, mismatch 48, and 0 when all pass; for example, username "abc" with valid
		// passwords gives 41.
		int result = 0;
		// 帐户名状态检测
		if (username.equals("")) {
			System.out.println("userInfoHandler USERNAME_NULL");
			result = 40;
		}else if(passwd.equals("")){
			System.out.println("userInfoHandler PASSWORD_NULL");
			result = 42;
		} else if(confirmPwd.equals("")) {
			System.out.println("userInfoHandler PASSWORD_CONFIRM_NULL");
			result = 46;
		}else if (!this.isEmailOrPhone(username)) {
			System.out.println("userInfoHandler USERNAME_NOT_FORMAT");
			result = 41;
		} else if (!this.isPasswordFormat(passwd)) {
			System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
			result = 43;
		} else {
			// The password is stored before the confirmation checks, so it stays set even when the
			// method then returns 47 or 48.
			this.password = passwd; // save password.
			if(!this.isPasswordFormat(confirmPwd)) {
				System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
				result = 47;
			}else if(!passwd.equals(confirmPwd)) {
				System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
				result = 48;
			}
		}
		return result;
	}

	
	private void readInvoker() {
		// getStringExtra returns null when the extra is absent, which replaces the empty-string
		// default.
		invoker = getIntent().getStringExtra("invoker");
		System.out.println("invoker:" + invoker);
	}
	
	
	void handleRegisterResult(int result) {
		
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
					
			// On success the Android account is added before the result intent is set, and the
			// activity then finishes with bind_account_result 0.
			if (result == 0) {
				addAccount();
				Intent data = new Intent();
				data.putExtra("bind_account_result", Integer.valueOf(result));
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				ResultDialogHelper.showResultDialog(this, result,
						R.string.comm_register);
			}

		} catch (Exception e) {
			System.out.println("RegisterActivity toastHandler e=" + e);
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
	
	
	private boolean isEmailOrPhone(String username) {
		// An empty name counts as valid and leaves email and phoneNumber unchanged.
		if(username!=null && username.equals("")){
			return true;
		}
		String emailRegex="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern emailPattern=Pattern.compile(emailRegex);
		Matcher emailMatcher=emailPattern.matcher(username);
		// A phone number must be exactly 11 digits; a 10-digit string does not match.
		String phoneRegex="^\\d{11}$";
		Pattern phonePattern=Pattern.compile(phoneRegex);
		Matcher phoneMatcher=phonePattern.matcher(username);
		// Email is tried first. An email match clears phoneNumber and a phone match clears email,
		// so this method leaves at most one of them set for addAccount.
		if(emailMatcher.matches()){
			this.email = username;
			this.phoneNumber = null;
		} else if (phoneMatcher.matches()){
			this.phoneNumber = username;
			this.email = null;
		} else {
			return false;
		}
		return true;
	}

	
	private void initViews() {
		authHelper = AuthApiClient.getInstance(null);
		this.confirmButton = (Button) findViewById(R.id.regband_confirm);
		this.cancelButton = (Button) findViewById(R.id.regband_cancel);
		RegisterBandClickListener mClickListener = new RegisterBandClickListener(this);
		confirmButton.setOnClickListener(mClickListener);
		cancelButton.setOnClickListener(mClickListener);
		
		this.showPasswordCheckBox=(CheckBox)findViewById(R.id.password_cb_show);
		showPasswordCheckBox.setOnCheckedChangeListener(new RegisterBandCheckListener(this));
		
		usernameEdit=(EditText)findViewById(R.id.username_edit);
		passwordEdit=(EditText)findViewById(R.id.password_edit);
		passwordConfirmEdit=(EditText)findViewById(R.id.password_confirm_edit);
		
		//autoFill input edits
		String phone=getIntent().getStringExtra("username");
		if(phone!=null)
			usernameEdit.setText(phone);
		
	}
	
	// 密码合法检查
	private boolean isPasswordFormat(String passwd) {
		// Empty passes here; validateInput rejects empty inputs before it calls this method.
		if(passwd!=null && passwd.equals("")){
			return true;
		}
		int length = passwd.length();
		// Length must be 6 to 16 and every character an ASCII letter or digit: "abc123" passes,
		// while "abc12" (5 characters) and "abc_123" fail.
		if (length < 6 || length > 16)
			return false;

		String allowedChars = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

		for (int i = 0; i < length; i++)
			if (!allowedChars.contains("" + passwd.charAt(i)))
				return false;

		return true;
	}
	
	
	private void addAccount() {
		System.out.println("addAccountToAndroidMgr");
		// Uses the phone number as the account name when it is set, and the email otherwise,
		// together with the cached token and the saved password.
		AccountHelper.addAccount(
				AuthApiClient.getInstance(null).getLocalToken(),
				phoneNumber != null ? phoneNumber : email,
				getApplicationContext(), password);
	}

	@Override
	public void onBackPressed() {
		// Only registerTask is cancelled and cleared here; bindTask is not touched.
		if (registerTask != null && !registerTask.isCancelled()) {
			registerTask.cancel(true);
			registerTask = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra yields null, and an extra of another type throws ClassCastException,
		// which is caught and printed so that the activity still opens.
		try {
			sinaAccount = (SinaUserInfo) this.getIntent().getSerializableExtra(
					"sinaAccount");
			qqAccount = (TencentUserInfo) this.getIntent().getSerializableExtra(
					"QQAccount");
		} catch (Exception e) {
			System.out.println("e:" + e);
		}

		// The layout must be set before initViews looks up its views.
		readInvoker();
		setContentView(R.layout.page_register_band);
		initViews();
	}
}
