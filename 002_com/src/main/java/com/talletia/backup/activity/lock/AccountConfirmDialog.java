/*
 * Shows a modal password dialog, checks the password against the server off the main thread, and
 * on success takes one of four actions chosen by the confirm type. The constructor builds and
 * shows the dialog. An OK click shows a spinner and starts a LoginRunnable thread, which calls
 * doLogin and then posts message 100 to handler. ConfirmHandler then dismisses the spinner and
 * calls onLoginResult, which reads loginResult.
 */
package com.talletia.backup.activity.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.cloudbackup.TokenManager;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CBZteAccountName;

public class AccountConfirmDialog {
    public static final int TYPE_RESET_SETUP = 1;
    public static final int TYPE_EXIT_TO_LAUNCHER = 2;
    public static final int TYPE_SETUP = 3;
    public static final int TYPE_UNLOCK = 4;
	public static final String EXTRA_CONFIRM_TYPE = "CONFIRM_TYPE";
    /**
     * Chooses the action onLoginResult takes after a successful login; the constructor replaces
     * this default.
     */
    private int confirmType = TYPE_RESET_SETUP;
    private View.OnClickListener okClickListener = new ConfirmClickListener(this);
    private CBZteAccountName accountName;
    ProgressDialog progressDialog = null;
    EditText passwordInput;
    /**
     * Written by doLogin on the login thread and read by onLoginResult only after LoginRunnable
     * has sent its message; it holds an HTTP status or a RESULT_ code from AccountLoginClient.
     */
    private int loginResult = 0;
    /**
     * The implicit default Handler constructor binds this handler to the looper of the thread that
     * builds the dialog, so results are applied there.
     */
    Handler handler = new ConfirmHandler(this);
    private final int loginDoneWhat = 100;
	private Dialog dialog = null;
	private View contentView = null;
	Activity activity = null;

    public AccountConfirmDialog(Activity activity, int confirmType) {
        this.activity = activity;
        this.confirmType = confirmType;

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(R.layout.z_auth_confirm);
        dialog.setCanceledOnTouchOutside(false);

        View stepsView = dialog.findViewById(R.id.ll_step);
        setContentView(stepsView);

        initViews();
        setupOkButton();
        setDialogSize(activity);
        dialog.show();
    }

    private void setDialogSize(Context context) {
        ViewGroup.LayoutParams lp = computeLayoutParams(context);
        // Only the width comes from computeLayoutParams; the height is taken from the window's
        // existing attributes.
        dialog.getWindow().setLayout(lp.width, dialog.getWindow().getAttributes().height);
    }

    private void launchActivity(Class activityClass) {
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        activity.startActivity(intent);
    }

    /**
     * Returns 90% of the display width and 42% of its height, truncated to int; a 1080x1920
     * display gives 972 by 806 (1920 x 0.42 = 806.4).
     */
    private ViewGroup.LayoutParams computeLayoutParams(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return new ViewGroup.LayoutParams((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.42));
    }

    private void setupOkButton() {
        Button okButton = (Button) dialog.findViewById(R.id.ok);
        okButton.setText(R.string.account_login);
        okButton.setOnClickListener(okClickListener);
    }

	private void startLauncher() {
		activity.startActivity(new Intent(activity, LauncherActivity.class));
	}

	/**
	 * Unlike launchActivity, this adds a START_TYPE extra of LockSetupActivity.START_LAUNCHER.
	 */
	private void launchActivityWithStartType(Class activityClass) {
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);
		Bundle bundle = new Bundle();
		bundle.putInt("START_TYPE", LockSetupActivity.START_LAUNCHER);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

    /**
     * Runs on the login thread. A password shorter than 4 characters fails locally with
     * RESULT_ERROR and never reaches the network; otherwise the account's email and mobile are
     * sent with it.
     */
    final void doLogin() {
        String mPwd = passwordInput.getText().toString();
        if (mPwd == null || mPwd.length() < 4) {
            loginResult = AccountLoginClient.RESULT_ERROR;
        } else {
            AccountLoginClient loginClient = new AccountLoginClient(activity);
            loginClient.initHttpsClient();
            loginResult = loginClient.loginByUserInfo(accountName.getEmail(), accountName.getMobile(), mPwd);
        }
    }

    /**
     * Only a result of exactly 200 counts as success; any other HTTP code, or RESULT_MISSING_INPUT
     * or RESULT_ERROR, shows the failure toast and leaves the dialog open for another try.
     */
    final void onLoginResult() {
        if (loginResult == AccountLoginClient.RESULT_OK) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            // Reset and exit also finish the host activity, while setup and unlock keep it. A type
            // outside 1 to 4 does nothing on success, so the dialog stays up.
            if (confirmType == TYPE_RESET_SETUP) {
                launchActivityWithStartType(LockSetupActivity.class);
                dialog.dismiss();
                activity.finish();
            } else if (TYPE_EXIT_TO_LAUNCHER == confirmType) {
                startLauncher();
                dialog.dismiss();
                activity.finish();
            } else if (TYPE_SETUP == confirmType) {
                launchActivity(LockSetupActivity.class);
                dialog.dismiss();
            } else if (TYPE_UNLOCK == confirmType) {
                LockPreferences.clearLockKey(activity);
                dialog.dismiss();
            }
        } else {
            Toast.makeText(activity, R.string.lockpattern_login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The user cannot cancel the spinner, so it stays until ConfirmHandler dismisses it. It is
     * shown only if the activity is not finishing, but it is returned either way so the handler
     * has an object to dismiss.
     */
    final ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(activity.getString(R.string.Waiting_Message).toString());
        dialog.setCancelable(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private void initViews() {
        Drawable bitmapDraw = loadAvatar();
        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        if (bitmapDraw == null) {
            icon.setBackgroundResource(R.drawable.photo_default);
        } else {
            icon.setBackgroundDrawable(bitmapDraw);
        }

        TextView accountNameView = (TextView) dialog.findViewById(R.id.account);
        accountName = new CBZteAccountName();
        accountNameView.setText(accountName.getAccountNameTxt());

        passwordInput = (EditText) dialog.findViewById(R.id.password);
        // Focus is requested now; ShowKeyboardTask runs 200 ms later on the handler's thread to
        // open the keyboard.
        passwordInput.setFocusableInTouchMode(true);
        passwordInput.requestFocus();
        handler.postDelayed(new ShowKeyboardTask(this), 200);
    }

    private Drawable loadAvatar() {
        Bitmap bitmap = TokenManager.getInstance().getUserImage();
        if (bitmap == null) {
            return null;
        } else {
            return new BitmapDrawable(bitmap);
        }
    }

    public View getContentView() {
		return contentView;
	}

    public void setContentView(View contentView) {
		this.contentView = contentView;
	}

    /**
     * Outside touches do not cancel the dialog, but other cancels, such as the back key, reach
     * this listener.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		this.dialog.setOnCancelListener(listener);
    }
}
