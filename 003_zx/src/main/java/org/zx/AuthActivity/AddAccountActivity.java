/*
 * Collects an account name and password, checks them locally, and turns a successful sign-in,
 * registration or bind into an entry in the device account store before returning to the caller.
 * validateInput and its helpers fill the shared phone, email and password fields, and the success
 * handlers later read those fields, so validation has to run before any of them. Long operations
 * run in LoginTask and RegisterTask2, and their outcomes are handled by switchToast,
 * handleRegisterResult, onLoginSuccess and onBindSuccess. progressDialog is the spinner that those
 * paths dismiss, and the QQ and Sina logos start third-party login through their helper objects.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.AuthComp.ZXSSOApplication;
import org.zx.authenticator4android.AccountHelper;
import org.zx.qqlogin.SinaAccountManager;
import org.zx.qqlogin.TencentAccountManager;

@SuppressLint("NewApi")
public class AddAccountActivity extends AccountAuthenticatorActivity implements View.OnClickListener {

	private ImageView qqLogoView; 
	private ImageView sinaLogoView;

	EditText usernameEdit;
	EditText passwordEdit;

	String invoker;

	AuthApiClient ssoManager = null;

	private Button loginButton;
	private Button registerButton;
	private TextView getPasswordView;
	private CheckBox showPasswordBox;


	/**
	 * Filled by parseAccount, which sets one of phone and email and clears the other; when a
	 * username is built from them, phone is taken first.
	 */
	String phone = null;
	String email = null;
	/**
	 * Set only once the password has passed isPasswordValid.
	 */
	String password = null;
	/**
	 * Null when no spinner is showing; the result handlers and onBackPressed dismiss it and reset
	 * it to null.
	 */
	ProgressDialog progressDialog = null;

	boolean fromSettings = false;

	/**
	 * Kept so onBackPressed can cancel a running task; registerTask also serves as the guard in
	 * handleUserChoice against starting a second registration.
	 */
	LoginTask loginTask = null;
	RegisterTask2 registerTask = null;

	private TencentAccountManager qqAuthHelper = null;
	private SinaAccountManager sinaAuthHelper = null;

	/**
	 * Returns 0 when both fields pass, otherwise the code of the first failed check in this order:
	 * 40 empty username, 42 empty password, 41 bad username format, 43 bad password format.
	 * Emptiness is checked before format, so "abc" with an empty password yields 42, not 41.
	 * parseAccount runs before the password checks, so phone or email can change even when the
	 * call returns 43.
	 */
	final int validateInput(String username, String password) {
		int ret = 0;
		if (username.equals("")) {
			System.out.println("userInfoHandler USERNAME_NULL");
			ret = 40;
		}else if (password.equals("")) {
			System.out.println("userInfoHandler PASSWORD_NULL");
			ret = 42;

		}else if (!parseAccount(username)) {
			System.out.println("userInfoHandler USERNAME_NOT_FORMAT");
			ret = 41;

		} else if (!isPasswordValid(password)) {
			System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
			ret = 43;

		}  else {
			// isPasswordValid has already stored this same value before returning true.
			this.password = password;
		}
		return ret;

	}

	private void readInvoker() {
		Intent data = getIntent();
		invoker = data.getStringExtra("invoker");
		System.out.println("invoker:" + invoker);
		// Compared case-insensitively, so "Setting" or "SETTING" also set fromSettings.
		if (invoker != null && "setting".equalsIgnoreCase(invoker)) {
			fromSettings = true;
		}
	}

	/**
	 * Returns true for an email-shaped string (word characters, an @, a dotted domain) or exactly
	 * eleven digits, storing it in email or phone and clearing the other; any other non-empty
	 * string returns false and leaves both fields untouched. An empty string skips the checks and
	 * returns true, though validateInput rejects empties first. Example: "13800138000" fails the
	 * email pattern and matches the phone one.
	 */
	private boolean parseAccount(String account) {
		boolean ret = true;
		if (account == null || !account.equals("")) {
			Pattern emailPattern = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

			Pattern phonePattern = Pattern.compile("^\\d{11}$");

			Matcher emailMatcher = emailPattern.matcher(account);
			Matcher phoneMatcher = phonePattern.matcher(account);

			// matches() tests the whole string, so an email embedded in extra text is rejected.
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

		AddAccountClickListener clickListener = new AddAccountClickListener(this);
		loginButton = (Button) findViewById(R.id.button_login);
		loginButton.setOnClickListener(clickListener);

		registerButton = (Button) findViewById(R.id.button_register);
		registerButton.setOnClickListener(clickListener);

		showPasswordBox = (CheckBox) findViewById(R.id.add_cb_show);
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);

		// The visibility listener receives only the password field, so toggling the box leaves the
		// username field unchanged.
		EditText[] editList = { passwordEdit };
		showPasswordBox.setOnCheckedChangeListener(new PasswordVisibilityListener(
				editList));

		getPasswordView = (TextView) findViewById(R.id.get_password_view);
		// Wrapping the label in <u> tags renders the find-password link underlined.
		getPasswordView.setText(Html.fromHtml("<u>"
				+ getString(R.string.activity_addaccount_find_password)
				+ "</u>"));
		getPasswordView.setOnClickListener(clickListener);
		
		// Both helpers are built with this activity and a null second argument; the logo clicks in
		// onClick depend on them being created here.
		qqAuthHelper = new TencentAccountManager(this, null);
		sinaAuthHelper = new SinaAccountManager(this, null); 
		qqLogoView = (ImageView)findViewById(R.id.qq_logo_view);
		qqLogoView.setOnClickListener(this);
		sinaLogoView = (ImageView)findViewById(R.id.sina_logo_view);
		sinaLogoView.setOnClickListener(this);

	}

	/**
	 * Handles a finished login. It hides the spinner, then on 0 returns add_account_result 0 with
	 * RESULT_OK and closes, while any other code is shown through ResultDialogHelper under the
	 * login title. Exceptions are caught and printed so a failure while showing the dialog does
	 * not escape.
	 */
	void switchToast(int errorCode) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (errorCode == 0) {
				Intent ret = new Intent();
				ret.putExtra("add_account_result", Integer.valueOf(errorCode));
				setResult(RESULT_OK, ret);
				finish();
			} else {
				ResultDialogHelper.showResultDialog(AddAccountActivity.this,errorCode, R.string.comm_login);
			}
		} catch (Exception e) {
			System.out.println("AddAccountActivity toastHandler e=" + e);
		}
	}

	/**
	 * Replaces progressDialog with a new spinner marked non-cancelable, so the back key does not
	 * dismiss it; only the handlers that dismiss progressDialog close it.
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
	 * Accepts 6 to 16 characters drawn only from ASCII digits and letters: "abc123" passes, while
	 * "abc12" (5 chars) and "abc 123" (space) fail. The password field is written only when the
	 * loop ends without a break, that is when every character was found in the allowed set.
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
	 * Registers the account under phone if set, otherwise email, with whatever token the
	 * AuthApiClient singleton holds locally at call time.
	 */
	private void addAccountToAndroidMgr() {
		System.out.println("addAccountToAndroidMgr");
		String token = AuthApiClient.getInstance((Context) null).getLocalToken();
		String username = phone != null ? phone : email;
		AccountHelper.addAccount(token, username, getApplicationContext(),
				password);
	}

	/**
	 * Works like switchToast but for registration. A 0 result first stores the account through
	 * addAccountToAndroidMgr and then returns add_account_result 0, while other codes show a
	 * dialog under the register title.
	 */
	final void handleRegisterResult(final int result) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result == 0) {
				addAccountToAndroidMgr();
				Intent ret = new Intent();
				ret.putExtra("add_account_result", Integer.valueOf(result));
				setResult(RESULT_OK, ret);
				finish();
			}else {
				ResultDialogHelper.showResultDialog(AddAccountActivity.this,result, R.string.comm_register);
			}
		} catch (Exception e) {
			System.out.println("RegisterActivity toastHandler e=" + e);
		}
	}

	/**
	 * Only choice 0 starts registration, and only while registerTask is null, so a repeated result
	 * cannot launch a second task; the spinner is shown before execute so it covers the whole run.
	 */
	public void handleUserChoice(int choice){
		if (choice == 0) {
			if(registerTask==null) {
				showProgress(getString(R.string.comm_register),
						getString(R.string.comm_waiting));
				registerTask = new RegisterTask2(this);
				registerTask.execute();
			} 
		} 
	}

	/**
	 * Stores the account as addAccountToAndroidMgr does, then returns the given code as
	 * add_account_result.
	 */
	public void onLoginSuccess(Integer result) {
		String token = AuthApiClient.getInstance((Context) null).getLocalToken();
		String username = phone != null ? phone : email;
		AccountHelper.addAccount(token, username, getApplicationContext(),
				password);
		Intent ret = new Intent();
		ret.putExtra("add_account_result", result);
		setResult(RESULT_OK, ret);
		finish();
	}
	
	/**
	 * Besides storing the account, passes the name, account type and token to
	 * setAccountAuthenticatorResult, so an AccountManager request that opened this activity
	 * receives them when it finishes.
	 */
	public void onBindSuccess(Integer result) {
		String token = AuthApiClient.getInstance((Context) null).getLocalToken();
		String username = phone != null ? phone : email;
		AccountHelper.addAccount(token, username, getApplicationContext(),
				password);
		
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
				if (resultCode == RESULT_OK && data != null) {
					// A missing extra defaults to 1, which handleUserChoice ignores, so only an
					// explicit 0 triggers registration.
					int result = data.getIntExtra("user_choose_result", 1);
					System.out.println("AddAccountActivity-user_choose_result result="+result); 
					handleUserChoice(result);
				}
 
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (loginTask != null && !loginTask.isCancelled()) {
			loginTask.cancel(true);
			loginTask = null;
		}
		if(registerTask!=null && !registerTask.isCancelled()) {
			registerTask.cancel(true);
			registerTask = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Back still returns RESULT_OK; the caller tells cancellation apart by add_account_result
		// being 1 instead of 0.
		Intent ret = new Intent();
		ret.putExtra("add_account_result", Integer.valueOf(1));
		setResult(RESULT_OK, ret);
		finish();
	}
 
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.sina_logo_view:
			// Token binding is turned off before each Sina authorization.
			sinaAuthHelper.setUseTokenBind(false);
			sinaAuthHelper.authorize();
			break;
		case R.id.qq_logo_view:
			qqAuthHelper.login(1,null);
			break;
		default:
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssoManager = ((ZXSSOApplication) getApplication()).authComponent;

		// readInvoker needs only the intent, so it can run before the layout; initViews must
		// follow setContentView because it looks up views in that layout.
		readInvoker();
		setContentView(R.layout.page_add_account);

		initViews();
	}
}
