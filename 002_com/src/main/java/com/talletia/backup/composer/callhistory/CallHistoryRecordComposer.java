/*
 * Restores saved call-history entries. init parses the records stored under the backup path for
 * the call-history type. compose then turns each record into a ContentValues row and passes it to
 * a CallLogBackup writer, stopping at the first row that fails, and lets finishInsert decide the
 * final status.
 */
package com.talletia.backup.composer.callhistory;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.DataTypeUtils;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.database.CallLogBackup;
import com.talletia.backup.format.records.CallLogRecord;

import java.util.List;

public class CallHistoryRecordComposer extends Composer {
	
	/**
	 * Filled by init. compose reads it without a null check, so init must have returned true
	 * first.
	 */
	private List records = null;
	
    public CallHistoryRecordComposer(Context context) {
    	super(context);
        type = DataType.CALLHISTORY;
    }
    
    private ContentValues toContentValues(CallLogRecord record)
    {
    	ContentValues cv = new ContentValues();
    	
    	cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, record.getNumberType());
    	cv.put(CallLog.Calls.NEW, record.getIsNew());
    	cv.put(CallLog.Calls.DURATION, record.getDuration());
    	cv.put(CallLog.Calls.CACHED_NUMBER_LABEL, record.getCachedLabel());
    	cv.put(CallLog.Calls.CACHED_NAME, record.getCachedName());
    	// The count flag is stored under a raw column name instead of a CallLog.Calls constant.
    	cv.put("mode_id", record.getCountFlag());
    	cv.put(CallLog.Calls.NUMBER, record.getNumber());
    	cv.put(CallLog.Calls.TYPE, record.getType());
    	cv.put(CallLog.Calls.DATE, record.getDate());
    	
    	return cv;
    }
    
    public int compose()
    {
    	int ret = 0;
    	
		CallLogBackup format = new CallLogBackup(this, null);
		int size = records.size();
		for (int i=0; i<size; i++)
		{
			ret = format.insertRow(toContentValues((CallLogRecord)records.get(i)));
			// stop at the first row that was not inserted
			if(ret != CommDefine.OKB_TASK_SUCCESS)
			{
			    break;
			}
		}
		// finishInsert gets the status of the last insert that was tried, so an early failure
		// reaches it. With no records it gets the initial 0.
		ret = format.finishInsert(ret);
    	
        return ret;
    }

	public String getFolderDir() 
	{
		return DataTypeUtils.getDirName(type);	
	}

	public boolean init() 
	{
		records = DataTypeUtils.parseRecords(path, type);
		
		return (records != null);
	}
}
