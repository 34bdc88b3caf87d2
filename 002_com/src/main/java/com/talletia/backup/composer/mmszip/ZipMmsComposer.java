/*
 * Restores MMS from either a backup folder or a .zip archive, chosen by setInPath. An existing
 * .zip file switches on zip mode; any other path becomes its Mms subfolder. init loads the record
 * list through MmsRestoreComposer, extracting mms/msg_box.xml beside the archive first in zip
 * mode. compose then restores one PDU per record index, in zip mode extracting each record's file
 * next to the archive, restoring it and deleting it again. setInPath must run before init, since
 * init and compose both read zipMode and path.
 */
package com.talletia.backup.composer.mmszip;

import android.content.Context;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.format.mms.MmsRestoreComposer;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.IOException;

/**
 * 输入路径可能是一个备份文件夹，也可能是一个zip文件。
 */

public class ZipMmsComposer extends Composer {

	/**
	 * Set only by setInPath; it decides whether path names an archive or a folder.
	 */
	private boolean		zipMode		= false;

	private MmsRestoreComposer	zipReader;

	public ZipMmsComposer(Context context, BackupItem item) {
		super(context);
		this.context = context;
		zipReader = new MmsRestoreComposer(context);
		type = DataType.MMS;
		name = "Mms";
		// This is only a starting value; compose replaces it with the record count loaded by init.
		totalNum = VersionInfo3G.getInstance().getMmsCount();
		curNum = 0;
	}

	private boolean importMmsFromZip() {
		boolean ret = false;

		String zipPath = getPath();
		File zipFile = new File(zipPath);
		// 当前还原的数据是zip文件，不是文件夹，且必须是zip压缩文件
		if (!zipFile.exists() || !zipFile.isFile() || !zipPath.endsWith(".zip")) {
			return ret;
		}

		// 同普通压缩包类似，需要首先将数据解出来。
		this.setInPath(zipPath);
		// The index XML is extracted as mms_backup.xml into the archive's parent folder, which is
		// the folder loadRecords reads. Once found, it is deleted after loading whatever the load
		// result.
		String outputPath = zipFile.getParent() + "/";
		String fileToExtract = "mms/msg_box.xml"; // 需要直接指定文件名
		String outFile = outputPath + "mms_backup.xml";

		boolean hasFound = FileUtils.extractZipEntry(zipPath, fileToExtract, outFile);
		if (hasFound) {
			ret = zipReader.loadRecords(outputPath);
			File delAfterRead = new File(outputPath + "mms_backup.xml");
			boolean bDel = delAfterRead.delete();
			Logger.debug("bDel:" + bDel);
		}
		return ret;
	}

	public static boolean isMsgBoxEntry(String entryName) {
		return entryName.equalsIgnoreCase("mms/msg_box.xml");
	}

	/**
	 * Canonical paths resolve .. and links, so a name that resolves outside dirPath is rejected.
	 * The trailing separator keeps a sibling such as /a/bc from matching base /a/b.
	 */
	private static boolean isWithinDir(String dirPath, String filePath) throws IOException {
		String base = new File(dirPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	@Override
	public int compose() {
		// totalNum is the reader's position after init, so zero loaded records returns NODATA.
		totalNum = zipReader.getPosition();
		if (totalNum < 1) {
			return CommDefine.OKB_TASK_NODATA;
		}

		int result = CommDefine.OKB_TASK_SUCCESS;

		curNum = 0;
		for (; curNum < totalNum;) {
			reporter.updateProcessStatus(this);

			if (isCancel()) {
				result = CommDefine.OKB_TASK_CANCEL;
				break;
			}

			try {
				// write pdu
				if (zipMode) {
					String zipPath = getPath();
					File zipFile = new File(zipPath);
					String outputPath = zipFile.getParent() + "/";

					String name = zipReader.getFileName(curNum);
					String fileToExtract = "mms/" + name;
					String outFile = outputPath + name;

					// A missing name, or one that resolves outside the archive's folder, fails the
					// whole restore.
					if (name == null || !isWithinDir(outputPath, outFile)) {
						result = CommDefine.OKB_TASK_FAIL;
						break;
					}

					boolean hasFound = FileUtils.extractZipEntry(zipPath, fileToExtract, outFile);
					if (!hasFound) {
						result = CommDefine.OKB_TASK_FAIL;
						break;
					} else {
						// Each restore overwrites result without ending the loop, so the value
						// returned is that of the last record.
						result = zipReader.restorePdu(curNum, outputPath);
						File delAfterRestore = new File(outputPath + name);
						boolean bDel = delAfterRestore.delete();
						Logger.debug("bDel:" + bDel);
					}

				} else {
					// Folder mode restores straight from the Mms subfolder, with no extraction.
					result = zipReader.restorePdu(curNum, getPath());
				}
			} catch (IOException e) {
				Logger.error(e.getMessage());
				result = CommDefine.OKB_TASK_FAIL;
				return result;
			}

			++curNum;
		}

		if (result == CommDefine.OKB_TASK_SUCCESS) {
			reporter.updateProcessStatus(this);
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
		boolean ret = false;
		if (zipMode) {
			ret = importMmsFromZip();
		} else {
			String folderPath = getPath();
			ret = zipReader.loadRecords(folderPath);
		}
		return ret;
	}

	@Override
	public void setInPath(String zipPath) {
		// 尝试以压缩文件打开源数据文件
		File zipFile = new File(zipPath);
		// For example, an existing /sdcard/b.zip keeps that path and turns on zip mode, while
		// /sdcard/b becomes /sdcard/b/Mms/.
		if (zipFile.exists() == true && zipFile.isFile() == true && zipPath.endsWith(".zip")) {
			path = zipPath;
			zipMode = true;
		} else {
			path = zipPath + "/" + getFolderDir() + "/";
		}

	}
}
