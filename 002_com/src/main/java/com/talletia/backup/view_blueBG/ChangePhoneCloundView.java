/*
 * Cloud version of the change-phone actions: backup and restore both require an account token, and
 * without one the auth environment is prepared instead. preBackup records usage, resets the cloud
 * files path and returns a code, and postBackup turns one of those codes into navigation. Both
 * operations start CBProcessView with a list of DataType ordinals under AppList, plus OptType 1
 * for backup or 2 for restore.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.format.db.NotepadDBBackup;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneCloundView implements ChangePhoneViewI {
	private Context context;
	/**
	 * postBackup acts only on no_error and unLogin_error; any other code is ignored.
	 */
	private static final int no_error = 0;
	private static final int unLogin_error = -1;
	
	public ChangePhoneCloundView(Context con) {
		super();
		this.context = con;
	}

	@Override
	public int preBackup() {
		int result;
		if (isAccountCheckin()) {
        	InfoMgr.useFunc(InfoMgr.FUNC_TYPE.CLOUD_CHANGE_PHONE_BACKUP);
            InfoMgr.send2Server();
			// The path is reset only when logged in, so it happens before postBackup starts
			// CBProcessView with no_error.
			initCloudPath();
			result = no_error;
        } else {
        	result = unLogin_error;
        }
        return result;
	}

	@Override
	public void postBackup(int retCode) {
		switch(retCode) {
		case no_error:
			gotoProcessViewBackup(CBProcessView.class);
			break;
		case unLogin_error:
			CommonFunctions.prepareAuthEnvir(context, true);
			break;
		}
	}

	@Override
	public void doRestore() {
		if (isAccountCheckin()) {
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.CLOUD_CHANGE_PHONE_RESTORE);
            InfoMgr.send2Server();
			gotoProgressViewRestore(CBProcessView.class);
		} else {
			CommonFunctions.prepareAuthEnvir(context, true);			
		}
	}

	@Override
	public String getLastBackupDate() {
		// The cloud view has no local backup file to date, so the footer shows no time line for
		// it.
		return null;
	}

	@Override
	public int getBackupStep() {
		// Fixed at 2 regardless of any earlier backup, unlike the local view whose steps depend on
		// a previous file.
		return 2;
	}

	@Override
	public int getRestoreStep() {
		return 2;
	}

	private boolean isAccountCheckin() {
		// Any non-null token counts as logged in.
		return CBZteAccountStatus.getInstance().getToken() != null;
	}
	
	private void gotoProcessViewBackup(Class<? extends Activity> cls) {
		List<DataType> dataTypeList = getTypeBackup();
        ArrayList<Integer> intTypeList = transType(dataTypeList);
        
        Intent intent = new Intent();
        intent.setClass(context, cls);
        Bundle toProcBundle = new Bundle();
        toProcBundle.putIntegerArrayList("AppList", intTypeList);
        toProcBundle.putInt("OptType", 1);
        intent.putExtras(toProcBundle);
        context.startActivity(intent);
	}
	
	private void initCloudPath() {
        // 初始化路径
        String path = FileHelper.getDefaultFilepath();
        // Removes the backup subfolder under the default path before setting that path globally,
        // so a new cloud backup does not start on top of leftover files.
        FileHelper.delDir(path + "backup");
        PathInfo.setFILESPATH(path);
        Log.v("TAG", "backup or restore path is :" + path);        
	}
	
	
	private void gotoProgressViewRestore(Class<? extends Activity> cls) {        		
            Intent intent = new Intent();
            intent.setClass(context, cls);
            Bundle toProcBundle = new Bundle();
            List<DataType> dataTypeList = getTypeRestore();
            ArrayList<Integer> intTypeList = transType(dataTypeList);
            toProcBundle.putIntegerArrayList("AppList", intTypeList);
            toProcBundle.putInt("OptType", 2);
            intent.putExtras(toProcBundle);
            context.startActivity(intent);
	}

    private List<DataType> getTypeBackup() {
        return DataTypeList.getCloudDataTypeList();
    }

    private List<DataType> getTypeRestore() {
    	List<DataType> CloudDataTypeList = DataTypeList.getCloudDataTypeList();
    	// NOTES is added only when the device lacks plain NOTES support but supports the ZTE cloud
    	// notepad. BROWSER is added only when plain BROWSER is unsupported and ZTEBROWSER is
    	// supported. The restore list can therefore be longer than the backup list.
    	if ( !CommonFunctions.isSupportDataType(DataType.NOTES) && NotepadDBBackup.isSupportZteCloudNotepad() ) {
    		CloudDataTypeList.add(DataType.NOTES);
    	}
        if (!CommonFunctions.isSupportDataType(DataType.BROWSER)
        		&& CommonFunctions.isSupportDataType(DataType.ZTEBROWSER)) {
        	CloudDataTypeList.add(DataType.BROWSER);
        }
        return CloudDataTypeList;
    }

    /**
     * Sends enum ordinals, so the receiving activity must map them back using the same DataType
     * order. For example, [PHONEBOOK, SMS] becomes [PHONEBOOK.ordinal(), SMS.ordinal()].
     */
    private ArrayList<Integer> transType(List<DataType> dataTypeList) {
        ArrayList<Integer> dataIntTypeList = new ArrayList<Integer>();
        for (int i = 0; i < dataTypeList.size(); i++) {
        	dataIntTypeList.add(dataTypeList.get(i).ordinal());
        }
        return dataIntTypeList;
    }
}
