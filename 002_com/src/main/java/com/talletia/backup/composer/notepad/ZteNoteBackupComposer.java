/*
 * Backs up ZTE notes as a database plus an attachment folder. The constructor adds the size of the
 * .ZteNote folder in phone storage to the database size. compose copies that folder into the
 * backup path and removes the directories that are not attachment folders. It then runs the
 * database backup and deletes the backup path if that backup does not succeed. A zero count
 * returns a fixed code without touching any files.
 */
package com.talletia.backup.composer.notepad;

import android.content.Context;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.RootPathInfo;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.db.DBBackup;
import com.talletia.backup.format.db.ZteNoteDBBackup;

import java.io.File;

public class ZteNoteBackupComposer extends Composer {

	/**
	 * These are the folder names kept as attachments, and isResource compares them without regard
	 * to case.
	 */
	private static final String[] ZteNoteRes = { "Resource", "Wallpapers", "location" };
	private DBBackup db = null;
	String noteRes = RootPathInfo.getInstance().getPhoneStoragePath() + File.separator + ".ZteNote";

	public ZteNoteBackupComposer(Context context) {
		super(context);
		type = DataType.ZTENOTE;
		db = new ZteNoteDBBackup(this);

		totalNum = db.getItemCount();
		size = db.getBackupDataSize();
		size += CommonFunctionsFile.dirSize(new File(noteRes));
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public int compose() {
		int iResult;
		if (totalNum == 0) {
			iResult = 8197;
		} else {
			reporter.updateProcessStatus(this);
			// 备份附件
			if(!backupZteNoteRes()){
				iResult = 8194;
			}else{
				// 备份数据库
				iResult = db.startBackup();
				if (iResult != 8193) {
					File file = new File(path);
					if (file.exists()) {
						FileHelper.delDir(path);
					}
				}
			}
		}
		return iResult;
	}

	/** 备份云记的附件
	 * @return
	 */
	private boolean backupZteNoteRes() {
		boolean bRet = true;
		// 先删除恢复临时目录
		FileHelper.delDir(ZteNoteRestoreComposer.noteRestoreRes);
		File file = new File(noteRes);
		// With no attachment folder the method still returns true, and the database backup goes
		// ahead.
		if (file != null && file.exists()) {
			String backRes = getPath() + ".ZteNote";
			if (!FileHelper.copyDirToDir(noteRes, backRes)) {
				bRet = false;
			} else {
				// 拷贝成功删除除了附件以外的其他目录
				delOtherDir(backRes);
			}
		}
		return bRet;
	}

	/** 删除除了附件以外的其他目录
	 * @param backRes
	 */
	private void delOtherDir(String backRes) {
		File rootDir = new File(backRes);
		File[] files = rootDir.listFiles();
		if (files != null) {
			for (File ele : files) {
				if (ele.isDirectory() && !isResource(ele)) {
					// A top-level folder is deleted whole only when none of its subfolders is an
					// attachment folder. For example, a folder Cache holding Resource and tmp
					// loses tmp but is itself kept. Loose files at the top level are left alone.
					if (delSubDir(ele)) {
						FileHelper.delDir(ele.getAbsolutePath());
					}
				}
			}
		}
	}

	/**删除该目录下不是附件目录的子目录，如果含有附件子目录则返回false
	 * @param file
	 * @return
	 */
	private boolean delSubDir(File file) {
		boolean bRet = true;
		File[] files = file.listFiles();
		if (files == null) {
			return true;
		} else {
			for (File ele : files) {
				if (ele.isDirectory()) {
					if (isResource(ele)) {
						bRet = false;
					} else {
						// 有子目录并且不是附件目录
						FileHelper.delDir(ele.getAbsolutePath());
					}
				}
			}
		}
		return bRet;
	}

	/**是否属于云记的附件目录
	 * @param file
	 * @return
	 */
	private boolean isResource(File file) {
		boolean bRet = false;
		for (String res : ZteNoteRes) {
			if (file.getName().equalsIgnoreCase(res)) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}

	@Override
	public String getFolderDir() {
		return "ZteNote";
	}
}
