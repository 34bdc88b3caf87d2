/*
 * Backs up the device's MMS messages into one UTF-8 text file, mms.vmsg, under the composer's
 * path. The constructor builds a MessageMmsInterface, limited to the phone numbers in the backup
 * parameter when there are any, and takes the message count and data size from it once. compose
 * then asks VMsg for each message's text by index, from 0 up to totalNum - 1, appends it to the
 * file, and reports progress through reporter. init only sets the MMS column and multi-SIM flags
 * on shared helpers; it does not touch the output file.
 */
package com.talletia.backup.composer.mms;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.format.vxx.vmsg.MessageMmsInterface;
import com.talletia.backup.format.vxx.vmsg.VMsg;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;

/**
 * @see com.talletia.backup.composer.Composer
 * @see com.talletia.backup.composer.DataType
 */

public class MmsBackupComposer extends Composer{
	MessageMmsInterface mms = null;
	private List<String> phoneList = null;
	
	public MmsBackupComposer(Context context, BackupParameter parameter){
		super(context);
		// A null param means no phone filter; otherwise it must be a PhoneNumberParameter, or the
		// cast throws.
		if(parameter.getParam() != null){
			phoneList = ((BackupParameter.PhoneNumberParameter) parameter.getParam()).getPhoneList();
		}
		this.context = context;
		type = DataType.MMS;
		mms = new MessageMmsInterface(phoneList);
		name = "Mms";
		// The count is taken once here, and compose uses it as its loop bound.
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
		int taskRet = CommDefine.OKB_TASK_SUCCESS;
		
		// An empty selection returns the no-data code before any file is created.
		if(totalNum==0){
			taskRet = CommDefine.OKB_TASK_NODATA;
			return taskRet;
		}
		else{
			String fileName = getPath() + "mms.vmsg";
			
			Writer out = null;
			try{
				FileHelper fileHelper = new FileHelper(context);
				File file = fileHelper.creatFile(fileName);
				// If the file cannot be created or opened, the task fails at once with nothing
				// written.
				out = new OutputStreamWriter(new FileOutputStream(file),"utf-8");
			} catch (IOException e) {
				Logging.e(e.getMessage());
    			return CommDefine.OKB_TASK_FAIL;
			}
			
			// curNum is both the progress value seen by reporter and the index handed to VMsg, so
			// it advances only after a message has been written.
			for(curNum = 0; curNum < totalNum;){
				// Update current status information
				reporter.updateProcessStatus(this);
				
				// If user cancels the backup task, delete all files saved before.
				if (isCancel()) {
					// This removes the whole output directory, not just mms.vmsg.
					CommonFunctions.deleteDirRecursion(path);
					taskRet = CommDefine.OKB_TASK_CANCEL;
					break;
				}
				
				String content = null;
				try {
					content = VMsg.export1MmsVmsgStr(mms, curNum);
					// A null export aborts the whole file rather than skipping that one message.
					if(content == null){
						taskRet = CommDefine.OKB_TASK_FAIL;
						break;
					}
					
					try {
						out.write(content);
					} catch (IOException e) {
						Logging.e(e.getMessage());
						taskRet = CommDefine.OKB_TASK_FAIL;
						break;
					}
				} catch(OutOfMemoryError e){
					e.printStackTrace();	
					taskRet = CommDefine.OKB_TASK_FAIL;
					break;
				}
	
				curNum++;
			}
			
			// This is the final report after the last message, so progress shows curNum equal to
			// totalNum.
			if(taskRet == CommDefine.OKB_TASK_SUCCESS){
				// Update current status information
				reporter.updateProcessStatus(this);
			}
			
			if (out != null) {
				try {
					// A close error can turn a success into a failure, because the writer may
					// still hold buffered text that never reached the file.
					out.close();
				} catch (IOException e) {
					taskRet = CommDefine.OKB_TASK_FAIL;
					Logging.e(e.getMessage());
				}
			}
		}
		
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
	
	@Override
	public HashMap<String, Object> getBackupCountIDsMap() {
		// This delegates to MessageMmsInterface, which uses the same phone filter given at
		// construction.
		return mms.getBackupCountAndID();
	}
	
}
