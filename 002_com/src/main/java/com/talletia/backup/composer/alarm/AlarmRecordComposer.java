/*
 * Writes alarm records, loaded from a backup, into rows through an AlarmBackup. init fills the
 * record list from path for the alarm data type. compose then turns each record into ContentValues
 * and inserts it, so init must succeed before compose runs. getFolderDir maps the same type to its
 * folder name.
 */
package com.talletia.backup.composer.alarm;

import android.content.ContentValues;
import android.content.Context;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.DataTypeUtils;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.database.AlarmBackup;
import com.talletia.backup.format.records.AlarmRecord;

import java.util.List;

public class AlarmRecordComposer extends Composer
{

    /**
     * Null until init runs, and stays null if loadRecords returns null.
     */
    private List alarms = null;

    public AlarmRecordComposer(Context context)
    {
        super(context);
        // Set here because init and getFolderDir both read type.
        type = DataType.ALARM;
    }

    private ContentValues toContentValues(AlarmRecord b)
    {
        ContentValues values = new ContentValues();
        values.put("hour", b.getHour());
        values.put("minutes", b.getMinutes());
        values.put("daysofweek", b.getDaysOfWeek());
        values.put("alarmtime", b.getAlarmTime());
        values.put("enabled", b.getEnabled());
        values.put("vibrate", b.getVibrate());
        values.put("message", b.getMessage());
        values.put("alert", b.getAlert());
        values.put("snooze", b.getSnooze());
        values.put("duration", b.getDuration());
        values.put("delay", b.getDelay());
        values.put("vibrate_only", b.getVibrateOnly());
        values.put("volume", b.getVolume());
        values.put("crescendo", b.getCrescendo());
        values.put("name", b.getName());
        
        // The extra column is added only when isT40Device is true, and it is stored as the string
        // "1".
        if(BackupCommonUtils.isT40Device())
        {
            values.put("silent_mode_alarm", "1");
        }
        
        return values;
    }

    @Override
    public int compose()
    {
        int ret = 0;
        AlarmBackup reminderBackup = new AlarmBackup(this);
        // A failing row stops the loop. finishInsert is called for that row and its result is
        // returned. Otherwise the returned value comes from the final finishInsert, using the
        // last row's result.
        for (int i = 0; i < alarms.size(); i++)
        {
            AlarmRecord alarm = (AlarmRecord) alarms.get(i);
            // With an empty list no row is inserted, so ret stays 0 for the final finishInsert.
            ret = reminderBackup.insertRow(toContentValues(alarm));
            if (ret != CommDefine.OKB_TASK_SUCCESS)
            {
                return reminderBackup.finishInsert(ret);
            }
        }
        return reminderBackup.finishInsert(ret);
    }

    @Override
    public boolean init()
    {
        alarms = DataTypeUtils.loadRecords(path, type);
        // An empty but non-null list still counts as success.
        return (alarms != null);
    }

    @Override
    public String getFolderDir()
    {
        return DataTypeUtils.getFolderName(type);
    }
}
