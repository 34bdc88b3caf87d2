/*
 * Backs up MMS by walking database cursors. MmsBackupComposer opens one cursor per URI, and
 * compose calls backupPdu for each row: once with null when the item carries no root list,
 * otherwise once per listed string. Rows whose result is not 1 count toward progress, and a result
 * of -1 fails the task. saveXmlIndex writes the index into the backup folder at the end, whatever
 * the result.
 */
package com.talletia.backup.composer.mmszip;

import android.content.Context;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.engine.ComposerBundle;
import com.talletia.backup.format.mms.MmsBackupComposer;
import com.talletia.backup.format.mms2.MmsBackupHandler;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.List;

public class DbMmsComposer extends Composer {

	MmsBackupComposer			dbReader;
	MmsBackupHandler			handler	= null;
	private List				items	= null;

	public DbMmsComposer(Context context, BackupItem item) {
		super(context);
		this.context = context;
		dbReader = new MmsBackupComposer(context);
		if (item.getContent() != null) {
			items = ((ComposerBundle) item.getContent()).getRootList();
		}
		dbReader = new MmsBackupComposer(context);
		type = DataType.MMS;
		handler = new MmsBackupHandler(items);
		name = "Mms";
		totalNum = handler.getTotalCount();
		size = handler.estimateSize();
	}

	@Override
	public int compose() {
		// result starts as NODATA, so when every cursor is empty the method returns NODATA, after
		// still writing the index.
		int result = CommDefine.OKB_TASK_NODATA;
		if (totalNum == 0) {
			return result;
		}
		String backDir = getPath();
		dbReader.openCursors();
		int ret = -1;

		curNum = 0;
		// 循环处理每个URI
		for (int i = 0; i < dbReader.getUriCount(); i++) {
			if (dbReader.getCursor(i).getCount() != 0) {
				// 循环处理游标中的每条记录
				while (!dbReader.getCursor(i).isAfterLast()) {
					if (null == items) {
						ret = dbReader.backupPdu(backDir, i, null);
					} else {
						// With a list, ret keeps only the result of the last call for this row, so
						// that call alone decides whether the row is skipped, counted or failed.
						int dateSize = items.size();
						for (int j = 0; j < dateSize; j++) {
							ret = dbReader.backupPdu(backDir, i, (String) items.get(j));
						}
					}

					// A result of 1 moves to the next row without counting it and without checking
					// for cancel.
					if (ret == 1) {
						// 指针下移
						dbReader.getCursor(i).moveToNext();
						continue;
					}
					reporter.updateProcessStatus(this);
					curNum++;
					if (ret == -1) {
						result = CommDefine.OKB_TASK_FAIL;
						break;
					}
					if (isCancel()) {
						// Cancel deletes the whole backup directory at path.
						FileHelper.deleteDirectoryByPath(path);
						result = CommDefine.OKB_TASK_CANCEL;
						break;
					}
					// 每次指针下移动一格
					dbReader.getCursor(i).moveToNext();
					result = CommDefine.OKB_TASK_SUCCESS;
				}
				if (result == CommDefine.OKB_TASK_CANCEL || result == CommDefine.OKB_TASK_FAIL) {
					break;
				}
			}
		}
		// With a list, ending on a result of 1 turns the outcome into success. For example, if
		// every row returned 1, result would otherwise still be NODATA.
		if (null != items && ret == 1) {
			result = CommDefine.OKB_TASK_SUCCESS;
		}
		if (result == CommDefine.OKB_TASK_SUCCESS) {
			reporter.updateProcessStatus(this);
		}
		dbReader.saveXmlIndex(backDir);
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
