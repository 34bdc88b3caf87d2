/*
 * Drives a one-key backup and restore screen by handing the work to a ChangePhoneViewI, picked as
 * a cloud or local view from the launching intent's extras. initChangePhoneView must run before
 * the handlers or getDisplayData, because it sets the view and the backup date they read. For
 * either handler, step 1 shows a confirmation dialog and step 2 starts the work directly. Backup
 * runs preBackup in an AsyncTask behind a cancelable progress dialog, then calls postBackup on the
 * UI thread. Restore runs only when the app is the default SMS app.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talletia.backup.common.Logging;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.DefaultSmsUtil;
import com.talletia.backup.view_blueBG.ChangePhoneCloundView;
import com.talletia.backup.view_blueBG.ChangePhoneLocalView;
import com.talletia.backup.view_blueBG.ChangePhoneViewI;

public class OneKeyBackupPresenter {
	private Activity activity = null;
	private ChangePhoneViewI changephoneBaseView;
	private String displayDate;
	private final int DIALOG_CHANGE_PHONE_BACKUP = 1;
	private final int DIALOG_CHANGE_PHONE_RESTORE = 2;
	private ProgressDialog waitingDialog = null;
	private AsyncTask<Void, Void, Integer> task;

	public OneKeyBackupPresenter(Activity activity) {
		this.activity = activity;
	}

	public void handlerBackup() {
		int step = changephoneBaseView.getBackupStep();

		// Any step value other than 1 or 2 is ignored.
		if (1 == step) {
			showMyDialog(DIALOG_CHANGE_PHONE_BACKUP);
		} else if (2 == step) {
			startBackupTask();
		}
	}

	public void handlerRestore() {
		int step = changephoneBaseView.getRestoreStep();

		if (1 == step) {
			showMyDialog(DIALOG_CHANGE_PHONE_RESTORE);
		} else if (2 == step) {
			startRestoreTask();
		} else if (3 == step) {
			// Step 3 only shows a toast, and other values do nothing.
			Toast.makeText(activity, activity.getString(R.string.noChangePhoneFile), Toast.LENGTH_SHORT).show();
		}
	}

	public void initChangePhoneView() {
		changephoneBaseView = getChangePhoneView();
		displayDate = changephoneBaseView.getLastBackupDate();
	}

	public String getDisplayData() {
		return displayDate;
	}

	public boolean isRequestFromClound() {
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getExtras();

		// The default of 13 means a missing OptType key counts as local, so only an OptType of
		// exactly -12 selects the cloud view.
		return bundle != null
				&& bundle.getInt("OptType", 13) == -12;
	}

	public void changePhoneViewRestore() {
		changephoneBaseView.doRestore();
	}

	private ChangePhoneViewI getChangePhoneView() {
		ChangePhoneViewI i = null;

		if (isRequestFromClound()) {
			Logging.d("CHANGEPHONE: request from clound");
			i = new ChangePhoneCloundView(activity);
		} else {
			Logging.d("CHANGEPHONE: request from local");
			i = new ChangePhoneLocalView(activity);
		}

		return i;
	}

	// Asks for confirmation before starting a backup or restore
	private void showMyDialog(final int id) {

		String title = activity.getString(R.string.dialog_title);
		String msg = "";

		if (id == DIALOG_CHANGE_PHONE_BACKUP) {
			title = activity.getString(R.string.dialog_title);
			// displayDate comes from initChangePhoneView, so it is stale or null if that step was
			// skipped.
			msg = String.format(activity.getString(R.string.dialog_changePhone_backup),
					displayDate);

		} else if (DIALOG_CHANGE_PHONE_RESTORE == id) {
			title = activity.getString(R.string.App_Restore);
			msg = String.format(activity.getString(R.string.dialog_changePhone_restore),
					displayDate);

		}

		final DialogConfirm dialog = new DialogConfirm(activity, R.layout.dialog_custom, title,
				msg, true, false);

		// Confirming dismisses the dialog first and then starts the action that matches the id the
		// dialog was built with.
		dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						if (id == DIALOG_CHANGE_PHONE_BACKUP) {
							startBackupTask();
						} else if (DIALOG_CHANGE_PHONE_RESTORE == id) {
							startRestoreTask();
						}
					}
				});

		dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	private void startBackupTask() {
		// The field holds only the latest backup task, so stopTask can cancel it. Restore never
		// sets it.
		task = new BackupTask();
		task.execute();
	}

	private void startRestoreTask() {

		// When the app is not the default SMS app, only the warning is shown and the restore is
		// not queued, so the user must trigger it again.
		if (!DefaultSmsUtil.isSmsDefaultApp()) {

			DefaultSmsUtil.showGetSmsWarning(activity);
		} else {
			changePhoneViewRestore();
		}
	}

	// Runs the backup preparation off the UI thread behind a waiting dialog
	class BackupTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showWaitingDialog();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// This runs on a worker thread, and its integer result passes unchanged to postBackup.
			return changephoneBaseView.preBackup();
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			try {
				// The progress dialog is closed before the result is used, and any exception here
				// is printed rather than thrown.
				waitingDialog.dismiss();
				if (!isCancelled()) {
					changephoneBaseView.postBackup(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showWaitingDialog() {

		waitingDialog = new ProgressDialog(activity);
		waitingDialog.setMessage(activity.getString(R.string.PleaseWait));
		waitingDialog.setIndeterminate(true);
		// A cancelable dialog lets the back key reach onCancel, which cancels the running backup
		// task.
		waitingDialog.setCancelable(true);
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				stopTask();
				dialog.dismiss();
			}
		});
		waitingDialog.show();
	}

	public void stopTask() {
		if (task != null) {
			// Passing true allows the worker thread running preBackup to be interrupted.
			task.cancel(true);
		}
	}
}
