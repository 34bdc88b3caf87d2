/*
 * Shows no layout: it reads the startType extra and, on resume while logged in, starts
 * CBProcessView for one of six contacts, messages or browser backup or restore actions. When not
 * logged in, the first resume starts authentication, and a later resume that is still not logged
 * in returns to InitBackupActivity. A message restore first requires this app to be the default
 * SMS app. onActivityResult then handles request code 0 and sets skipNextResume so that the resume
 * that follows does not repeat the action.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.utils.DefaultSmsUtil;

import java.util.ArrayList;

public class CheckCloudAccount extends Activity {

	/**
	 * Null when the intent lacks the startType extra, and onResume then calls closeSelf.
	 */
	private String type = null;
	/**
	 * Stays true until the first onResume that gets past the type check, which tells the first
	 * login attempt apart from the return after it.
	 */
	private boolean isFirstResume = true;
	/**
	 * onActivityResult runs before onResume, so this flag makes that one resume skip its dispatch
	 * after the restore was already started.
	 */
	private boolean skipNextResume = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (intent == null) {
			// closeSelf does not finish this activity, so onResume still runs and, with type null,
			// calls closeSelf again.
			closeSelf();
		} else {
			type = intent.getStringExtra("startType");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (skipNextResume) {
			skipNextResume = false;
			return;
		}
		
		if (type == null) {
			closeSelf();
		} else {

			// Runs on every resume, so the chosen action starts again each time this activity
			// returns to the front while logged in.
			if (isLogin()) {
	
				if (type.equals("backupContacts2Cloud")) {
					// backup contacts
					doContactsBackup();
				} else if (type.equals("restoreContactsFromCloud")) {
					// restore contacts
					doContactsRestore();
				} else if (type.equals("backupMessages2Cloud")) {
					// backup messages
					doMessagesBackup();
				} else if (type.equals("restoreMessagesFromCloud")) {
					// restore messages
					doMessagesRestore();
				} else if (type.equals("backupZteBrowser2Cloud")) {
					// backup ZTE browser
					doZteBrowserBackup();
				} else if (type.equals("restoreZteBrowserFromCloud")) {
					// restore ZTE browser
					doZteBrowserRestore();
				} else {
					closeSelf();
				}
				
			} else {
				// On the first resume without a token it starts authentication. If a later resume
				// is still not logged in, for example after returning from authentication, it
				// returns to InitBackupActivity.
				if (isFirstResume) {
					CommonFunctions.prepareAuthEnvir(this, true);
				} else {
					closeSelf();
				}
			}
			
			// Cleared after any pass with a non-null type, whether logged in or not.
			isFirstResume = false;
			
		}
	}

	/**
	 * The account is login or not
	 */
	private boolean isLogin() {
		// True when a token is present.
		return CBZteAccountStatus.getInstance().getToken() != null || CBZteAccountStatus.getInstance().getToken() != null;
	}
	
	public void closeSelf(){
		Intent in = new Intent(this, InitBackupActivity.class);
	    // CLEAR_TOP with SINGLE_TOP reuses an existing InitBackupActivity and closes the
	    // activities above it in the same task.
	    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(in);
	}
	
	private void doContactsRestore() {
        Intent intent = new Intent();
        intent.setClass(CheckCloudAccount.this, CBProcessView.class);
        Bundle toProcBundle = new Bundle();
        ArrayList<Integer> intTypeList = new ArrayList<Integer>();
        intTypeList.add(DataType.PHONEBOOK.ordinal());
        toProcBundle.putIntegerArrayList("AppList", intTypeList);
        toProcBundle
                .putInt("OptType", 2);
        // The value is Class.toString(), which is "class " followed by the class name, stored
        // under the key spelled startActiity. The receiver must read it with that exact spelling.
        toProcBundle.putString( "startActiity", InitBackupActivity.class.toString());
        intent.putExtras(toProcBundle);
        startActivity(intent);
	}
	
	private void doContactsBackup() {
		ArrayList<Integer> intTypeList = new ArrayList<Integer>();
	    intTypeList.add(DataType.PHONEBOOK.ordinal());
	    	
		String path = FileHelper.getDefaultFilepath();
		// Backups clear the backup folder and reset the files path, while the restore methods
		// leave the path as it is.
		FileHelper.delDir(path + "backup");
		PathInfo.setFILESPATH(path);
		Log.v("TAG", "backup or restore path is :" + path);
			
	    Intent intent = new Intent();
	    intent.setClass(CheckCloudAccount.this, CBProcessView.class);
	    Bundle toProcBundle = new Bundle();
	    toProcBundle.putIntegerArrayList("AppList", intTypeList);
	    // OptType 1 means backup and 2 means restore, the same codes ChangePhoneCloundView uses.
	    toProcBundle.putInt("OptType", 1);
	    toProcBundle.putString( "startActiity", InitBackupActivity.class.toString());
	    intent.putExtras(toProcBundle);
	    startActivity(intent);
	}

	private void doMessagesBackup() {
		
	    ArrayList<Integer> intTypeList = new ArrayList<Integer>();
	    intTypeList.add(DataType.SMS.ordinal());
	    intTypeList.add(DataType.MMS.ordinal());
	    	
		String path = FileHelper.getDefaultFilepath();
		FileHelper.delDir(path + "backup");
		PathInfo.setFILESPATH(path);
		Log.v("TAG", "backup or restore path is :" + path);
			
	    Intent intent = new Intent();
	    intent.setClass(CheckCloudAccount.this, CBProcessView.class);
	    Bundle toProcBundle = new Bundle();
	    toProcBundle.putIntegerArrayList("AppList", intTypeList);
	    toProcBundle.putInt("OptType", 1);
	    toProcBundle.putString( "startActiity", InitBackupActivity.class.toString());
	    intent.putExtras(toProcBundle);
	    startActivity(intent);
	}		

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			// If the app became the default SMS app, the restore proceeds. Otherwise the flow
			// returns to InitBackupActivity and finishes this activity.
			if (DefaultSmsUtil.isSmsDefaultApp()) {
				doMessagesRestore();
				skipNextResume = true;
			} else {
				Intent in = new Intent(this, InitBackupActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in);
				finish();
			}
		}
	}
	
	private void doMessagesRestore() {		
		if (!DefaultSmsUtil.isSmsDefaultApp()) {   //check default app 
			// Asks for default SMS status and returns without starting anything; the restore
			// continues in onActivityResult once the answer comes back.
			DefaultSmsUtil.setBackupDefaultSms(this);
		} else {
	        Intent intent = new Intent();
	        intent.setClass(CheckCloudAccount.this, CBProcessView.class);
	        Bundle toProcBundle = new Bundle();
	        ArrayList<Integer> intTypeList = new ArrayList<Integer>();
	        intTypeList.add(DataType.SMS.ordinal());
	        intTypeList.add(DataType.MMS.ordinal());
	        toProcBundle.putIntegerArrayList("AppList", intTypeList);
	        toProcBundle
	                .putInt("OptType", 2);
	        toProcBundle.putString( "startActiity", InitBackupActivity.class.toString());
	        intent.putExtras(toProcBundle);
	        startActivity(intent);
		}
	}	
	
	private void doZteBrowserBackup() {
		
		ArrayList<Integer> intTypeList = new ArrayList<Integer>();
		// Both browser actions send only the ZTEBROWSER ordinal, never BROWSER.
		intTypeList.add(DataType.ZTEBROWSER.ordinal());
		
		String path = FileHelper.getDefaultFilepath();
		FileHelper.delDir(path + "backup");
		PathInfo.setFILESPATH(path);
		Log.v("TAG", "backup or restore path is :" + path);
			
		Intent intent = new Intent();
		intent.setClass(CheckCloudAccount.this, CBProcessView.class);
		Bundle toProcBundle = new Bundle();
		toProcBundle.putIntegerArrayList("AppList", intTypeList);
		toProcBundle.putInt("OptType", 1);
		toProcBundle.putString( "startActiity", InitBackupActivity.class.toString());
		intent.putExtras(toProcBundle);
		startActivity(intent);
	}
	
	private void doZteBrowserRestore() {
        Intent intent = new Intent();
        intent.setClass(CheckCloudAccount.this, CBProcessView.class);
        Bundle toProcBundle = new Bundle();
        ArrayList<Integer> intTypeList = new ArrayList<Integer>();
        intTypeList.add(DataType.ZTEBROWSER.ordinal());
        toProcBundle.putIntegerArrayList("AppList", intTypeList);
        toProcBundle
                .putInt("OptType", 2);
        toProcBundle.putString( "startActiity", InitBackupActivity.class.toString());
        intent.putExtras(toProcBundle);
        startActivity(intent);
	}
}
