/*
 * Restores notes through a NotepadDbBackup formatter, from either a backup folder or a zip
 * archive. setInPath must run before compose, since it sets path and chooses the mode. In zip
 * mode, compose first extracts the notes database next to the archive, then restores from it and
 * deletes the extracted copy.
 */
package com.talletia.backup.composer.notes;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.database.BaseDbBackup;
import com.talletia.backup.format.database.NotepadDbBackup;

import java.io.File;

public class NoteRestoreComposer extends Composer
{
	private BaseDbBackup formatter;

	boolean zipInput = false;

	private static String logTag = "NotepadRestoreComposer";

	public NoteRestoreComposer(Context context)
	{
		super(context);
		type = DataType.NOTES;

		totalNum = BackupCommonUtils.getItemCount(type);

		formatter = new NotepadDbBackup(this);

	}

	/**
	 * Matches the same entry name that compose extracts, ignoring case.
	 */
	public static boolean isNotesDb(String zipEntryName)
	{
		return zipEntryName.equalsIgnoreCase("notes/note.db");
	}

	public int compose()
	{
		Log.d(logTag, "NotepadRestoreComposer begin");
		int iRet = 0;
		if (zipInput)
		{
			String zip = path;

			// For a path of /sdcard/b.zip, dir is /sdcard/ and the database is written to /sdcard/
			// followed by the formatter's file name.
			String dir = new File(path).getParent() + File.separator;
			String dbPath = dir + formatter.getDbFileName();
			boolean boolSuc = FileUtils.extractZipEntry(zip, "notes/note.db", dbPath);
			if (!boolSuc)
			{
				iRet = CommDefine.OKB_TASK_FAIL;
				return iRet;
			}

			// path is switched from the archive to the extraction directory before restore runs,
			// and the extracted file is deleted whatever restore returns.
			path = dir;
			iRet = formatter.restore(false);
			boolean bDel = new File(dbPath).delete();
			Logger.debug("bDel:" + bDel);
		}
		else
		{
			iRet = formatter.restore(false);
		}
		return iRet;
	}

	public String getFolderDir()
	{
		return "Note";
	}

	public boolean init()
	{
		return true;
	}

	public void setInPath(String inPath)
	{
		File in = new File(inPath);
		// Only an existing regular file whose name ends in .zip selects zip mode; anything else is
		// treated as a backup root, so /b becomes /b/Note/.
		if (in.exists() && in.isFile() && inPath.endsWith(".zip"))
		{
			path = inPath;
			zipInput = true;
		}
		else
		{
			path = inPath + "/" + getFolderDir() + "/";
		}
	}
}
