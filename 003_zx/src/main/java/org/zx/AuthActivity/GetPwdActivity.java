/*
 * Asks for an email or phone account and runs GetPwdTask to recover its password. validateUsername
 * checks the text and stores it in phone or email. The task's outcome goes to handleResult, which
 * names that stored account in the success dialog, so validation must come before the task. A
 * spinner from showProgress covers the wait, and back dismisses it, cancels the task and finishes.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.AuthComp.ZXSSOApplication;

@SuppressLint("NewApi")
public class GetPwdActivity extends Activity {

	EditText usernameEdit;

	private Button okButton;
	private Button cancelButton;

	String phone = null;
	String email = null;
	AuthApiClient ssoManager = null;

	private ProgressDialog progressDialog = null;

	GetPwdTask getPwdTask = null;

	/**
	 * Hides the spinner. On 0 it shows the success text followed by the account, with phone taken
	 * before email; otherwise it shows the dialog for the error code under the same title.
	 * Exceptions are printed rather than thrown.
	 */
	void handleResult(final int result) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result == 0) {
				String username = phone != null ? phone : email;
				showResultDialog(getString(R.string.activity_getpwd_title),
						getString(R.string.task_get_password_success)
								+ username);
			} else { 
				ResultDialogHelper.showResultDialog(GetPwdActivity.this, result, R.string.activity_getpwd_title); 
			}
		} catch (Exception e) {
			System.out.println("GetPwdActivity toastHandler e=" + e);
		}
	}

	/**
	 * Replaces progressDialog with a new spinner that the back key cannot dismiss; handleResult or
	 * onBackPressed closes it.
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
	 * Accepts an email-shaped string or exactly eleven digits, e.g. "13800138000". A match is
	 * stored in one field with the other cleared, while a failure leaves both fields unchanged.
	 * Empty input returns true here, but validateUsername rejects it first with 40.
	 */
	private boolean parseAccount(String account) {
		boolean ret = true;
		if (account == null || !account.equals("")) {
			Pattern emailPattern = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

			Pattern phonePattern = Pattern.compile("^\\d{11}$");

			Matcher emailMatcher = emailPattern.matcher(account);
			Matcher phoneMatcher = phonePattern.matcher(account);

			if (emailMatcher.matches()) {
				this.email = account;
				this.phone = null;
			} else if (phoneMatcher.matches()) {
				this.phone = account;
				this.email = null;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Returns 0, 40 for an empty name, or 41 when parseAccount rejects the format.
	 */
	final int validateUsername(String username) {
		int ret = 0;
		if (username.equals("")) {
			System.out.println("userInfoHandler USERNAME_NULL");
			ret = 40;
		} else if (!parseAccount(username)) {
			System.out.println("userInfoHandler USERNAME_NOT_FORMAT");
			ret = 41;

		}
		return ret;
	}

	private void initViews() {
		ssoManager = ((ZXSSOApplication) getApplication()).authComponent;
		GetPwdClickListener clickListener = new GetPwdClickListener(this);
		okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(clickListener);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(clickListener);
		usernameEdit = (EditText) findViewById(R.id.username);
	}

	/**
	 * The dialog's single button is handled by a CancelGetPwdListener bound to this activity.
	 */
	private void showResultDialog(String title, String text) {
		new AlertDialog.Builder(GetPwdActivity.this)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton(getString(R.string.comm_confirm),
						new CancelGetPwdListener(this)).show();
	}

	/**
	 * Cancels with interruption and clears the reference so a later request can create a new task;
	 * does nothing when no task exists or it is already cancelled.
	 */
	protected void cancelTask() {
		if (getPwdTask != null && !getPwdTask.isCancelled()) {
			System.out.println("endTask called");
			getPwdTask.cancel(true);
			getPwdTask = null;
		}
	}

	@Override
	public void onBackPressed() {
		System.out.println("onBackPressed");
		// The spinner is dismissed first so it is not left attached to a finishing activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		cancelTask();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_get_pwd);

		initViews();
	}
}
