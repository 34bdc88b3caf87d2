/*
 * Backs up notes through a NotepadDbBackup formatter built in the constructor, which also stores
 * the formatter's row count in totalNum and its start id in size. compose runs the formatter only
 * when there are rows, and deletes the output directory at path if the backup fails.
 * getBackupCountIDsMap has the formatter fill a count and changelog summary.
 */
package com.talletia.backup.composer.notes;

import android.content.Context;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.database.BaseDbBackup;
import com.talletia.backup.format.database.NotepadDbBackup;

import java.io.File;
import java.util.HashMap;

public class NoteBackupComposer extends Composer
{
	private BaseDbBackup formatter = null;

	public NoteBackupComposer(Context context)
	{
		super(context);

		type = DataType.NOTES;

		formatter = new NotepadDbBackup(this);
		totalNum = formatter.countRows();
		size = formatter.getStartId();
	}

	public int compose()
	{
		int iRet = CommDefine.OKB_TASK_SUCCESS;
		// With no rows, the no-data code is returned before the formatter or the filesystem is
		// touched.
		if (totalNum == 0)
		{
			iRet = CommDefine.OKB_TASK_NODATA;
			return iRet;
		}
		else
		{
			iRet = formatter.backup();
		}
		if (iRet != CommDefine.OKB_TASK_SUCCESS && new File(path).exists())
		{
			FileHelper.deleteDirectoryByPath(path);
		}
		return iRet;
	}

	public HashMap getBackupCountIDsMap()
	{
		// Both keys get defaults of 0 and "" first, so they exist even if collectTableSummary adds
		// nothing; "modified" is passed as the latest-item column.
		HashMap map = new HashMap();
		String changeLog_item[] = { "note_count", "note_changelog" };
		map.put(changeLog_item[0], 0);
		map.put(changeLog_item[1], "");
		String latest_item[] = { "modified" };
		formatter.collectTableSummary(map, changeLog_item, latest_item);
		return map;
	}

	public String getFolderDir()
	{
		return "Note";
	}

	public long getSize()
	{
		return size;
	}

	public int getTotalNum()
	{
		return totalNum;
	}

	public boolean init()
	{
		return true;
	}

}
