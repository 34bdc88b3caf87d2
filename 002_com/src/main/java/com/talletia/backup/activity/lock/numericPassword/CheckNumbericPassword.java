/*
 * Asks for the stored six-character numeric lock code in a dialog and, on a match, acts on the
 * mode passed in the "checkMode" extra: open the launcher, switch the lock off, or open the screen
 * that sets a new code. onCreate reads the mode and builds the dialog. The text watcher enables OK
 * only at six characters, the click listener compares the entry with LockPreferences, and goNext
 * acts on the mode. The activity finishes after a match or when the dialog is cancelled, so it
 * does not stay on screen behind a closed dialog.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.mmi.R;

public class CheckNumbericPassword extends Activity {

	private TextView title;
	Button okButton;
	private EditText password;
	Dialog dialog;
	private Context context = null;
	/**
	 * Key for the int extra that selects one of the three MODE_ values. A missing extra or a null
	 * intent leaves MODE_ENTER_APP.
	 */
	public static final String CHECK_MODE = "checkMode";
	public static final int MODE_CHECK_PWD_BEFORE_CLOSE = 302;
	public static final int MODE_CHECK_PWD_BEFORE_EDIT = 301;
	public static final int MODE_ENTER_APP = 300;
	private int checkMode = MODE_ENTER_APP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		if (intent != null) {
			checkMode = intent.getIntExtra(CHECK_MODE, MODE_ENTER_APP);
		}

		showDialog();
	}

	private void showDialog() {
		try {
			dialog = new Dialog(context, R.style.DialogStyle);
			dialog.setContentView(R.layout.z_input_numberic_password_dialog);
			// Back still cancels the dialog, which reaches the cancel listener and finishes this
			// activity.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);// 点击外部不消失

			password = (EditText) dialog.findViewById(R.id.password);
			password.addTextChangedListener(watcher);

			okButton = (Button) dialog.findViewById(R.id.okButton);
			okButton.setEnabled(false);
			okButton.setOnClickListener(onClickListener);

			title = (TextView) dialog.findViewById(R.id.title);
			// The title view stays hidden until a wrong code is submitted; checkPassWord then
			// shows it.
			title.setVisibility(View.GONE);

			TextView prompt = (TextView) dialog
					.findViewById(R.id.passwordPrompt);
			// A null stored hint hides the prompt line; otherwise the hint is appended to the
			// passwordMsg string.
			String str = LockPreferences.getNumbericPrompt(context);
			if (str == null) {
				prompt.setVisibility(View.GONE);
			} else {
				prompt.setText(getString(R.string.passwordMsg) + str);
			}

			adapteWindowSize();
			dialog.setOnCancelListener(listener);

			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the dialog width to 90% of the display width and keeps the height the window already
	 * has; for example, a 1080-pixel-wide display gives a width of 972.
	 */
	private void adapteWindowSize() {
		ViewGroup.LayoutParams p = adapterWindowSize(context);
		dialog.getWindow().setLayout(p.width,
				dialog.getWindow().getAttributes().height);
	}

	/**
	 * 获取Window的高度和宽度
	 */
	private static ViewGroup.LayoutParams adapterWindowSize(Context ctx) {

		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int h = display.getHeight();
		int w = display.getWidth();
		int width = (int) (w * 0.9);
		// The cast truncates; for example, 0.42 of 1920 is 806.4, which becomes 806.
		int height = (int) (h * 0.42);
		return new ViewGroup.LayoutParams(width, height);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String pwd = password.getText().toString();

			if (pwd != null) {
				checkPassWord(pwd);
			}
		}
	};

	/**
	 * Compares the entry with the key stored by LockPreferences. A null stored key never matches,
	 * so no entry passes until a code has been set. On a mismatch the dialog stays open and the
	 * title view is shown.
	 */
	private void checkPassWord(String pwd) {
		String lockKey = LockPreferences.getNumbericLockKey(context);
		if (lockKey != null && lockKey.equals(pwd)) {
			dialog.dismiss();
			goNext();
		} else {
			title.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every branch, including an unknown mode, ends in finish(), so this activity closes once the
	 * code is accepted.
	 */
	private void goNext() {
		switch (checkMode) {
		case MODE_ENTER_APP:
			startActivity(new Intent(this, LauncherActivity.class));

			break;

		case MODE_CHECK_PWD_BEFORE_CLOSE:
			LockPreferences.setNumbericLockOpen(context, false);// 关闭密码锁
			break;
		case MODE_CHECK_PWD_BEFORE_EDIT:
			Intent intent = new Intent();
			intent.setClass(context, SetNumbericPasswordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		finish();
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
			String pwd = password.getText().toString();
			// Only exactly six characters enable OK. Any other length, shorter or longer, disables
			// it again on the next edit.
			if (pwd != null && pwd.length() == 6) {
				enable = true;
				
				// 键盘没有自动收起,手动收起
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				if(imm.isActive()){
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);		
				}
			}
			okButton.setEnabled(enable);
		}
	};

	DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Dismisses the dialog and finishes the activity, so cancelling leaves no empty
			// activity behind and runs no mode action.
			dialog.dismiss();
			finish();

		}
	};
}
