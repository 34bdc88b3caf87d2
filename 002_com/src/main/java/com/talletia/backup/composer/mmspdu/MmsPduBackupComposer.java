/*
 * Backs up MMS messages as raw PDU files through MmsBackupHandler, which keeps one cursor per
 * message box. compose walks each box's cursor until it is past the last row and asks the handler
 * to back up that row once per phone number in the filter, or once with null when there is no
 * filter. It merges those per-number results and calls onEnd on the folder after the loop,
 * whatever the outcome. The MessageMmsInterface serves only for the count and size taken in the
 * constructor.
 */
package com.talletia.backup.composer.mmspdu;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.format.mmsPdu.MmsBackupHandler;
import com.talletia.backup.format.vxx.vmsg.MessageMmsInterface;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.List;

/**
 * @see com.talletia.backup.composer.Composer
 * @see com.talletia.backup.composer.DataType
 */

public class MmsPduBackupComposer extends Composer{
	MessageMmsInterface mms = null;
	private List<String> phoneList = null;
	MmsBackupHandler mmsBackupHandler;
	
	public MmsPduBackupComposer(Context context, BackupParameter parameter){
		super(context);
		this.context = context;
		mmsBackupHandler = new MmsBackupHandler(context);
		if(parameter.getParam() != null){
			phoneList = ((BackupParameter.PhoneNumberParameter) parameter.getParam()).getPhoneList();
		}
		mmsBackupHandler = new MmsBackupHandler(context);
		type = DataType.MMS;
		mms = new MessageMmsInterface(phoneList);
		name = "Mms";
		totalNum = mms.getBackupCount();
		size = mms.getBackupDataSize();
	}
	
	/*
	 * @see com.talletia.backup.composer.Composer#init()
	 * @return Boolean
	 */
	@Override
	public boolean init(){
		CommonFunctions.setMmsIsHasSpecificColumn(context);
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		return true;
	}
	
	/*
	 * @see com.talletia.backup.composer.Composer#compose()
	 * @return int 8193 success, 8194 fail, 8195 cancelled, 8197 no data
	 */
	@Override
	public int compose() {
		// The code starts as no-data and becomes success only once a message is backed up, so a
		// run where every row is skipped returns no-data.
		int taskRet = CommDefine.OKB_TASK_NODATA;
		
		if(totalNum == 0){
			return taskRet;
		}
		
		String folderName = getPath();
		
		mmsBackupHandler.init();
		curNum = 0;
			
		for(int i=0; i < mmsBackupHandler.getBoxCount(); i++)
		{
			// Empty boxes are skipped before isAfterLast is consulted.
			if(mmsBackupHandler.getBoxCursor(i).getCount() == 0)
			{
				continue;
			}
			
			while(!mmsBackupHandler.getBoxCursor(i).isAfterLast())
			{
				//备份一个彩信
				int mmsBackupResult = -1;
				// Merge rule across numbers: the first number's result is taken, a -1 from any
				// number wins and stops the loop, and a result other than 1 replaces a 1. A
				// message therefore counts as skipped only if every number returned 1. Example: 1
				// then 0 gives 0, 0 then 1 gives 0, and 1 then -1 gives -1.
				if(phoneList != null)
				{
					// An empty list leaves the result at -1, which the code below treats as
					// failure.
					int phoneListCount = phoneList.size();
					for(int j=0; j < phoneListCount; j++)
					{
						int ret = mmsBackupHandler.backup1Mms(folderName, i, phoneList.get(j));
						if(j == 0 || ret == -1 || (ret != 1 && mmsBackupResult == 1))
						{
							mmsBackupResult = ret;
						}
						if(mmsBackupResult == -1)
						{
							break;
						}
					}
				}
				else
				{
					mmsBackupResult = mmsBackupHandler.backup1Mms(folderName, i ,null);
				}
				
				// 1: message skipped
				if(mmsBackupResult == 1)
				{
					// A skipped row moves the cursor on but does not count toward curNum, and it
					// triggers no report and no cancel check.
					mmsBackupHandler.getBoxCursor(i).moveToNext();
					continue;
				}
				
				// Update current status information
				reporter.updateProcessStatus(this);
				
				// curNum is incremented before the failure check, so a failed message still counts
				// in progress.
				curNum++;
				if(mmsBackupResult == -1)
				{
					taskRet = CommDefine.OKB_TASK_FAIL;
					break;
				}
				
				// If user cancels the backup task, delete all files saved before.
				if (isCancel()) {
					// On cancel the whole output directory is removed, and onEnd is still called
					// below.
					CommonFunctions.deleteDirRecursion(path);
					taskRet = CommDefine.OKB_TASK_CANCEL;
					break;
				}
				
				taskRet = CommDefine.OKB_TASK_SUCCESS;
				mmsBackupHandler.getBoxCursor(i).moveToNext();
			}
			
			// Fail or cancel ends the loop over boxes too; success moves on to the next box.
			if(taskRet == CommDefine.OKB_TASK_FAIL || taskRet == CommDefine.OKB_TASK_CANCEL)
			{
				break;
			}
		}
		
		if(taskRet == CommDefine.OKB_TASK_SUCCESS){
			// Update current status information
			reporter.updateProcessStatus(this);
		}
		
		// This runs for every outcome once totalNum is above zero, including fail and cancel.
		mmsBackupHandler.onEnd(folderName);
		
		return taskRet;
	}

	/*
	 * @see com.talletia.backup.composer.Composer#getFolderDir()
	 * @return String
	 */
	@Override
	public String getFolderDir(){
		return "Mms";
	}
	
}
