/*
 * Local SD-card version of the change-phone actions, with state shared between calls through its
 * fields. preBackup checks for a card and for enough space and stores the chosen data types as
 * ordinals. postBackup then either starts LocalOneKeyBackupProcessActivity or shows a no-space or
 * no-card dialog. getLastBackupDate looks up the previous one-key file, which doRestore and both
 * step getters read afterwards, so it must be called first.
 */
package com.talletia.backup.view_blueBG;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.backup.application.AppsGetAppsInfo;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.BackupDataItemInfo;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.presenter.BackupDialog;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneLocalView implements ChangePhoneViewI {
	/**
	 * Set only by initLastBackupFileName through getLastBackupDate and null before that. doRestore
	 * passes it as old_file as it stands.
	 */
	private String mLastOneKeyFile; // 上次备份的文件
	/**
	 * Filled only by a successful oneKeyBackup. goNextActivity does nothing while it is null.
	 */
	private ArrayList<Integer> mIntTypeList;	// 备份类型
	/**
	 * Overwritten only when a file is found, so a later call that finds no file still returns the
	 * date from the earlier call.
	 */
	private String mLastOnekeyBackDate = null;
	private Context context;
	private OneKeyFile fileMgr;

	/**
	 * postBackup acts only on these three codes and ignores any other value.
	 */
	private static final int NO_ERROR = 0;
	private static final int NO_SPACE_ERROR = -1;
	private static final int NO_SDCARD_ERROR = -2;

	public ChangePhoneLocalView(Context con) {
		super();
		this.context = con;
		fileMgr = new OneKeyFile();
	}

	@Override
	public int preBackup() {
		int ret = oneKeyBackup();
		if (ret == NO_ERROR) {
			// Usage is recorded only when the card and space checks pass.
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.LOCAL_CHANGE_PHONE_BACKUP);
		}
		return ret;
	}

	@Override
	public void postBackup(int errorCode) {
		switch (errorCode) {
		case NO_ERROR:
			goNextActivity();
			break;
		case NO_SPACE_ERROR:
			BackupDialog.showNoSpaceSelection(context, false);
			break;
		case NO_SDCARD_ERROR:
			BackupDialog.showNocardAlertDialog(context);
			break;
		}
	}

    private void goNextActivity()
    {
        if (mIntTypeList != null)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("changephone_type", "BACKUP");
            bundle.putIntegerArrayList("DATA_TYPE", mIntTypeList); // 传参数
            bundle.putString("old_file", mLastOneKeyFile); // 上次备份的文件
            // A fresh file name is generated when the process screen is started, while old_file
            // names the previous backup.
            bundle.putString("new_file", fileMgr.generateNewFileName());
            intent.putExtras(bundle);
            intent.setClass(context, LocalOneKeyBackupProcessActivity.class);
            context.startActivity(intent);
        }
    }

	/**
	 * 一键备份方式
	 */
	public int oneKeyBackup() {
		int result;
		if (CommonFunctions.sDcardJudge(context)) {
			List<DataType> list = createLocalOneKeyBackupDataList();
			double needSizeB = getOneKeyBackupNeedSpace(list);
			double availSize = CommonFunctionsFile.getSdCardAvailLongSpace();
			// Equal sizes pass. For example, a need of 500 against 500 available gives NO_ERROR,
			// and 501 gives NO_SPACE_ERROR.
			if (needSizeB > availSize) {
				result = NO_SPACE_ERROR;
			} else {
				// A new list is built on each successful call, so it never carries types over from
				// an earlier run.
				mIntTypeList = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++) {
					int iValue = list.get(i).ordinal();
					if (iValue >= 0) {
						mIntTypeList.add(iValue);
					}
				}
				result = NO_ERROR;
			}
		} else {
			result = NO_SDCARD_ERROR;
		}
		return result;
	}
	
    /**
    *
    * 一键备份
    *
    * @return 数据列表
    */
   private List<DataType> createLocalOneKeyBackupDataList()
   {
       List<DataType> list = new ArrayList<DataType>();
       // 设置备份列表
       List<DataType> dataTypeList = DataTypeList.getDataTypeList();
       for (int i = 0; i < dataTypeList.size(); i++)
       {
           list.add(dataTypeList.get(i));
       }

       // APPS is appended after the ordinary data types, and getOneKeyBackupNeedSpace handles it
       // separately.
       list.add(DataType.APPS);
       return list;
   }
   
   /**
    *
    * 获取一键备份所需空间
    *
    * @return 空间
    */
   public double getOneKeyBackupNeedSpace(List<DataType> list)
   {
       long size = 0;
       for (int i = 0; i < list.size(); i++)
       {
           // Each ordinary type is sized through BackupDataItemInfo. APPS instead adds up the size
           // of every app that AppsGetAppsInfo reports, and the long total is returned as a
           // double.
           if (list.get(i) != DataType.APPS)
           {
               BackupDataItemInfo dataItemInfo = new BackupDataItemInfo(context,
                       list.get(i), null);
               size += dataItemInfo.getSize();

           }
           // 获取应用空间
           else
           {
               AppsGetAppsInfo gai = new AppsGetAppsInfo(context, true);
               List<BackupAppInfo> apkinfo = gai.getAppsDetailInfo();
               for (int j = 0; j < apkinfo.size(); j++)
               {
                   size += apkinfo.get(j).getSize();
               }
           }
       }
       return size;
   }
	
	public void doRestore() {
		InfoMgr.useFunc(InfoMgr.FUNC_TYPE.LOCAL_CHANGE_PHONE_RESTORE);
		oneKeyRestore(mLastOneKeyFile);
	}

    /**
     * 
     * 一键还原
     * 
     * @param lastOnekeyFileName 上次备份的文件
     */
    private void oneKeyRestore(String lastOnekeyFileName)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("changephone_type", "RESTORE");
        bundle.putString("old_file", lastOnekeyFileName);
        intent.putExtras(bundle);
        intent.setClass(context, LocalOneKeyBackupProcessActivity.class);
        context.startActivity(intent);
    }
    
	public String getLastBackupDate() {
		initLastBackupFileName();
		if (mLastOneKeyFile != null) {
			mLastOnekeyBackDate = fileMgr
					.getDisplayDate(mLastOneKeyFile);
			Logging.d("CHANGEPHONE:" + mLastOneKeyFile + " "
					+ mLastOnekeyBackDate);
		}
		return mLastOnekeyBackDate;
	}

	private void initLastBackupFileName() {
		mLastOneKeyFile = fileMgr.getSingleName(PathInfo
				.getDataFullPath());
	}
	
	public int getRestoreStep() {
		// 1 step when a previous one-key file was found, otherwise 3 for restore and 2 for backup.
		// The result is only current after getLastBackupDate has run.
		return mLastOneKeyFile != null ? 1 : 3;
	}
	
	public int getBackupStep() {
		return mLastOneKeyFile != null ? 1 : 2;
	}
}
