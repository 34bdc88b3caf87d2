/*
 * Runs one backup or restore job on top of ProcessActivity. The launching intent's extras choose
 * the mode (ProcessType 1 is backup and sets typeOpt 0; 2 is restore and sets typeOpt 1) and
 * supply the selection, name, path and optional password. For a backup, startBackupData wraps each
 * entry of mDataList in a BackupParameter and hands the list to a plain or an encrypted engine.
 * When background running is enabled, a Background button sends the user to the home screen.
 * onStop then asks BackgroundRunningService to show a progress notification, setProgressbarPercent
 * keeps it updated, and onResume or onDestroy removes it. While the hold flag is set, every input
 * event is consumed here.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.composer.DataType;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.engine.backup.BackuEngineEncrypt;
import com.talletia.backup.engine.backup.BackupEngine;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.service.BackgroundRunningService;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Process extends ProcessActivity implements ControlEventActivity
{
	/**
	 * Name of the empty marker file that is created inside the unencrypted backup folder when a
	 * contact-number list was passed in.
	 */
	private static final String CONTACT_FILE_NAME = "contactBackup";
	private  String cryptName;
	private  String filePath;
    /**
     * 1 means backup and 2 means restore. Any other value makes getDataFromActivity finish the
     * activity, because neither reader runs and bRet stays false.
     */
    private  int mProcessType;
    private boolean     bSetPass;
    private String      mstrPassword;
    /**
     * Selection lists from the extras. Which extra fills id depends on whether groupName is
     * present.
     */
    private  ArrayList<String> contactNumber = null;
    private  ArrayList<String> id = null;
    private  ArrayList<String> groupName = null;
    private int mOpt  = -1;
    private String mstrNote;
    /**
     * Last reported percentage, sent to the service under the extra key "pencent".
     */
    private int percentBackground = 0;
    /**
     * Set when onStop shows the notification and cleared by removeBackgroundNotification. It gates
     * progress updates and removals.
     */
    private boolean isNotificationShowing = false;
    /**
     * While true, the four dispatch overrides below report every event as consumed.
     */
    private boolean m_bHoldEvent = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.startThreadRun();
		typeProcess = 0;
		// The button appears only in background mode. onStop checks this same label before it
		// shows the notification.
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()) {
			updateButton.setVisibility(View.VISIBLE);
			updateButton.setText(R.string.Background_button);
		}
	}

	@Override
	protected void setProgressbarPercent(int percent) {
		super.setProgressbarPercent(percent);
		// The percent is stored on every call, but it is only pushed to the service while the
		// notification is showing.
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()) {
			percentBackground = percent;
			if (isNotificationShowing) {
				sendMsgToService("update_notification");
			}			
		}
	}

	/**
	 * Every notification command goes through this one explicit intent to
	 * BackgroundRunningService. It carries the command, the latest percent and typeOpt (0 backup,
	 * 1 restore).
	 */
	private void sendMsgToService(String cmd) {
		Intent intent = new Intent(this, BackgroundRunningService.class);
		intent.setAction("action_notification_control");
		intent.putExtra("cmd_key", cmd);
		intent.putExtra("pencent", percentBackground);
		intent.putExtra("processType", typeOpt);
		intent.putExtra("start_service_class", 0);
		startService(intent);
	}

    @Override
	protected void startUpdate() {
		// Starting the home screen moves this activity to the background. That triggers onStop,
		// which then shows the notification.
		operateAsHome();
	}

	private void startBackgroundNotification() {
		isNotificationShowing = true;
		sendMsgToService("show_notification");
	}

    private void operateAsHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

    @Override
    protected void setProcessActivityTitle()
    {
		// Any other mode leaves the default title.
		if(1 == mProcessType)
		{
			setTitle(getString(R.string.Backupview_title));
		}
		else if(2 == mProcessType)
		{
			setTitle(getString(R.string.RestoreTitle));
		}
    }
    
    @Override
    protected void addAppsToMapForBackup()
	{
	}
    
    @Override
    protected List<BackupAppInfo> getRestoreAppListItem()
    {
    	return null;
    }
	
    @Override
    protected boolean addAppsToMapForRestore()
	{
		return true;
	}
	
	@Override
	protected void getDataFromActivity()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		boolean bRet = false;
		if (bundle == null)
		{
			Logging.e("bundle null");
			finish();
		}
		else
		{
			// getInt yields 0 when the key is absent. Neither branch then runs, and the activity
			// finishes below.
			mProcessType = bundle.getInt("ProcessType");
			if(1 == mProcessType)
			{
				bRet = getDataFromBkActivity(bundle);
				typeOpt = 0;
			}
			else if(2 == mProcessType)
			{
				bRet = getDataFromRSActivity(bundle);
				typeOpt = 1;
			}
			// 参数获取错误
			if(!bRet)
				finish();
		}
	}
	
	@Override
	protected void createDataTypeIntegerList()
    {
    }

	/**
	 * Succeeds only when both AppList and NAME are present. For example, NAME "b1" gives
	 * fullDataPath = PathInfo.getDataFullPath() + "b1/". The password is read only when SETPASS is
	 * true.
	 */
	private boolean getDataFromBkActivity(Bundle bundle)
	{
		boolean bRet = false;
		mIntAppList = bundle.getIntegerArrayList("AppList");
		mstrName = bundle.getString("NAME");
		mstrNote = bundle.getString("NOTE");
		bSetPass = bundle.getBoolean("SETPASS");
		contactNumber = bundle.getStringArrayList("NUMBER");
		mOpt = bundle.getInt("OptType");
		groupName = bundle.getStringArrayList("groupName");
		// When group names are given, the ids are group ids; otherwise they are individual contact
		// ids.
		if(null != groupName)
			id = bundle.getStringArrayList("groupID");
		else
			id = bundle.getStringArrayList("id");		
		if(bSetPass)
			mstrPassword = bundle.getString("PASSWORD");
		if(mIntAppList != null && mstrName != null)
		{
			bRet = true;
			fullDataPath = PathInfo.getDataFullPath() + mstrName + "/";
		}
		return bRet;
	}
    
    @Override
    public void writeFuncInfo() {
		// The first non-empty list in this order decides the recorded function: contact numbers,
		// then groups, then selected ids.
		if (contactNumber != null && contactNumber.size() > 0) {
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.LOCAL_BACKUP_FRIENDS);
		} else if (groupName != null && groupName.size() > 0) {
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.LOCAL_SELECT_GROUPS_BACKUP);
		} else if (id != null && id.size() > 0) {
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.LOCAL_SELECT_CONTACTS_BACKUP);
		}
	}

	/**
	 * Requires AppList, FileName and path. When cryptName is given it takes the place of the file
	 * name in the path. For example, path "/d/" with cryptName "c" gives "/d/c"; without cryptName
	 * and with FileName "f" it gives "/d/f".
	 */
	private boolean getDataFromRSActivity(Bundle bundle)
	{
		boolean bRet = false;
		mIntAppList = bundle.getIntegerArrayList("AppList");
		mstrName = bundle.getString("FileName");// 获得文件名称
		cryptName = bundle.getString("cryptName");// 获得.crypt格式文件名称
		filePath = bundle.getString("path");
		if(mIntAppList != null && mstrName != null && filePath != null)
		{
			// 为.crypt格式文件创建专门的路径
			if(cryptName!=null)
			{
			fullDataPath = filePath + cryptName;
			bRet = true;
			}
			else
			{
			fullDataPath = filePath + mstrName;
			bRet = true;
			}
		}
		return bRet;
	}
	  
	@Override
	protected void closeSelf()
	{
		Intent in = new Intent(this, LauncherActivity.class);
		// CLEAR_TOP together with SINGLE_TOP returns to an existing launcher instance and drops
		// every activity above it, this one included.
		in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}
	
	// 子类函数，启动备份
	@Override
	protected void startBackupData()
	{		
		BackupParameter.PhoneNumberParameter phoneNumberParam = null;
		// One PhoneNumberParameter is shared by every BackupParameter. It stays null when neither
		// contact numbers nor ids were passed.
		if(contactNumber!=null || id!=null)
		{
			phoneNumberParam = new BackupParameter.PhoneNumberParameter(contactNumber);
			phoneNumberParam.setIDList(id);
			phoneNumberParam.setGroupsNameList(groupName);
		}
		ArrayList<BackupParameter> typeList = new ArrayList<BackupParameter>();
		for(DataType type : this.mDataList)
		{
    		BackupParameter param = new BackupParameter(type, phoneNumberParam );
    		typeList.add(param);
    	}
		
		// Only the unencrypted path resets the VersionInfo3G component and stores the note as its
		// remark. The encrypted engine also takes the password.
		if(!bSetPass)
		{
		    VersionInfo3G.getInstance().clearComponent();
		    VersionInfo3G.getInstance().setReMark(mstrNote);
			backupDataEngine = new BackupEngine(this, reporter,fullDataPath );			
			backupDataEngine.startBackup(typeList);
		}
		else
		{
			backupDataEngine = new BackuEngineEncrypt(this, reporter,fullDataPath,mstrPassword);
			backupDataEngine.startBackup(typeList);
		}
		// The marker for an encrypted backup sits next to the archive as name +
		// ".zip.crypt.contact". For a plain backup it sits inside the name folder.
		if(contactNumber != null)
		{
			String path = PathInfo.getDataFullPath() + mstrName;
			if(bSetPass)
			{
				path += ".zip.crypt.contact";
			}
			else
			{
				path += "/" + CONTACT_FILE_NAME;
			}
			createFlagFile(path);
		}

	}

	/**
	 * An IOException is only logged. If the file already exists, createNewFile returns false, and
	 * that result is ignored.
	 */
	private void createFlagFile(String path) {
		try
		{
			new File(path).createNewFile();
		}
		catch (IOException e)
		{
			Logging.d(e.getMessage());
		}
	}

	
    @Override
    protected void onResume()
    {
   
		// Returning to the foreground removes the background notification.
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3() && isNotificationShowing) {
			removeBackgroundNotification();
		}
    	// Registers this activity with the SD card receiver under the type that matches the mode.
    	// A mode other than 1 or 2 registers nothing.
    	if(1 == mProcessType)
		{
    		SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.BackUp);
		}
		else if(2 == mProcessType)
		{
			SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Restore);
		}	
		ActivityForUnMountTCard.getInstance().setTopActivity(this);	
		super.onResume();
        Logging.d("onResume");
    }
    
    private void removeBackgroundNotification() {
		isNotificationShowing = false;
		sendMsgToService("remove_notification");
	}
    
    @Override
	protected void onStop() {
		
		super.onStop();
		// The notification is shown only if the job was not cancelled and the button still carries
		// the Background label.
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3() && !isCancelToOnStop) {
			Logging.d("---------------------------------onStop");
			if (updateButton.getVisibility() == View.VISIBLE && updateButton.getText().equals(getString(R.string.Background_button))) {
				startBackgroundNotification();
			}
		}
	}
	
    @Override
	protected void onDestroy() {

		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()) {
			Logging.d("---------------------------------onDestroy");
			if (isNotificationShowing) {
				Logging.d("---------------------------------isNotificationShowing");
				removeBackgroundNotification();
			}
		}
		super.onDestroy();
	}
	
    @Override
	public void writeLogFile(boolean bCancled) {
		// Maps the mode onto the base class's log type: 1 gives 1, and every other value gives 2.
		processType = 2;
		if(1 == mProcessType)
		{
			processType = 1;
		}
		super.writeLogFile(bCancled);
	}
	
    @Override
	protected void deleteDataBackupFile()
	{
		// Only a backup (typeOpt 0) deletes anything: the whole <data path><name>/ folder, removed
		// recursively.
		if(typeOpt == 0)
		{
			String path = PathInfo.getDataFullPath();
		    path += mstrName;
		    path += "/";
		    CommonFunctions.deleteDirRecursion(path);
		}
	}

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
		boolean bRet = false;
		// Returning true without calling super keeps the event away from every view.
		if( m_bHoldEvent)
		{
			bRet = true;
		}
		else
		{
			bRet = super.dispatchKeyEvent(event);
		}
		return bRet;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		boolean bRet = false;
		if( m_bHoldEvent)
		{
			bRet = true;
		}
		else
		{
			bRet =  super.dispatchPopulateAccessibilityEvent(event);
		}
		return bRet;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		if( m_bHoldEvent)
		{
			bRet = true;
		}
		else
		{
			bRet =  super.dispatchTouchEvent(ev);
		}
		return bRet;
		}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		boolean bRet = false;
		if( m_bHoldEvent)
		{
			bRet = true;
		}
		else
		{
			bRet =  super.dispatchTrackballEvent(ev);
		}
		return bRet;
	}
	
}
