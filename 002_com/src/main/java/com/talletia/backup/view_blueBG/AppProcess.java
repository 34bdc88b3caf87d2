/*
 * Runs the progress screen for backing up or restoring apps, on top of the lists, counters and
 * button that it inherits from ProcessActivity. The caller's "ProcessType" extra picks the mode: 1
 * is backup and 2 is restore. That choice decides which bundle list is read, the title, the
 * SD-card receiver type, the cancel dialog text and the log type. Each app becomes one row map,
 * and only the first row starts animated. When background running is configured, stopping the
 * screen while the background button shows posts a notification through BackgroundRunningService.
 * Later percent updates refresh that notification, and onResume and onDestroy take it down.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.service.BackgroundRunningService;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppProcess extends ProcessActivity implements ControlEventActivity {
	private Context context = null;
	
	private int mOpt = -1;	
	/**
	 * Filled only in restore mode from the "backupAppInfoList" extra; it stays null for backup.
	 */
	private List<BackupAppInfo> readyForRestoreApps;

    /**
     * 1 means backup and 2 means restore. Any other value, including 0 when there are no extras,
     * leaves typeOpt, the lists and the dialog text unset.
     */
    private int mProcessType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.startThreadRun();
		typeProcess = 1;
		context = this;

		// The background button is only revealed under this configuration, and onStop checks both
		// its visibility and its text before posting a notification.
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()) {
			updateButton.setVisibility(View.VISIBLE);
			updateButton.setText(R.string.Background_button);
		}
	}
	
	@Override
	protected void getDataFromActivity() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the activity is not finished; mProcessType stays 0 and neither list is
		// loaded.
		if(null == bundle){
			Logging.e("bundle null");						
		}
		else {
		    mProcessType = bundle.getInt("ProcessType");
			// Backup mode sets typeOpt 0 and stores the list in the inherited backupApkinfo. A
			// missing list finishes the activity.
			if(1 == mProcessType){
				mOpt = bundle.getInt("OptType");
				typeOpt = 0;
				
				fullAppsPath= PathInfo.getFolderPath();
				if(null == getDataFromBkActivity(bundle)){
					finish();
				}
			}
			else if(2 == mProcessType){
				// Restore mode sets typeOpt 1. Here a missing list is detected through the boolean
				// result instead of a null check.
				typeOpt = 1;
				fullAppsPath= PathInfo.getFolderPath();
				if(false == getDataFromRSActivity(bundle)){
					finish();
				}
			}
		}
	}
	
	/**
	 * Stores the list in the inherited field and also returns it, so the caller can test for null.
	 */
	private List<BackupAppInfo> getDataFromBkActivity(Bundle bundle){
		backupApkinfo = bundle.getParcelableArrayList("backupAppInfoList");
		return backupApkinfo;
	}
	@Override
	public List<BackupAppInfo> getRestoreAppListItem(){
		return readyForRestoreApps;
	}
	
	private boolean getDataFromRSActivity(Bundle bundle){
		readyForRestoreApps = bundle.getParcelableArrayList("backupAppInfoList");
		return (readyForRestoreApps == null) ? false: true;
	}
	
	@Override
	protected void setProcessActivityTitle() {
		// typeOpt 0 gives the backup title and 1 gives the restore title. Any other value leaves
		// the default title.
		if(typeOpt == 0) {
		    this.setTitle(getString(R.string.appbackupfileinfotitle));		    
		}
		else if(typeOpt == 1) {
		    this.setTitle(getString(R.string.ProcessRestoreTitle));	        
		}		
	}

	@Override
	protected void createDataTypeIntegerList() {
		// Only the APPS data type is registered, so the inherited process handles nothing but
		// apps.
		mIntAppList.add(Integer.valueOf(DataType.APPS.ordinal()));
	}	

	@Override
	protected boolean addAppsToMapForRestore(){
		// Builds one row per app. For example, three apps give three maps: the first has
		// animationDrawable true and the processing_1 status drawable, the other two have null
		// status, and appCount rises by 3. It assumes readyForRestoreApps is non-null.
		for(int i = 0; i < readyForRestoreApps.size(); ++i){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("DATA_NAME", readyForRestoreApps.get(i).getAppname());
			map.put("PERCENT", null);
			if(i == 0) {
				map.put("animationDrawable", true);
				map.put("STATUS", getResources().getDrawable(R.drawable.processing_1));
			} else {
				map.put("animationDrawable", false);
				map.put("STATUS", null);
			}
			map.put("drawn", false);
			dataMapList.add(map);
			appCount++;
		}
		return true;
	}
	 
	@Override
	protected void addAppsToMapForBackup(){
		// Same row layout as the restore list, but taken from backupApkinfo.
		for(int i = 0; i < backupApkinfo.size(); ++i ){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("DATA_NAME", backupApkinfo.get(i).getAppname());
			map.put("PERCENT", null);
			if(i == 0) {
				map.put("animationDrawable", true);
				map.put("STATUS", getResources().getDrawable(R.drawable.processing_1));
			} else {
				map.put("STATUS", null);
				map.put("animationDrawable", false);
			}
			map.put("drawn", false);
			dataMapList.add(map);
			appCount++;
		}  
	}

	@Override
	protected void onResume() {

		// Returning to the screen takes down the notification that onStop posted.
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3() && isNotificationShowing ) {
			removeBackgroundNotification();
		}
		
		// Re-registers before super.onResume, so SD-card events are routed to this screen in the
		// current mode.
		setSDCardBroadcastReceiver(this);
		
		super.onResume();
		
		Logging.d("onResume");
	}

    private void setSDCardBroadcastReceiver(ControlEventActivity active) {
        // For any other mode the receiver's context is left unchanged, but this activity still
        // becomes the top activity for unmount handling.
        if (1 == mProcessType) {
            SDCardBroadcastReceiver.getInstance().setContext(context, SDCardBroadcastReceiver.Type.BackUp);
        }else if (2 == mProcessType) {
            SDCardBroadcastReceiver.getInstance().setContext(context, SDCardBroadcastReceiver.Type.RestoreApp);
        }
        ActivityForUnMountTCard.getInstance().setTopActivity(active);
    }
	@Override
	protected void closeSelf() { 		
        // CLEAR_TOP with SINGLE_TOP brings an existing LauncherActivity instance back and drops
        // the activities above it instead of stacking a new one.
        Intent in = new Intent( this, LauncherActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
   			 Intent.FLAG_ACTIVITY_SINGLE_TOP); 
        startActivity(in);
	}
    @Override
	protected void handleCancleClick(){		
		super.handleCancleClick();
		// Passes the hold flag's value at this moment. The dialog's listeners capture that copy,
		// so later flag changes do not affect it.
		showProcessCancle(
				LauncherActivity.class,
				m_bHoldEvent);
	}
    private void showProcessCancle(final Class<? extends Activity> cls,final boolean m_bHoldEvent) {
    	String title = null;
        String content = null;
        
        // Title and message follow the mode. Any other mode leaves both null.
        if(1 == mProcessType){
        	title = getString(R.string.ProcessBackCancleTitle).toString();
        	content = getString(R.string.ProcessBackCancleContent).toString();

        }else if(2 == mProcessType){
        	title = getString(R.string.ProcessRestoreCancleTitle).toString();
        	content = getString(R.string.ProcessRestoreCancleContent).toString();
        }
    	Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// OK returns to the launcher only when input is not being held.
                    	if(!m_bHoldEvent){
                    	    Intent in = new Intent(context, cls);
                    	    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                    	    		 Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		                context.startActivity(in);
                    	}
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            // Back is always reported as consumed, so it never falls through to
                            // the dialog's own cancel path, even when navigation is skipped.
                            case KeyEvent.KEYCODE_BACK:
                            	if(!m_bHoldEvent){
                            	    Intent in = new Intent(context, cls);
                            	    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                            	    		 Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		                        context.startActivity(in);
                            	}
                                return true;
                        }
                        return false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {                        
                	    // Unlike OK and Back, a cancel navigates whatever the hold flag says.
                	    Intent in = new Intent(context, cls);
                	    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                	    		 Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                context.startActivity(in);
                    }                 
                }).create();
        dialog.show();       
    }
    	
    
	@Override
	public void writeLogFile(boolean bCancled){
		// The log type is 3 for backup and 4 for every other mode, and it is set before the
		// superclass writes the log.
		processType = 4;
		if(1 == mProcessType)
			processType = 3;
		super.writeLogFile(bCancled);
	}


	/**
	 * True between startBackgroundNotification and removeBackgroundNotification. It gates both the
	 * removal and the percent updates.
	 */
	private boolean isNotificationShowing = false;
	
	@Override
	protected void startUpdate() {

		// The background button sends the user to the home screen. The resulting onStop then posts
		// the notification.
		operateAsHome();
	}
	
	private void operateAsHome(){
	    // Launching the HOME category moves this task to the background without finishing the
	    // activity.
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    startActivity(intent);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(ApplicationConfig.getInstance().isBackgroundRunning2_3()){
			
			// The inherited isCancelToOnStop suppresses the notification when the stop comes from
			// a cancel.
			if(false == isCancelToOnStop){
				Logging.d("---------------------------------onStop");

				// the background button is visible
				if(updateButton.getVisibility() == View.VISIBLE 
						&& updateButton.getText().equals(getString(R.string.Background_button))) {

					startBackgroundNotification();
				}
		
				
			}
		}
	}
	
	private void removeBackgroundNotification(){
		
		isNotificationShowing = false;
		sendMsgToService("remove_notification");
		
	}
	
	@Override
	protected void onDestroy() {

		// Makes sure a posted notification does not outlive the activity.
		if(ApplicationConfig.getInstance().isBackgroundRunning2_3()){
			Logging.d("---------------------------------onDestroy");

			if(isNotificationShowing) {
				Logging.d("---------------------------------isNotificationShowing");
				removeBackgroundNotification();
			}
		}
		
		super.onDestroy();
	}
	
	private void startBackgroundNotification(){

		isNotificationShowing = true;
		sendMsgToService("show_notification"); 
		
	}
	
	
	private void sendMsgToService(String cmd){
		// Every command carries the last stored percent, typeOpt as the process type and a fixed
		// start_service_class of 1.
		Intent intent = new Intent(this, BackgroundRunningService.class);
		intent.setAction("action_notification_control");
		intent.putExtra("cmd_key", cmd);
		intent.putExtra("pencent", percentBackground);
		intent.putExtra("processType", typeOpt);
		intent.putExtra("start_service_class", 1);
		
		startService(intent);
		
	}
	
	@Override
	protected void setProgressbarPercent(int percent) {
		super.setProgressbarPercent(percent);
		
		if(ApplicationConfig.getInstance().isBackgroundRunning2_3()){
			// The percent is stored even while no notification shows, so a later show_notification
			// starts from the latest value.
			percentBackground = percent;
			
			if(isNotificationShowing) {                                      
				sendMsgToService("update_notification");
			}
		}
		
	}
	
	private int percentBackground = 0;

	// While set, all user input to this activity is swallowed.
	private boolean m_bHoldEvent = false;
	@Override
	public void setHoldEventFlag() {
		m_bHoldEvent = true;
	}

	@Override
	public void resetHoleEventFlag() {
		m_bHoldEvent = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While held, the event is reported as handled and never reaches the views. The three
		// dispatch methods below follow the same rule.
		return (m_bHoldEvent == false) ? (super.dispatchKeyEvent(event))
				: true;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return (m_bHoldEvent == false) ? (super
				.dispatchPopulateAccessibilityEvent(event)) : true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return (m_bHoldEvent == false) ? (super.dispatchTouchEvent(ev)) : true;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return (m_bHoldEvent == false) ? (super.dispatchTrackballEvent(ev))
				: true;
	}
	
	
}
