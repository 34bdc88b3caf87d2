/*
 * Backs up the call log through a CalllogDataDBBackup built once in the constructor. The
 * constructor optionally takes a phone-number list from the BackupParameter and caches the item
 * count and estimated size, so the getters and the no-data check in compose reflect the database
 * as it was at construction. compose runs the database backup and removes the output folder if the
 * backup fails. getBackupCountIDsMap asks the same database helper for a count and an ID summary.
 */
package com.talletia.backup.composer.callhistory;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.format.db.CalllogDataDBBackup;
import com.talletia.backup.format.db.DBBackup;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * @brief (通话记录备份)
 */
public class CallHistoryBackupComposer extends Composer
{
    private DBBackup db = null;
    private List<String> phoneList = null;

    public CallHistoryBackupComposer(Context context, BackupParameter param)
    {
        super(context);
        // A null payload leaves phoneList null, and the helper is built with null.
        if (param.getParam() != null)
        {
            phoneList = ((BackupParameter.PhoneNumberParameter)param.getParam()).getPhoneList();
        }
        type = DataType.CALLHISTORY;

        db = new CalllogDataDBBackup(this, phoneList);

        // 获取总条目和估计大小
        totalNum = db.getItemCount();
        size = db.getBackupDataSize();
    }

    public boolean init()
    {
        return false;
    }

    public int compose()
    {
        int result;
        if(totalNum == 0)
        {
            result = CommDefine.OKB_TASK_NODATA;
        }
        else
        {
            // Any non-success code from the backup is returned unchanged after the cleanup below.
            result = db.startBackup();
            if (CommDefine.OKB_TASK_SUCCESS != result)
            {
                // A failed backup removes the whole output folder recursively, so no partial
                // call-log data is left behind.
                File f = new File(path);
                if (f.exists())
                {
                    CommonFunctions.deleteDirRecursion(path);
                }
            }
        }
        return result;
    }

    public String getFolderDir()
    {
        return "CallHistory";
    }

    public int getTotalNum()
    {
        return totalNum;
    }

    public long getSize()
    {
        return size;
    }
    
    /**
     * @brief(获取通话记录ID和ID集合的map)
     * @return (返回通话记录ID和ID集合的map)
     */
    public HashMap<String, Object> getBackupCountIDsMap()
    {
    	// mapKey[0] holds the count and mapKey[1] holds the ID summary; the helper receives both
    	// arrays and uses keys and projection together.
    	String[] mapKey = new String[]{"calllog_count","calllog_id_changelog"};
    	String[] projection = new String[]{ "number"};
    	
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	
    	// Both keys are seeded with 0 and "" so they exist before the helper fills them in.
    	map.put(mapKey[0], 0);
    	map.put(mapKey[1], "");
    	
    	db.getBackupCountAndID(map,mapKey,projection);
		
		return map;
    }
}
