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

public class AppRestoreComposer extends Composer
{
	
	/**
	 * Application list to restore.
	 */
	private List<BackupAppInfo> appList = null;

	/**
	 * constructor of AppRestoreComposer
	 * @param context Context of the service. 
	 */
	public AppRestoreComposer(Context context, BackupParameter param)
	{
		super(context);
		if (null != param.getParam()) 
		{
			appList = (List<BackupAppInfo>)param.getParam();
			type = DataType.APPS;
		}
	}

	/**
	 * 获取还原项数量
	 * @return totalNum 还原项总数
	 */
	@Override
	public int getTotalNum()
	{
		// Reads the list directly rather than totalNum, so the count is right even before init.
		return appList.size();
	}

	/**
	 * overwrite init of Composer
	 */
	@Override
	public boolean init()
	{
		totalNum = appList.size();
		return true;
	}

	/**
	 * overwrite compose of Composer
	 */
	@Override
	public int compose()
	{
		onStart();
		for (int i = 0; i < appList.size(); i++)
		{
			//Restore stop or sd card unmount will lead to break.
			if (true == isCancel || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
			    isCancel = false;
				return CommDefine.OKB_TASK_CANCEL;
			}
			else
			{
			    try
                {
                    BackupAppInfo appInfo = appList.get(i);
                    AppsAction.getInstance().applicationsRestore(appInfo, this);                    
                }
			    catch (Exception e)
			    {
			        // Any exception ends the restore with 8194, and the remaining apps are
			        // skipped.
			        Logging.e("restore pro exception");
                    return CommDefine.OKB_TASK_FAIL;
			    }
			}   
		}
		
		// Only reached when every app was handled. Note this returns 8198, not the 8193 the backup
		// side uses.
		return CommDefine.OKB_TASK_EXIST;
	}

	/**
	 * get directory name of app
	 * @return the folder name of the restore file of this composer.
	 */
	@Override
	public String getFolderDir()
	{
		return "App";
	}
  
}
