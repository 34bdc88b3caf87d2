/*
 * Takes an existing email or phone account and its password while holding the QQ or Sina user
 * object it was started with. onCreate reads that object from the extras BindThirdAccActivity
 * sets, and initViews wires the bind button, the show-password box and a shared focus listener.
 * Focus checks run checkUsername and checkPassword, which fill the shared phone, email and
 * password fields ahead of the button press. handleResult, onLoginSuccess and onBindSuccess handle
 * finished operations and read those fields to store the account. onLoginSuccess returns
 * bind_account_result, the extra BindThirdAccActivity checks.
 */
package org.zx.AuthActivity;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.authenticator4android.AccountHelper;
import org.zx.qqlogin.SinaUserInfo;
import org.zx.qqlogin.TencentUserInfo;

@SuppressLint("NewApi")
public class BandAccountActivity extends AccountAuthenticatorActivity implements
		View.OnClickListener {
	
	

	EditText usernameEdit;
	EditText passwordEdit;

	String invoker;

	AuthApiClient ssoManager = null;

	private Button bandButton;
    
	private CheckBox showPasswordBox;
	private TextView getPasswordView;

	String phone = null;
	String email = null;
	String password = null;
	ProgressDialog progressDialog = null;

	boolean fromSettings = false;

	BandAccountTask loginTask = null;
	BindQqTask registerTask = null;
	
	/**
	 * Set from the "sinaAccount" and "QQAccount" extras written by
	 * BindThirdAccActivity.launchForResult, which puts at most one of them, so at least one field
	 * stays null.
	 */
	SinaUserInfo sinaAccount = null;
	TencentUserInfo qqAccount = null;

	/**
	 * Returns the same codes as AddAccountActivity.validateInput, in the same order: 40 empty
	 * username, 42 empty password, 41 bad username, 43 bad password, 0 when all pass. Here the
	 * password field is stored only by isPasswordValid.
	 */
	final int validateInput(String username, String password) {
		int ret = 0;
		if (username.equals("")) {
			System.out.println("userInfoHandler USERNAME_NULL");
			ret = 40;
		} else if (password.equals("")) {
			System.out.println("userInfoHandler PASSWORD_NULL");
			ret = 42;

		} else if (!parseAccount(username)) {
			System.out.println("userInfoHandler USERNAME_NOT_FORMAT");
			ret = 41;

		} else if (!isPasswordValid(password)) {
			System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
			ret = 43;

		}
		return ret;
	}

	private void readInvoker() {
		Intent data = getIntent();
		invoker = data.getStringExtra("invoker");
		System.out.println("invoker:" + invoker);
		if (invoker != null && "setting".equalsIgnoreCase(invoker)) {
			fromSettings = true;
		}
	}

	/**
	 * Maps a view id to its check; ids other than the two edit fields do nothing.
	 */
	@SuppressWarnings("unused")
	void dispatchFocusCheck(int id) {
		switch (id) {
		case R.id.username_edit:
			checkUsername();
			break;
		case R.id.password_edit:
			checkPassword();
			break;
		}
	}

	/**
	 * The phone test is stricter than a plain eleven digits: the number must start with 13, 14, 15
	 * or 18 (with restricted third digits) followed by eight more digits, so "13912345678" matches
	 * but "12345678901" does not. A match is stored in phone or email with the other cleared,
	 * while a failure returns false and leaves both as they were.
	 */
	private boolean parseAccount(String account) {
		boolean ret = true;
		if (account == null || !account.equals("")) {
			Pattern emailPattern = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

			Pattern phonePattern = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0-3,5-9])|(14[5,7]))\\d{8}$");

			Matcher emailMatcher = emailPattern.matcher(account);
			Matcher phoneMatcher = phonePattern.matcher(account);

			if (emailMatcher.matches()) {
				this.email = account;
				this.phone = null;
			} else if (phoneMatcher.matches()) {
				this.email = null;
				this.phone = account;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	private void initViews() {
	    // Here ssoManager comes from the AuthApiClient singleton rather than from the application
	    // object.
	    ssoManager = AuthApiClient.getInstance((Context) null);
	    BandAccountClickListener clickListener = new BandAccountClickListener(this);
		bandButton = (Button) findViewById(R.id.button_band);
		bandButton.setOnClickListener(clickListener);
		
		showPasswordBox = (CheckBox) findViewById(R.id.add_cb_show);
		// This visibility listener is given the whole activity instead of a list of fields.
		showPasswordBox.setOnCheckedChangeListener(new PasswordVisibilityListener2(
				this));
		
		// One listener instance is shared by both edit fields.
		BandFocusChangeListener focusListener = new BandFocusChangeListener(this);
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		usernameEdit.setOnFocusChangeListener(focusListener);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		passwordEdit.setOnFocusChangeListener(focusListener);
		getPasswordView = (TextView) findViewById(R.id.get_password_view);
		getPasswordView.setText(Html.fromHtml("<u>"
				+ getString(R.string.activity_addaccount_find_password)
				+ "</u>"));
		getPasswordView.setOnClickListener(clickListener);
	}

	/**
	 * Dismisses the spinner. A 0 result returns add_account_result 0 with RESULT_OK and closes,
	 * while other codes show a dialog under the bind title. Errors raised while doing this are
	 * printed instead of thrown.
	 */
	void handleResult(final int result) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result == 0) {
				Intent ret = new Intent();
				ret.putExtra("add_account_result", Integer.valueOf(result));
				setResult(RESULT_OK, ret);
				finish();
			} else {
				ResultDialogHelper.showResultDialog(BandAccountActivity.this,result, R.string.comm_bind);
			}
		} catch (Exception e) {
			System.out.println("AddAccountActivity toastHandler e=" + e);
		}

	}

	/**
	 * Creates a fresh non-cancelable spinner in progressDialog, which handleResult and
	 * onBackPressed later dismiss.
	 */
	final void showProgress(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.show();

		progressDialog.setMax(10);
		progressDialog.setCancelable(false);
	}

	/**
	 * Uses the same rule as the login screen: 6 to 16 ASCII letters or digits. "pass1234" passes,
	 * while "pass_1234" fails at the underscore and leaves password unchanged.
	 */
	private boolean isPasswordValid(String password) {
		boolean ret = true;
		if (password == null || !password.equals("")) {
			int len = password.length();
			if (len < 6 || len > 16) {
				ret = false;
			} else {
				String passwd_chars = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
				int i, index;
				for (i = 0; i < len; i++) {
					index = passwd_chars.indexOf(password.charAt(i) + "");
					if (index == -1) {
						ret = false;
						break;
					}
				}
				if (i == len) {
					this.password = password;
				}
			}
		}
		return ret;
	}

	/**
	 * The text is trimmed before the check, so surrounding spaces do not make a valid account
	 * fail; an empty field is skipped.
	 */
	private void checkUsername() {
		String username = usernameEdit.getText().toString().trim();
		if (!username.equals("")) {
			// a valid account is stored as phone or email
			parseAccount(username);
		}
	}

	/**
	 * The password is trimmed the same way, so leading or trailing spaces are not judged; an empty
	 * field is skipped.
	 */
	private void checkPassword() {
		String password = passwordEdit.getText().toString().trim();
		if (!password.equals("")) {
			// a valid password is stored for the later account creation
			isPasswordValid(password);
		}
	}

	/**
	 * The buttons use BandAccountClickListener, so this handler has no body.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Stores the account under phone or email with the local token, then returns the code as
	 * bind_account_result, which BindThirdAccActivity reads for its request code 3.
	 */
	public void onLoginSuccess(Integer result) {
		String token = AuthApiClient.getInstance((Context) null).getLocalToken();
		String username = phone != null ? phone : email;
		AccountHelper.addAccount(token, username, getApplicationContext(), password);
		Intent ret = new Intent();
		ret.putExtra("bind_account_result", result);
		setResult(RESULT_OK, ret);
		finish();
	}

	/**
	 * Also hands the name, account type and token to setAccountAuthenticatorResult so an
	 * AccountManager caller receives them.
	 */
	public void onBindSuccess(Integer result) {
		String token = AuthApiClient.getInstance((Context) null).getLocalToken();
		String username = phone != null ? phone : email;
		AccountHelper.addAccount(token, username, getApplicationContext(), password);
		
		
		final Intent intent = new Intent();

		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
				"org.zx.authenticator.ztecloud");
		intent.putExtra(AccountManager.KEY_AUTHTOKEN, token);

		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("AddAccountActivity requestCode=" + requestCode);
		System.out.println("AddAccountActivity resultCode=" + resultCode);
		if (requestCode == 1) {
			switch (requestCode) {
			case 1:
				// Starting at 1 makes a cancelled or data-less child result count as failure; only
				// an explicit user_register_result of 0 closes this screen with add_account_result
				// 0.
				int result = 1;
				if (resultCode == RESULT_OK && data != null) {
					result = data.getIntExtra("user_register_result", 1);
				}
				if (result == 0) {
					Intent ret = new Intent();
					ret.putExtra("add_account_result", Integer.valueOf(result));
					setResult(RESULT_OK, ret);
					finish();
				}
				System.out.println("onActivityResult result=" + result);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (loginTask != null && !loginTask.isCancelled()) {
			loginTask.cancel(true);
			loginTask = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Back reports add_account_result 1 and no bind_account_result, so BindThirdAccActivity
		// falls back to its default of 1.
		Intent ret = new Intent();
		ret
				.putExtra("add_account_result",
						Integer.valueOf(1));
		setResult(RESULT_OK, ret);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A wrong type in an extra throws ClassCastException, which is caught and printed, and
			// any field not yet assigned stays null.
			sinaAccount = (SinaUserInfo)getIntent().getSerializableExtra("sinaAccount");
			qqAccount = (TencentUserInfo) getIntent().getSerializableExtra("QQAccount");
		} catch (Exception e) {
			System.out.println("e:"+e);
		}
		readInvoker();
		setContentView(R.layout.page_band_account);

		initViews();
	}

}
