/*
 * Restores ZTE notes by first copying the backup's .ZteNote folder into a staging folder under
 * phone storage. It then runs the database restore and deletes the staging folder. noteRestoreRes
 * is public because the backup side clears it before copying attachments. If the copy fails, the
 * database restore is skipped and a fixed failure code is returned.
 */
package com.talletia.backup.composer.notepad;

import android.content.Context;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.RootPathInfo;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.db.DBBackup;
import com.talletia.backup.format.db.ZteNoteDBBackup;

import java.io.File;

public class ZteNoteRestoreComposer extends Composer
{
	public static final String noteRestoreRes = RootPathInfo.getInstance().getPhoneStoragePath() + File.separator + ".ZteNote" + File.separator + "Restore";
	private DBBackup db = null;

	public ZteNoteRestoreComposer(Context context)
	{
		super(context);		
		type = DataType.ZTENOTE;
		totalNum = CommonFunctions.getItemCountFromBackupXml(type);
		db = new ZteNoteDBBackup(this);
	}

	@Override
	public boolean init()
	{
		return true;
	}

	@Override
	public int compose()
	{
		int iResult;
		// 恢复附件
		if (!restoreZteNoteRes()){
			iResult = 8194;
		}else{
			// 恢复数据库
			iResult = db.startRestore(false);    
			// 删除中间文件
			FileHelper.delDir(noteRestoreRes);
		}
		return iResult;
	}

	/**恢复云记附件
	 * @return
	 */
	private boolean restoreZteNoteRes() {
		boolean bRes = true;
		String backRes = getPath() + ".ZteNote";
		File file = new File(backRes);
		// A backup without .ZteNote leaves bRes true, so the database restore still runs. When the
		// folder exists, any old staging folder is wiped and recreated before copying.
		if (file != null && file.exists()) {
			// 先删除temp目录
			FileHelper.delDir(noteRestoreRes);
			CommonFunctionsFile.mkSdDir(noteRestoreRes);
			bRes = FileHelper.copyDirToDir(backRes, noteRestoreRes);
		}
		return bRes;
	}

	@Override
	public String getFolderDir()
	{
		return "ZteNote";
	}

}
