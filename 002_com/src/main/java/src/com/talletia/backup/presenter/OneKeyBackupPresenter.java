/*
 * Runs a one-key change-phone backup and restore for a host activity. initChangePhoneView must run
 * first: it picks a cloud or local view from the launching intent, stores it in
 * changephoneBaseView and caches the view's last backup date. handlerBackup and handlerRestore
 * then read the view's current step and either ask for confirmation in a dialog that shows that
 * date, start the work at once, or, for restore only, show a toast. Backup calls preBackup on a
 * background AsyncTask behind a cancelable progress dialog and passes the result to postBackup.
 * Restore goes ahead only when the app is the default SMS app.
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

import com.talletia.backup.common.Logger;
import com.talletia.backup.common.view.DialogHelper;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.DefaultSmsUtil;
import com.talletia.backup.view_blueBG.ChangePhoneCloundView;
import com.talletia.backup.view_blueBG.ChangePhoneLocalView;
import com.talletia.backup.view_blueBG.ChangePhoneViewI;

public class OneKeyBackupPresenter {
	private Activity activity = null;
	
	/**
	 * Holds only the most recently started backup task; stopTask cancels this one.
	 */
	private AsyncTask task;
			
	private String displayDate;
	
	
	/**
	 * These ids choose both the dialog's text and the action the confirm button runs.
	 */
	private final int DIALOG_CHANGE_PHONE_BACKUP = 1;
	private final int DIALOG_CHANGE_PHONE_RESTORE = 2;
	
	/**
	 * Null until initChangePhoneView assigns it.
	 */
	ChangePhoneViewI changephoneBaseView;
	 
	 ProgressDialog waitingDialog = null;
	 
	 public OneKeyBackupPresenter( Activity activity){
		 this.activity = activity;
	 }
	 
	 private ChangePhoneViewI getChangePhoneView(){
			
			ChangePhoneViewI result;
		
			if(isRequestFromClound()){
				Logger.log("CHANGEPHONE: request from clound" );
				result =  new ChangePhoneCloundView(activity);
			}else{
				Logger.log("CHANGEPHONE: request from local");
				result =  new ChangePhoneLocalView(activity);
			}
			
			return result;
		}
	 
	 private void showMyDialog(final int id) {
		 String title = activity.getString(R.string.dialog_title);
		    String text = "";
		    // Any other id leaves the text empty and the title generic, and the confirm button
		    // then only dismisses the dialog.
		    if (DIALOG_CHANGE_PHONE_BACKUP == id) {
		         title = activity.getString(R.string.dialog_title);
		         // displayDate fills the format placeholder, so it reflects the date cached by
		         // initChangePhoneView.
		         text = String.format(activity.getString(R.string.dialog_changePhone_backup), displayDate);
		    } else if (DIALOG_CHANGE_PHONE_RESTORE == id) {
		         title = activity.getString(R.string.App_Restore);
		         text = String.format(activity.getString(R.string.dialog_changePhone_restore), displayDate);
		    }
		    
		    
		    final DialogHelper dialog = new DialogHelper(activity, R.layout.dialog_custom,
		    		title,
		    		text, true, false);
		    dialog.getCustomView().findViewById(R.id.btn_dialog_confirm)
		    .setOnClickListener(new View.OnClickListener(){

		    	@Override
		    	public void onClick(View v) {
		    		dialog.dismiss();
		    		if (DIALOG_CHANGE_PHONE_BACKUP == id) {
		    			startBackupTask();
		    		} else if (DIALOG_CHANGE_PHONE_RESTORE == id) {
		    			startRestoreTask();
		    		}
		    		
		    	}
		    	
		    });
		    
		    dialog.getCustomView().findViewById(R.id.btn_dialog_cancle)
		    .setOnClickListener(new View.OnClickListener(){

		    	@Override
		    	public void onClick(View v) {
		    		dialog.dismiss();
		    	}
		    });
}
	    
	    final void showWaitingDialog() {
			waitingDialog = new ProgressDialog(activity);
			waitingDialog.setMessage(activity.getString(R.string.PleaseWait));
		    waitingDialog.setIndeterminate(true);
		    waitingDialog.setCancelable(true);
		    waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) may interrupt the background thread; AsyncTask then calls
					// onCancelled instead of onPostExecute, so postBackup is not reached.
					stopTask();
					dialog.dismiss();
				}
		    });
		    waitingDialog.show();
		}
	    
	    final void startBackupTask(){
	        // A new task is created on each call because an AsyncTask instance can execute only
	        // once; the field now points at this run.
	        task = new BackupTask();
	        task.execute();
	    }

	    final void startRestoreTask(){
			// Without default-SMS status, only the warning is shown and the restore does not
			// start.
			if (!DefaultSmsUtil.isSmsDefaultApp()) {
				DefaultSmsUtil.showGetSmsWarning(activity);
			} else {
				changePhoneViewRestore();
			}
	    }

	    class BackupTask extends AsyncTask<Void, Void, Integer> {

	        @Override
	        protected Integer doInBackground(Void... unused) {
	            // Runs off the main thread; the integer it returns goes unchanged to postBackup.
	            return changephoneBaseView.preBackup();

	        }

	        @Override
	        protected void onPostExecute(Integer result) {
	            super.onPostExecute(result);
	            // The dismissal and postBackup share one try, so an exception in either is printed
	            // and does not propagate.
	            try {
	                waitingDialog.dismiss();
	                if (!isCancelled()) {
	                    changephoneBaseView.postBackup(result);
	                    
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // onPreExecute runs on the UI thread before doInBackground, so the waiting dialog
	            // is up before the work begins.
	            showWaitingDialog();
	        }
	    }
	    
	    public void changePhoneViewRestore(){
	    	changephoneBaseView.doRestore();
	    }

	    public String getDisplayData() {
	        return displayDate;
	    }

	    public void handlerBackup(){
	        int state = changephoneBaseView.getBackupStep();
	        // Step 1 asks for confirmation first, step 2 starts the backup directly, and any other
	        // step does nothing.
	        if (1 == state) {
	            showMyDialog(DIALOG_CHANGE_PHONE_BACKUP);
	        } else if (2 == state) {
	            startBackupTask();
	        }
	    }

	    public void handlerRestore() {
	        int state = changephoneBaseView.getRestoreStep();
	        if (1 == state) {
	            showMyDialog(DIALOG_CHANGE_PHONE_RESTORE);
	        } else if (2 == state) {
	            startRestoreTask();
	        } else if (3 == state) {
	            Toast.makeText(activity, activity.getString(R.string.noChangePhoneFile),
	                Toast.LENGTH_SHORT).show();
	        }
	    }
	    

	    
	    public void initChangePhoneView() {
	        changephoneBaseView = getChangePhoneView();
	        // The date is read once here and reused by every later dialog until this method runs
	        // again.
	        displayDate = changephoneBaseView.getLastBackupDate();

	        
	    }
	    
	    public boolean isRequestFromClound() {
			boolean result = false;
			Intent src = activity.getIntent();
			Bundle bundle = src.getExtras();
			if (bundle != null) {
				// A missing OptType falls back to 13; only the value -12 marks the request as
				// coming from the cloud.
				int type = (Integer) bundle.getInt("OptType", 13);
				if (type == -12) {
					result = true;
				}
			}
			return result;
		}
	    
	    public void stopTask() {
	    	if (null != task) {
	    		task.cancel(true);
	    	}
	    }

}
