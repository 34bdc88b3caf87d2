/*
 * Retries a contact restore and shows its progress in a dialog. A handler, created on the thread
 * that builds the activity, receives the progress reporter's messages. It counts failed contacts
 * and can open a retry prompt. Confirming the prompt reruns a contact restore composer on a worker
 * thread, whose reporter posts start, progress and end messages back to the same handler to update
 * the percent and final result. Tapping the background button, or stopping the activity while that
 * button shows, asks a background service for a notification; resuming or destroying the activity
 * removes it.
 */
package com.talletia.backup.view_blueBG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.contact.ContactRestoreComposer;
import com.talletia.backup.mmi.R;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.reporter.ProgressReporter;
import com.talletia.backup.service.BackgroundRunningService;
import com.talletia.backup.utils.ApplicationConfig;

public abstract class ProcessingActivity extends Activity {
	
	/**
	 * Sent to the service as the processType extra with every command.
	 */
	private static final int RESTORE_OPT = 1;
	
	/**
	 * Its views are only looked up in show(), so the view fields stay null until show() has run.
	 */
	class RestoreContactProcessDialog extends Dialog{
		private TextView restoreContactTextView = null;
		private TextView stateView = null;
		private Button cancelButton = null;
		private Button backgroundButton = null;
		private Button okButton = null;
		/**
		 * Last percent computed by showProcessText, sent to the service under the "pencent" key.
		 */
		private int percentBackground = 0;
		/**
		 * True while the service has been asked to show the notification; progress is forwarded
		 * only then, and it is cleared when removal is sent.
		 */
		private boolean isNotificationShowing = false;

		public RestoreContactProcessDialog(Context context) {
			super(context);
		}
		
		public void setRestoreContactText(String str){
			restoreContactTextView.setText(str);
		}
		
		public void setStateText(String strState){
			stateView.setText(strState);
		}
		
		/**
		 * Each command also carries the current percent, processType 1 and start_service_class 0.
		 */
		private void sendMsgToService(String value) {
			Intent intent = new Intent(ProcessingActivity.this, BackgroundRunningService.class);
			intent.setAction("action_notification_control");

			intent.putExtra("cmd_key", value);
			intent.putExtra("pencent", percentBackground);

			intent.putExtra("processType", RESTORE_OPT);
			intent.putExtra("start_service_class", 0);

			ProcessingActivity.this.startService(intent);
		}

