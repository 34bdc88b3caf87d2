/*
 * Shows a splash screen, then sends the user on to the next screen. onCreate either shows a dialog
 * that closes the activity when the auto-backup status is set, or starts a background runnable.
 * That runnable updates the external card name, starts a data import, and sleeps until a minimum
 * splash time has passed. It then posts a message to the handler, which calls gotoLauncherActivity
 * on the handler's thread. That method opens the numeric password check, the new-lock attention
 * screen or the launcher, and finishes this activity in each case.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.activity.lock.LockActivity;
import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.activity.lock.numericPassword.CheckNumbericPassword;
import com.talletia.backup.activity.lock.numericPassword.NewLockAttentionActivity;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.format.td.CompatibletdOKBData;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;

public class StartSplashActivity extends Activity {

	private Context context = null;
	/**
	 * Minimum splash time in milliseconds; the time the background work took is subtracted from it
	 * before sleeping.
	 */
	private static final int SPLASH_DISPLAY_LENGHT = 1000;
	private static final int SPLASH_DISPLAY_LENGHT360 = 1500; //for 360
	private static final int finsh = 100;

	// apply handler for different event
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case finsh:
			   gotoLauncherActivity();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		context = this;
	    set360Firstpublished();
		if (ApplicationConfig.getInstance().isBaiduFirstpublished) {
			findViewById(R.id.publishedBaidu).setVisibility(View.VISIBLE);
		}

		// When the auto-backup status is set, no worker thread starts, so the activity ends only
		// through the dialog's confirm button.
		if (BackupApplication.getAutoBackupStatus()) {
			showAutoBackupDialog();
		} else {
			new Thread(new myThread()).start();
		}
	}
 
	private void set360Firstpublished() {
		if (ApplicationConfig.getInstance().is360Firstpublished()) {
			final LinearLayout linearLayout_id_360 = (LinearLayout) this
					.findViewById(R.id.published360);
			linearLayout_id_360.setVisibility(View.VISIBLE);
		}
	}

	private void showAutoBackupDialog() {
		final DialogConfirm dialog = new DialogConfirm(this,
				R.layout.dialog_custom,
				getString(R.string.Account_mgr_Attention),
				getString(R.string.autobackup_is_running), true,
				true);
		View okBut = dialog.getDialogLayout().findViewById(
				R.id.btn_dialog_confirm);
		okBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
	}

	private void gotoLockActivity() {
		Intent intent = new Intent(StartSplashActivity.this,
				LockActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("lockActivity", 0);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	protected void goNewLockAttention() {
		final Intent intent = new Intent(StartSplashActivity.this, NewLockAttentionActivity.class);
		startActivity(intent);
		finish();
	}
	private void gotoLauncherActivity() {
		// Order matters: an enabled numeric lock wins, and a stored lock key without the numeric
		// lock leads to the attention screen.
		if (LockPreferences.isNumbericLockOpen(StartSplashActivity.this)) {
			final Intent intent = new Intent(StartSplashActivity.this,
					CheckNumbericPassword.class);
			startActivity(intent);
			finish();
		} else if (LockPreferences.getLockKey(context) != null) {
			goNewLockAttention();
		} else {
			Intent mainIntent = new Intent(StartSplashActivity.this,
					LauncherActivity.class);
			startActivity(mainIntent);
			finish();
		}
	}

	class myThread implements Runnable {

		@Override
		public void run() {

			long startTime = System.currentTimeMillis();
			Message message = new Message();
			message.what = finsh;

			/* Update the ExtCard name */
			ApplicationConfig.getInstance().setExtCardName(com.talletia.backup.view_blueBG.LauncherActivity.getSDExtCardName(context));
			CompatibletdOKBData compatibleOKBData = CompatibletdOKBData.getInstance();
			compatibleOKBData.startImportOKBData();
			long passedTime = System.currentTimeMillis() - startTime;
			System.out.println("Pre doing cost time:"+passedTime);
			int splashTime = SPLASH_DISPLAY_LENGHT;
			if (ApplicationConfig.getInstance().is360Firstpublished()) {
				splashTime = SPLASH_DISPLAY_LENGHT360;
			}
			// Example: if the work took 400 ms against the 1000 ms default, the thread sleeps 600
			// ms; work that takes longer than splashTime skips the sleep.
			if (passedTime < splashTime) {
				try {
					Thread.sleep(splashTime - passedTime);
				} catch (InterruptedException e) {
					// An interrupted sleep is only printed; the message is still sent, so
					// navigation simply happens earlier.
					e.printStackTrace();
				}
			}
			myHandler.sendMessage(message);
		}
	}
}
