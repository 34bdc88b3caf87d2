package com.talletia.backup.composer.alarm;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.db.AlarmDBBackup;
import com.talletia.backup.format.db.DBBackup;

import java.io.File;

public class AlarmBackupComposer extends Composer
{
    private DBBackup db = null;
    
    /**
     * constructor of AlarmBackupComposer
     * @param context Context of the service. 
     */
    public AlarmBackupComposer(Context context)
    {
        super(context);
        type = DataType.ALARM;
        // Count and size are read once here, so getTotalNum and getSize report the state at
        // construction time.
        db = new AlarmDBBackup(this);
        totalNum = db.getItemCount();
        size = db.getBackupDataSize();
    }
    
    /**
     * overwrite init of Composer
     */
    @Override
    public boolean init()
    {
        return false;
    }
    
    /**
     * overwrite compose of Composer
     */
    @Override
    public int compose()
    {
        int iResult = CommDefine.OKB_TASK_SUCCESS;
        
        // With no alarms, startBackup is never called and 8197 is returned.
        if (0 == totalNum)
        {
            iResult = CommDefine.OKB_TASK_NODATA;
        }
        else
        {
            iResult = db.startBackup();
            // Any result other than 8193 deletes the output folder at path, so a failed backup
            // leaves no files behind.
            if (CommDefine.OKB_TASK_SUCCESS != iResult)
            {
                File file = new File(path);
                if (file.exists())
                {
                    CommonFunctions.deleteDirRecursion(path);
                }
            }
        }
        return iResult;
    }
    
    /**
     * get directory name of Alarm
     * @return the folder name of the backup file of this composer.
     */
    @Override
    public String getFolderDir()
    {
        return "Alarm";
    }
    
    /**
	 * 获取备份项数量
	 * @return totalNum 备份项总数
	 */
	@Override
	public int getTotalNum()
	{
		return totalNum;
	}
	
	/**
	 * 获取备份数据占用空间大小
	 * @return size 占用的空间大小
	 */
	@Override
	public long getSize()
	{
		return size;
	}
}