		/**
		 * Builds the layout and binds every view field before super.show(), so the setters and the
		 * end handler work only after this call.
		 */
		@Override
		public void show() {

			setTitle(getString(R.string.retry_restore_contact));
			setContentView(R.layout.restore_contact_dialog);

			restoreContactTextView = (TextView) findViewById(R.id.PercentTxt);
			restoreContactTextView.setText("0%");// initialize

			stateView = (TextView) findViewById(R.id.WaitTxt);
			stateView.setText(getString(R.string.scanning, ""));
						
			cancelButton = (Button) findViewById(R.id.CancleButton);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					restoreContactProcessDialog.dismiss();
				}
			});

			backgroundButton = (Button) findViewById(R.id.BackgroundButton);
			backgroundButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Runs the subclass's startUpdate first, then marks the notification as shown
					// and asks the service to display it.
					ProcessingActivity.this.startUpdate();
					isNotificationShowing = true;
					sendMsgToService("show_notification");
				}
			});
						
			okButton = (Button) findViewById(R.id.OkButton);
	        okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					restoreContactProcessDialog.dismiss();
				}
			});

			super.show();
		}
	}
	
	  /**
	   * Failures reported during the current run; reset to 0 before each retry and compared in
	   * handleRestoreContactEnd.
	   */
	  int contactRestoreFailed = 0; 
	
	protected int doneCount = 0;
	protected int totalCount = 0;
	
	/**
	 * Handed to the composer as its output path for the retry.
	 */
	protected String fullDataPath = "";
	
	RestoreContactProcessDialog restoreContactProcessDialog = null;

	/**
	 * Created as a field, so messages posted from the worker thread are handled on the activity's
	 * creating thread.
	 */
	ContactRestoreHandler contactRestoreHandler = new ContactRestoreHandler();

	@SuppressLint("HandlerLeak")
	class ContactRestoreHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case IProgressReporter.REPORT_START:
				handleRestoreContactStart(msg);
				break;
			case IProgressReporter.REPORT_PROCESS:
				handleRestoreContactProcessint(msg);
				break;
			case IProgressReporter.REPORT_END:
				handleRestoreContactEnd(msg);
				break;
			case IProgressReporter.REPORT_COMPLETED:
				handleRestoreContactCompleted(msg);
				break;
			case IProgressReporter.REPORT_RESTORE_CONTACT_FAIL:
				// Failures are only counted here; the end handler turns the count into the shown
				// result.
				contactRestoreFailed++;
				break;
			case IProgressReporter.SHOW_RESTORE_CONTACT_FAILED_DIALOG:
				showContactRestoreFailedDialog(getString(R.string.contact_restore_fail_title), getString(R.string.contact_restore_fail_content));
				break;
			}
		}

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFunctions.getIsZTETheme();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (restoreContactProcessDialog != null) {
			if (restoreContactProcessDialog.isNotificationShowing == true) {
				restoreContactProcessDialog.isNotificationShowing = false;
				restoreContactProcessDialog.sendMsgToService("remove_notification");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (restoreContactProcessDialog != null) {
			if (restoreContactProcessDialog.isNotificationShowing == true) {
				restoreContactProcessDialog.isNotificationShowing = false;
				restoreContactProcessDialog.sendMsgToService("remove_notification");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (restoreContactProcessDialog != null) {
			// Shows the notification only while the restore is still running: the end handler
			// hides this button, so a finished restore posts nothing.
			if (restoreContactProcessDialog.backgroundButton.getVisibility() == View.VISIBLE && restoreContactProcessDialog.backgroundButton.getText().equals(getString(R.string.Background_button))) {
				restoreContactProcessDialog.isNotificationShowing = true;
				restoreContactProcessDialog.sendMsgToService("show_notification");
			}
		}
	}

	void showContactRestoreFailedDialog(String title, String message) {
		
		final DialogConfirm dialog = new DialogConfirm(this, R.layout.dialog_custom,title, message, true, false);
        View btnView = dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {	
            	dialog.dismiss();
            	// Resetting the counter makes the end result reflect only this retry.
            	contactRestoreFailed = 0;
            	restoreContactProcessDialog = new RestoreContactProcessDialog(ProcessingActivity.this);
    	        restoreContactProcessDialog.setCancelable(false);
    	        restoreContactProcessDialog.show();
    	        // Switched off for the duration of the restore; handleRestoreContactEnd switches
    	        // it back on.
    	        ApplicationConfig.getInstance().setPatchInsertContacts(false);
    	        // restore the contacts again on a worker thread
    	        Thread thread = new Thread(new Runnable()
    			{
    				public void run()
    				{
    					// The reporter is attached before init and compose, so whatever they post
    					// reaches contactRestoreHandler; init runs before getTotalNum, and onEnd
    					// receives the count compose returned.
    					Composer composer = new ContactRestoreComposer(ProcessingActivity.this);
    					composer.setOutPath(fullDataPath);
    					ProgressReporter reporter = new ProgressReporter(contactRestoreHandler);
    					composer.setReporter(reporter);
    					composer.init();
    					reporter.postMsgAllComposerDataCount(composer.getTotalNum());
    					composer.onStart();
    					int count = composer.compose();
    					composer.onEnd(count);
    					reporter.postMsgAllComposerCompleted();
    				}
    			});
    			thread.start();
            }
        });

        View btnView2 = dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle);
        btnView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
	}
	
	
   

	

	/**
     * @Title: startUpdate
     * @Description: 转到后台运行
     * @param
     * @return void
     */
    protected abstract void startUpdate();
	
	/**
	 * 
	 * @Title: sendMsg
	 * @Description:
	 * @param
	 * @return
	 */
	public void sendMsg(int what) {
		// Posts a bare message code with arg2 of 0, for example SHOW_RESTORE_CONTACT_FAILED_DIALOG
		// to open the retry prompt.
		contactRestoreHandler.sendEmptyMessage(what);
	}
	
	/**
	 * Does nothing; the final dialog state is set by the end message instead.
	 */
	void handleRestoreContactCompleted(final Message msg) {
		
	}

	void handleRestoreContactProcessint(final Message msg) {
		
		// The reporter's running count arrives in arg2.
		doneCount = msg.arg2;
		showProcessText();
		
	}

	void handleRestoreContactEnd(final Message msg) {
		
		ApplicationConfig.getInstance().setPatchInsertContacts(true);
		
		// Example: total 10 and failed 3 gives nStatisFull 7 and the partial-success text with 7
		// and 3; failed 10 gives 0 and the failure title.
		if(contactRestoreFailed == 0 ){
			restoreContactProcessDialog.setRestoreContactText("100%");
			restoreContactProcessDialog.setStateText(getString(R.string.restore_full_success));
		}
		else{
			int nStatisFull = totalCount - contactRestoreFailed;
			if(nStatisFull == 0){
				restoreContactProcessDialog.setTitle(getString(R.string.restore_fail));
				restoreContactProcessDialog.setStateText(getString(R.string.restore_fail_tip));
			}else{
				restoreContactProcessDialog.setTitle(getString(R.string.restore_part_success));	
				restoreContactProcessDialog.setStateText(getString(R.string.restore_part_success_tip,nStatisFull,contactRestoreFailed));	
			}
			restoreContactProcessDialog.restoreContactTextView.setVisibility(View.GONE);
		}
		// Leaving only OK visible also keeps onStop from showing the notification again.
		restoreContactProcessDialog.cancelButton.setVisibility(View.GONE);
		restoreContactProcessDialog.backgroundButton.setVisibility(View.GONE);
		restoreContactProcessDialog.okButton.setVisibility(View.VISIBLE);		
	}

	void handleRestoreContactStart(final Message msg) {
		
		// The start message carries the total in arg2 and resets the done count so the dialog
		// shows 0%.
		totalCount = msg.arg2;
		doneCount = 0;
		showProcessText() ;
		
	}
	
	private void showProcessText() {
		StringBuffer sb = new StringBuffer();
		int percent = 0;
		// Integer division floors the value, e.g. 7 of 9 gives 700 / 9 = 77; a total of 0 leaves
		// 0% and avoids dividing by zero.
		if(totalCount > 0) percent = doneCount * 100 / totalCount;
		sb.append(percent + "%");
		restoreContactProcessDialog.percentBackground = percent;
		restoreContactProcessDialog.setRestoreContactText(sb.toString());
		// Forwards the new percent to the service only while the notification is up.
		if (restoreContactProcessDialog.isNotificationShowing == true) {
			restoreContactProcessDialog.sendMsgToService("update_notification");
		}

	}
	
}
