/*
 * Restores SMS from a single backup file in this composer's folder by streaming the file through
 * SmsParser, which receives this composer as its callback target. The engine sets the path and
 * calls init before compose. init records the SIM sub-info and the multi-SIM vendor flags, and
 * compose returns a task code. Progress is counted through onItemComposed, and the expected total
 * comes from version info loaded before construction.
 */
package com.talletia.backup.composer.sms;

import android.content.Context;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.DataTypeUtils;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.records.SmsParser;
import com.talletia.backup.format.mms2.SmsRestorer;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 文件composer类
 * 
 */
public class SmsFileComposer extends Composer {

	public SmsFileComposer( Context context) {
		super(context);
		this.context = context;
		type = DataType.SMS;
		curNum = 0;
		// The total comes from the VersionInfo3G singleton, so it reflects whatever version info
		// was read before this composer was built.
		totalNum = VersionInfo3G.getInstance().getSmsCount();
	}

	/**
	 * Each call adds one to curNum and pushes progress, so the reported count equals the number of
	 * calls.
	 */
	public void onItemComposed() {
		curNum++;
		reporter.updateProcessStatus(this);
	}

	@Override
	public int compose() {
		File file = new File(getPath() + DataTypeUtils.getFileName(type));
		// A missing file is reported as OKB_TASK_NODATA, not as a failure, and no progress is
		// posted.
		if (!file.exists())
			return CommDefine.OKB_TASK_NODATA;
		reporter.updateProcessStatus(this);
		int result;
		try {
			
			InputStream is = new FileInputStream(file);
			try {
				result = new SmsParser().parse(is, this);
			} finally {
				// Closing in finally releases the file even when parsing throws; the outer catch
				// then turns any exception into OKB_TASK_FAIL.
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = CommDefine.OKB_TASK_FAIL;
		}
		SmsRestorer mmsRestorer = new SmsRestorer();
		// For the VMSG format the threads are rebuilt whatever the parse result was, even after a
		// failure.
		if (ApplicationConfig.getInstance().getMmsFormat().equals("VMSG")) {
			mmsRestorer.updateAllThreads();
		}

		return result;
	}

	@Override
	public String getFolderDir() {
		return DataTypeUtils.getFolderName(type);
	}

	@Override
	public

	boolean init() {
		BackupCommonUtils.setSmsSubInfo(context);
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		return true;
	}
}
