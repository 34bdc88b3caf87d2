/*
 * Lets the user set or replace the six-character numeric lock code and its hint, both kept in
 * LockPreferences. One text watcher enables the round OK button only when the code has six
 * characters and the hint is non-empty, and the click handler checks the same rule before savePwd
 * runs. With no stored code the pair is saved at once; otherwise a dialog decides. The boolean
 * "OpenLock" extra makes a successful save also switch the lock on.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view.CircleProgressBar;

public class SetNumbericPasswordActivity extends Activity {

	CircleProgressBar okButton;
	EditText passWord;
	EditText passwordPrompt;
	Context context;
	/**
	 * Set from the "OpenLock" extra, with a default of false. When true, each successful save also
	 * turns the numeric lock on.
	 */
	boolean bOpenLock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_set_numberic_password_activity);
		context = this;

		okButton = (CircleProgressBar) findViewById(R.id.startButton);
		okButton.setText(R.string.OK);
		okButton.setEnable(false);
		okButton.setOnClickListener(onClickListener);

		passWord = (EditText) findViewById(R.id.password);
		passWord.addTextChangedListener(watcher);

		passwordPrompt = (EditText) findViewById(R.id.passwordPrompt);
		passwordPrompt.addTextChangedListener(watcher);

		Intent intent = getIntent();
		if (intent != null) {
			bOpenLock = intent.getBooleanExtra("OpenLock", false);
		}

	}

	public void onClickTopBarBack(View v) {
		onBackPressed();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String pwd = passWord.getText().toString();
			// Repeats the watcher's test, so a click can only save a six-character code with a
			// non-empty hint.
			if (pwd != null && pwd.length() == 6) {
				String prompt = passwordPrompt.getText().toString();
				if (prompt != null && prompt.length() > 0) {
					savePwd(pwd, prompt);
				}
			}
		}
	};

	/**
	 * Example with stored code 123456 and hint "cat": entering 123456/"dog", 654321/"dog" or
	 * 123456/"cat" opens the change dialog, while 654321/"cat" shows only the prompt notice and
	 * saves nothing. With no stored code, the new pair is written directly and the activity
	 * finishes.
	 */
	private void savePwd(String pwd, String prompt) {
		String oldPwd = LockPreferences.getNumbericLockKey(context);
		String oldPrompt = LockPreferences.getNumbericPrompt(context);
		if (oldPwd != null) {
			if (oldPwd.equals(pwd) || !prompt.equals(oldPrompt)) {
				showChangePwdMsg(pwd, prompt);
			} else {
				showChangePromptMsg();
			}
		} else {
			LockPreferences.setNumbericLockKey(context, pwd);
			LockPreferences.setNumbericPrompt(context, prompt);
			if (bOpenLock) {
				LockPreferences.setNumbericLockOpen(context, true);
			}
			finish();
		}
	}

	/**
	 * A notice only: its confirm button just dismisses it, and the stored values and this screen
	 * stay unchanged.
	 */
	private void showChangePromptMsg() {
		final DialogConfirm dialog = new DialogConfirm(
				context,
				R.layout.dialog_custom,
				getString(R.string.attention), getString(R.string.changePromptdMsg), true,
				true);
		dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Nothing is written until the user presses Change. Cancel only dismisses, so the user can
	 * edit the fields and try again.
	 */
	private void showChangePwdMsg(final String pwd, final String prompt) {
		final DialogConfirm dialog = new DialogConfirm(
				context,
				R.layout.dialog_custom,
				getString(R.string.attention), getString(R.string.changePwdMsg), true,
				false);

		Button confirm = (Button) dialog.getDialogLayout().findViewById(
				R.id.btn_dialog_confirm);
		confirm.setText(R.string.change);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Writes code and hint together, then finishes, in the same way as the first-time
				// path in savePwd.
				LockPreferences.setNumbericLockKey(context, pwd);
				LockPreferences.setNumbericPrompt(context, prompt);
				if (bOpenLock) {
					LockPreferences.setNumbericLockOpen(context, true);
				}
				finish();
			}

		});

		dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean enable = false;
			// Both fields share this watcher, so an edit in either one re-evaluates the button.
			String pwd = passWord.getText().toString();
			if (pwd != null && pwd.length() == 6) {
				String prompt = passwordPrompt.getText().toString();
				if (prompt != null && prompt.length() > 0) {
					enable = true;
				}
			}
			okButton.setEnable(enable);
		}
	};
}
