/*
 * Restores MMS from vMessage text backups. compose picks the input files in the backup folder and
 * hands each reader to parseMessages. That method gathers the lines between each BEGIN:VMSG and
 * END:VMSG pair and passes them to VMessageCodec, advancing curNum and reporting progress once per
 * message. init records the MMS subscription and multi-SIM settings before compose runs.
 */
package com.talletia.backup.composer.mms;

import android.content.Context;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.format.mms2.VMessageCodec;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class VmsgFileComposer extends Composer {

	public VmsgFileComposer(Context context, BackupItem item) {
		super(context);
		this.context = context;
		type = DataType.MMS;
		name = "Mms";
		// The expected total comes from VersionInfo3G's MMS count, not from the file, so progress
		// relies on that count matching the backup.
		totalNum = VersionInfo3G.getInstance().getMmsCount();
		curNum = 0;
	}

	private int parseMessages(BufferedReader reader) {
		int result = CommDefine.OKB_TASK_SUCCESS;
		try {
			String line = reader.readLine();
			// Reading stops at end of file or at the first message whose codec result is not
			// success; in compose that failure also keeps the sent-box file from being parsed.
			while (line != null && result == CommDefine.OKB_TASK_SUCCESS) {
				if (isCancel()) {
					result = CommDefine.OKB_TASK_CANCEL;
					break;
				}
				if ("BEGIN:VMSG".equals(line)) {
					reporter.updateProcessStatus(this);
					List vMsgLines = new LinkedList();
					String msgLine = reader.readLine();
					// Lines outside a marker pair are ignored. If END:VMSG never appears, the
					// block runs to end of file and is still passed to the codec.
					while (msgLine != null && !"END:VMSG".equals(msgLine)) {
						if (isCancel()) {
							result = CommDefine.OKB_TASK_CANCEL;
							break;
						}
						vMsgLines.add(msgLine);
						msgLine = reader.readLine();
					}

					// On cancel inside a block, the partial block is dropped instead of being
					// parsed.
					if (result != CommDefine.OKB_TASK_SUCCESS) {
						break;
					}
					result = VMessageCodec.parseMmsVMessage(vMsgLines);
					++curNum;
				}
				line = reader.readLine();
			}
			if (result == CommDefine.OKB_TASK_SUCCESS) {
				reporter.updateProcessStatus(this);
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
			result = CommDefine.OKB_TASK_FAIL;
		}
		return result;
	}

	@Override
	public int compose() {
		String mmsBackupName = getPath() + "mms.vmsg";
		BufferedReader mReader = FileHelper.openReader(mmsBackupName);
		BufferedReader outReader = null;
		// Lookup order is mms.vmsg first. Failing that, mmsinbox_bak.vmsg is read with
		// mmssend_bak.vmsg as an optional second reader. Failing both, mmssend_bak.vmsg is read
		// alone, and if nothing opens the result is NODATA.
		if (mReader == null) {
			mmsBackupName = getPath() + "mmsinbox_bak.vmsg";
			mReader = FileHelper.openReader(mmsBackupName);

			// 处理收件箱，发件箱两个文件的情况。
			if (mReader == null) {
				mmsBackupName = getPath() + "mmssend_bak.vmsg";
				mReader = FileHelper.openReader(mmsBackupName);
			} else {
				// 如果用户同时有收件箱和发件箱
				mmsBackupName = getPath() + "mmssend_bak.vmsg";
				outReader = FileHelper.openReader(mmsBackupName);
			}

		}

		int result = CommDefine.OKB_TASK_FAIL;
		if (mReader == null) {
			result = CommDefine.OKB_TASK_NODATA;
			return result;
		}

		curNum = 0;

		if (null != mReader) {
			result = parseMessages(mReader);
			try {
				mReader.close();
			} catch (IOException e) {
				Logger.error(e.getMessage());
			}
		}

		// 打开outbox文件
		if (result == CommDefine.OKB_TASK_SUCCESS && null != outReader) {
			result = parseMessages(outReader);
			try {
				outReader.close();
			} catch (IOException e) {
				Logger.error(e.getMessage());
			}
		} else if (null != outReader) {
			try {
				outReader.close();
			} catch (IOException e) {
				Logger.error(e.getMessage());
			}
		}
		return result;
	}

	@Override
	public String getFolderDir() {
		return "Mms";
	}

	@Override
	public boolean init() {
		BackupCommonUtils.setMmsSubInfo(context);
		// 同时记录multi-sim的情况
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		return true;
	}
}
