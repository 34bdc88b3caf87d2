/*
 * Backs up system settings through SettingsBackup. The item count and data size are read in the
 * constructor, and compose returns the no-data code without calling startSettingsBackup when that
 * count is zero.
 */
package com.talletia.backup.composer.settings;

import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.db.SettingsBackup;

public class SettingsBackupComposer extends Composer
{

	private SettingsBackup db = null;

	public SettingsBackupComposer(Context context)
	{
		super(context);
		type = DataType.SETTINGS;
		db = new SettingsBackup(this);

		// getBackupOrRestoreCount serves both directions, and here it sets the count that the zero
		// check in compose uses.
		totalNum = db.getBackupOrRestoreCount();
		size = db.getBackupDataSize();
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
		if (totalNum == 0 )
		{
			iResult = CommDefine.OKB_TASK_NODATA;
		}
		else
		{
			iResult = db.startSettingsBackup();
		}
		return iResult;
	}
	@Override
	public String getFolderDir()
	{
		return "Setting";
	}

}
