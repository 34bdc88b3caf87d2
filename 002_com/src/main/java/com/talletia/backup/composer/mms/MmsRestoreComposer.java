/*
 * Restores MMS messages from vMsg text files written by a backup, passing each BEGIN:VMSG to
 * END:VMSG record to VMsg.import1Mms. compose picks the input: mms.vmsg if it can be read,
 * otherwise the older inbox and sent files. Each chosen file is streamed through importMmsByVmsg,
 * which scans it line by line, checks for cancellation and counts records in curNum for reporter.
 * totalNum comes from VersionInfo3G and is not recounted from the files.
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
import com.talletia.backup.format.vxx.vmsg.VMsg;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * @see com.talletia.backup.composer.Composer
 * @see com.talletia.backup.composer.DataType
 */

public class MmsRestoreComposer extends Composer {

	public MmsRestoreComposer(Context context, BackupParameter parameter) {
		super(context);
		this.context = context;
		type = DataType.MMS;
		name = "Mms";
		totalNum = VersionInfo3G.getInstance().getMmsCount();
		curNum = 0;
	}

	/*
	 * @see com.talletia.backup.composer.Composer#init()
	 * @return Boolean
	 */
	@Override
	public boolean init() {
		CommonFunctions.setMmsIsHasSpecificColumn(context);
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		return true;
	}
	
	// Result codes: 8193 success, 8194 fail, 8195 cancelled, 8197 no data
	@Override
	public int compose() {
		// 如果新文件没有，则尝试使用旧文件
		BufferedReader firstReader = FileHelper.getFileReader(getPath()
				+ "mms.vmsg");
		BufferedReader secondReader = null;
		// Fallback order: with only the inbox file, it is restored alone; with both, the inbox
		// goes first and the sent file second; with only the sent file, it becomes the first
		// reader.
		if (firstReader == null) {
			firstReader = FileHelper.getFileReader(getPath() + "mmsinbox_bak.vmsg");
			if (firstReader == null) {
				firstReader = FileHelper.getFileReader(getPath() + "mmssend_bak.vmsg");
			} else {
				secondReader = FileHelper.getFileReader(getPath() + "mmssend_bak.vmsg");
			}
		}
		// None of the three files could be opened, so there is nothing to restore.
		if(firstReader == null){
			return CommDefine.OKB_TASK_NODATA;
		}

		int restoreResult = CommDefine.OKB_TASK_FAIL;

		// curNum is reset here and not inside importMmsByVmsg, so the count carries on across both
		// files.
		curNum = 0;
		
		if (firstReader != null) {
			restoreResult = importMmsByVmsg(firstReader);
			try {
				firstReader.close();
			} catch (IOException e) {
				Logging.e(e.getMessage());
			}
		}
		
		// 只有第一个文件恢复成功时，才恢复第二个文件
		if (restoreResult == CommDefine.OKB_TASK_SUCCESS && secondReader != null) {			
			restoreResult = importMmsByVmsg(secondReader);
			try {
				secondReader.close();
			} catch (IOException e) {
				Logging.e(e.getMessage());
			}
		}else if(secondReader != null){
			try {
				secondReader.close();
			} catch (IOException e) {
				Logging.e(e.getMessage());
			}
		}
		
		return restoreResult;
	}

	/**
	 * Returns success at end of input, cancel once isCancel turns true, the code of the first
	 * import1Mms call that does not succeed, or fail on any exception while reading or importing.
	 */
	private int importMmsByVmsg(BufferedReader sentBoxReader) {
		
		try {
			String line = null;
			int restoreResult = CommDefine.OKB_TASK_SUCCESS;
			List<String> vmsgData = null;
			line = sentBoxReader.readLine();
			// Lines outside a BEGIN:VMSG and END:VMSG pair are read and dropped.
			while (line != null && restoreResult == CommDefine.OKB_TASK_SUCCESS) {
				
				if (isCancel()) {
					restoreResult = CommDefine.OKB_TASK_CANCEL;
					break;
				}
				// match BEGIN:VMSG
				if ("BEGIN:VMSG".equals(line)) {
					// Update current status information
					reporter.updateProcessStatus(this);
					
					// recording vmsg data
					vmsgData = new LinkedList<String>();

					// A fresh list holds each record, and the two marker lines themselves are
					// never added to it.
					line = sentBoxReader.readLine();

					// A record cut off by end of input is still imported with the lines read so
					// far; the outer loop then ends because line is null.
					while (line != null && !"END:VMSG".equals(line)) {

						if (isCancel()) {
							restoreResult = CommDefine.OKB_TASK_CANCEL;
							break;
						}

						vmsgData.add(line);

						line = sentBoxReader.readLine();
					}
				} else {
					line = sentBoxReader.readLine();
					continue;
				}

				// A cancel inside the inner loop skips the import of the partly read record.
				if (restoreResult != CommDefine.OKB_TASK_SUCCESS)
					// 用户取消导入
					break;

				// After a record, line still holds END:VMSG, so the next outer pass reads past it;
				// any non-success result here ends the outer loop with that code.
				restoreResult = VMsg.import1Mms(vmsgData);

				// A record counts toward curNum even if its import failed, because the loop exits
				// right after.
				curNum++;
			}
			if(restoreResult == CommDefine.OKB_TASK_SUCCESS){
				// Update current status information
				reporter.updateProcessStatus(this);
			}
			
			return restoreResult;
		} catch (Exception e) {
			Logging.e(e.getMessage());
			return CommDefine.OKB_TASK_FAIL;
		}

	}
	// end private int importMmsByVmsg(...)
	

	/*
	 * @see com.talletia.backup.composer.Composer#getFolderDir()
	 * @return String
	 */
	@Override
	public String getFolderDir() {
		return "Mms";
	}

}
