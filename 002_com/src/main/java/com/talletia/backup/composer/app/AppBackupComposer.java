package com.talletia.backup.composer.app;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.os.Environment;

import com.talletia.backup.application.AppsAction;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;

import java.util.List;

public class AppBackupComposer extends Composer
{	
	/**
	 * Application list to backup.
	 */
	private List<BackupAppInfo> appList = null;
	
	/**
	 * constructor of AppBackupComposer
	 * @param context Context of the service. 
	 */
	public AppBackupComposer(Context context, BackupParameter param)
	{
		super(context);
		// param must carry the app list; otherwise appList and type stay unset and init throws on
		// appList.size().
		if (null != param.getParam()) 
		{
			appList = (List<BackupAppInfo>)param.getParam();
			type = DataType.APPS;
		}	
	}
	
	/**
	 * overwrite init of Composer
	 */
	@Override
	public boolean init()
	{
		totalNum = appList.size();
		name = "App";
		return true;
	}
	
	/**
	 * overwrite compose of Composer
	 */
	@Override
	public int compose()
	{
		int nResult = CommDefine.OKB_TASK_SUCCESS;
		onStart();
		for (int i = 0; i < appList.size(); i++)
		{
			//Backup stop or sd card unmount will lead to break.
			if (true == isCancel || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
			    isCancel = false;
				nResult = CommDefine.OKB_TASK_CANCEL;
				break;
			}
			else
			{
				try
				{
				    BackupAppInfo appInfo = appList.get(i);
				    AppsAction.getInstance().applicationsBackup(appInfo, this);
				}
				catch (Exception e)
				{
				    // The first app that throws stops the loop with 8194, and the apps after it
				    // are skipped.
				    Logging.e("backup pro exception");
				    nResult = CommDefine.OKB_TASK_FAIL;
				    break;
				}
			}
		}
		return nResult;
	}
	
	/**
	* get directory name of app
	* @return the folder name of the backup file of this composer.
	*/
	@Override
	public String getFolderDir()
	{
		return "App";
	}
}
