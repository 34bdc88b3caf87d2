/*
 * Backs up the phone's SMS messages into one UTF-8 file, sms.vmsg, under the composer's path. The
 * constructor reads an optional phone list from the parameter, builds the MessageSmsInterface that
 * both counts and exports messages, and sets totalNum and a size estimate from that count. init
 * sets shared SMS column and multi-SIM flags before compose runs. compose then writes one exported
 * string per message index in order, reporting progress each step and deleting the backup folder
 * on cancel.
 */
package com.talletia.backup.composer.sms;

import android.content.Context;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.format.vxx.vmsg.MessageSmsInterface;
import com.talletia.backup.format.vxx.vmsg.VMsg;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;

public class SmsBackupComposer extends Composer {

	MessageSmsInterface sms = null;
	/**
	 * Stays null unless the parameter carries an inner param; it is passed as is to
	 * MessageSmsInterface.
	 */
	private List<String> phoneList = null;
	
	public SmsBackupComposer(Context c, BackupParameter parameter) {
		
		super(c);
		
		if(parameter.getParam() != null) {
			// The cast assumes the inner param is a PhoneNumberParameter; any other type throws
			// ClassCastException here.
			phoneList = 
				((BackupParameter.PhoneNumberParameter)parameter.getParam()).getPhoneList();
		}
		
		this.context = c;
		type = DataType.SMS;
		sms = new MessageSmsInterface(phoneList);
		name = "Sms";
		// The count drives both the export loop and the size estimate below; for 10 messages the
		// size is 524288 + 10 * 2048 = 544768, and with none it is 0.
		totalNum = sms.getBackupCount();
		// fixed header space plus a per-message estimate
		size = (totalNum > 0 ? 524288 : 0)
				+ totalNum * 2048;
	}
	
	@Override
	public boolean init() {
		CommonFunctions.setSmsIsHasSpecificColumn(context);
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		return true;
	}

	@Override
	public int compose() {
		// Returning before the file is created means an empty phone leaves no sms.vmsg behind.
		if(totalNum == 0) {
		    return CommDefine.OKB_TASK_NODATA; // no data
		}
		
		int flag = CommDefine.OKB_TASK_SUCCESS; // complete
		String vmsgPath = this.getPath() + "sms.vmsg";
		Writer vmsgWriter = null;
		try {
			File vmsg = new FileHelper(context).creatFile(vmsgPath);
			vmsgWriter = new OutputStreamWriter(new FileOutputStream(vmsg), "utf-8");
		} catch (IOException e) {
			Logging.e(e.getMessage());
			return CommDefine.OKB_TASK_FAIL; // fail
		}
		// Progress is reported before each message, so with 3 messages the reporter sees 0, 1 and
		// 2, then 3 after the loop.
		curNum = 0; //if needed
        while (curNum < totalNum) {
		    reporter.updateProcessStatus(this); // tell curNum
		    if(isCancel()) {
				// Cancel removes the whole backup path, partial file included; the writer is still
				// closed below.
				FileHelper.delDir(this.path);
		        flag = CommDefine.OKB_TASK_CANCEL; // cancel
		        break;
		    }

			// A null export ends the run with FAIL, and curNum stays at the index of the message
			// that failed.
			String smsStr = VMsg.export1SmsVmsgStr(sms, curNum);
			if(smsStr != null) {
                try {
                    vmsgWriter.write(smsStr);
                } catch (IOException e) {
                    Logging.e(e.getMessage());
                    flag = CommDefine.OKB_TASK_FAIL;
                    break;
                }
		        curNum++;
			} else {
		        flag = CommDefine.OKB_TASK_FAIL;
		        break;
			}
		}
        
		if (flag == CommDefine.OKB_TASK_SUCCESS) {
            reporter.updateProcessStatus(this); // tell curNum
		}

		// Closing flushes the writer, so a close error turns an otherwise successful run into
		// FAIL.
		if (vmsgWriter != null) {
			try {
				vmsgWriter.close();
			} catch (IOException e) {
				flag = CommDefine.OKB_TASK_FAIL;
				Logging.e(e.getMessage());
			}
		}
		
		return flag;
	}

	@Override
	public String getFolderDir() {
		return "Sms";
	}
	
	@Override
	public HashMap<String,Object> getBackupCountIDsMap(){
		return sms.getBackupCountAndID();
	}
}
