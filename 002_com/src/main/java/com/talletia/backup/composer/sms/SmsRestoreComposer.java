/*
 * Restores SMS messages from vmsg text backups found under the composer's path. compose picks
 * sms.vmsg, or else the pair of inbox and sent backup files. It reads each BEGIN:VMSG to END:VMSG
 * block into a list of lines and hands that list to VMsg.import1Sms, counting curNum as it goes.
 * Thread data is rebuilt after the import. init returns false when DefaultSmsUtil reports that
 * this app must be the default SMS app and it is not.
 */
package com.talletia.backup.composer.sms;

import android.content.Context;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.format.vxx.vmsg.MessageSmsInterface;
import com.talletia.backup.format.vxx.vmsg.VMsg;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.DefaultSmsUtil;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SmsRestoreComposer extends Composer {

	String defaultSmsApp = null;
	
	public SmsRestoreComposer(Context c, BackupParameter parameter) {
		super(c);
		this.context = c;
		type = DataType.SMS;
		name = "Sms";
		// The total comes from VersionInfo3G, not from the file, while curNum counts the blocks
		// actually read.
		totalNum = VersionInfo3G.getInstance_2().getSmsCount(); 
		curNum = 0;
	}

	@Override
	public boolean init() {
		CommonFunctions.setSmsIsHasSpecificColumn(context);
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		String pkgName = BackupApplication.getContext().getPackageName();
		// Compares this app's package with the current default SMS package, and refuses only when
		// a default app is needed.
		if (DefaultSmsUtil.needSetDefaultSms() && !pkgName.equals(DefaultSmsUtil.getDefaultSmsPackage())) {
			System.out.println("needSetDefaultSms");
			return false;
		}
		
		return true; 
	}

	@Override
	public int compose() {
		BufferedReader vmsgReader = 
				FileHelper.getFileReader(this.getPath()+"sms.vmsg");
		BufferedReader vmsgSentReader = null;

		// fall back to the separate inbox/sent backup files
		if(vmsgReader == null) {
			// Fallback order: if the inbox file exists it becomes the main reader and the sent
			// file the second one; if it is missing, the sent file alone becomes the main reader.
			vmsgReader = FileHelper.getFileReader(this.getPath() + "smsinbox_bak.vmsg");
			if(vmsgReader == null){
				vmsgReader = 
						FileHelper.getFileReader(this.getPath()+"smssend_bak.vmsg");
			}else{
				vmsgSentReader = 
						FileHelper.getFileReader(this.getPath()+"smssend_bak.vmsg");
			}
		}		
		
		// NODATA is returned only when none of the three files can be opened.
		if (vmsgReader == null) {
			return CommDefine.OKB_TASK_NODATA; // no data
		}

		int flag = CommDefine.OKB_TASK_FAIL; // fail
		curNum = 0; // if needed
	    if(vmsgReader != null) {
			flag = importSmsByVmsg(vmsgReader);
			closeReader(vmsgReader);
		}
		
		if(vmsgSentReader != null) {
			// The sent file is imported only if the inbox import succeeded, but it is closed
			// either way.
			if(flag == CommDefine.OKB_TASK_SUCCESS){
				flag = importSmsByVmsg(vmsgSentReader);
			}			
			closeReader(vmsgSentReader);
		}
	    
	    // Thread update runs whatever the flag is, so it also follows a cancel or a failure part
	    // way through.
	    MessageSmsInterface messageSmsInterface = new MessageSmsInterface();
		messageSmsInterface.updateThreadsByList();
	    
		if (flag == CommDefine.OKB_TASK_SUCCESS) {
			reporter.updateProcessStatus(this);
		}
		
		return flag;
	}

	private void closeReader(BufferedReader vmsgReader) {
		if (vmsgReader != null) {
			try {
				vmsgReader.close();
			} catch (IOException e) {
				Logging.e(e.getMessage());
			}
		}
	}
	
	/**
	 * Scans lines and ignores everything outside BEGIN:VMSG blocks; the loop stops as soon as flag
	 * leaves SUCCESS, so one failed message ends this file.
	 */
	private int importSmsByVmsg(BufferedReader vmsgReader) {
		int flag = CommDefine.OKB_TASK_SUCCESS; // complete
		
		String lineTxt = null;
		try {
            for (lineTxt = vmsgReader.readLine();
                    lineTxt != null && flag == CommDefine.OKB_TASK_SUCCESS;
                    lineTxt = vmsgReader.readLine()) {

                if (isCancel()) {
                    return CommDefine.OKB_TASK_CANCEL; // cancel
                }

                if ("BEGIN:VMSG".equals(lineTxt)) {
                    // Progress is reported at the start of each block, before curNum is increased
                    // for it.
                    reporter.updateProcessStatus(this);
                    List<String> vmsg = new LinkedList<String>();
                    // Collects the lines between the markers, without the markers themselves; if
                    // the file ends before END:VMSG, the lines read so far are still imported.
                    for(lineTxt = vmsgReader.readLine();
                            lineTxt != null && !"END:VMSG".equals(lineTxt);
                            lineTxt = vmsgReader.readLine()) {
                        if (isCancel()) {
                            flag = CommDefine.OKB_TASK_CANCEL;
                            break;
                        }
                        vmsg.add(lineTxt);
                    }
                    // A cancel inside a block breaks out here, so the partial block is never
                    // imported.
                    if (flag != CommDefine.OKB_TASK_SUCCESS) {
                        break;
                    }

                // curNum rises even when this import fails.
                flag = VMsg.import1Sms(vmsg);
                curNum++;
            }
	        }
        } catch (Exception e) {
            Logging.e(e.getMessage());
            // Any exception, reader errors included, turns into FAIL for this file.
            flag = CommDefine.OKB_TASK_FAIL;
        }
	    return flag;
	}

	@Override
	public String getFolderDir() {
		return "Sms";
	}
}
