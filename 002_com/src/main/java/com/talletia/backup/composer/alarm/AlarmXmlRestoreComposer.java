/*
 * Restores alarms from an XML-style backup in two steps. init parses the file at path into a list
 * of SuperNode entries. compose then turns each entry, cast to Alarm, into ContentValues and
 * inserts it through AlarmDBBackup, one row at a time. It stops at the first insert that does not
 * succeed. compose reads the list without a null check, so it must only run after init has
 * returned true.
 */
package com.talletia.backup.composer.alarm;

import com.talletia.backup.composer.DataType;
import android.content.ContentValues;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.db.AlarmDBBackup;
import com.talletia.backup.format.td.Alarm;
import com.talletia.backup.format.td.SuperNode;

import java.util.List;

public class AlarmXmlRestoreComposer extends Composer{
    /**
     * Null until init runs, and stays null if parsing fails.
     */
    private List<SuperNode> list = null;
    public AlarmXmlRestoreComposer(Context context) {
        super(context);
        type = DataType.ALARM;
    }

    @Override
    public boolean init() {
        // A null result makes init return false, which tells the caller there is nothing to
        // compose.
        list = TDCompatibleTools.createSuperNodeList(path,type);
        if (list == null)
        {
            return false;
        }
        return true;
    }

    @Override
    public int compose() {

        // With an empty list the loop never runs, and compose returns this initial 0 rather than a
        // named result code.
        int iRet = 0;
        AlarmDBBackup dbBackup = new AlarmDBBackup(this);
        for(int i=0; i<list.size(); i++) {
            ContentValues values = createAlarmValues((Alarm)list.get(i));
            iRet = dbBackup.insertOneValuesToDB(values);
            // Rows inserted before a failure stay in the database, and compose returns the failing
            // insert's code.
            if (CommDefine.OKB_TASK_SUCCESS != iRet)
            {
                break;
            }
        }
        return iRet;
    }

    @Override
    public String getFolderDir() {
        // The folder name is looked up for the data type rather than fixed, unlike the other alarm
        // composers.
        return TDCompatibleTools.getFolderFileByDataType(type);
    }

    /**
     * Copies every Alarm field into the column key of the same name, so the keys must match the
     * alarm table's columns.
     */
    private ContentValues createAlarmValues(Alarm alarm){
        ContentValues values = new ContentValues();
        values.put("hour", alarm.getHour());
        values.put("minutes", alarm.getMinutes());
        values.put("daysofweek", alarm.getDaysofweek());
        values.put("alarmtime", alarm.getAlarmtime());
        values.put("enabled", alarm.getEnabled());
        values.put("vibrate", alarm.getVibrate());
        values.put("message", alarm.getMessage());
        values.put("alert", alarm.getAlert());
        values.put("snooze", alarm.getSnooze());
        values.put("duration", alarm.getDuration());
        values.put("delay", alarm.getDelay());
        values.put("vibrate_only", alarm.getVibrate_only());
        values.put("volume", alarm.getVolume());
        values.put("crescendo", alarm.getCrescendo());
        values.put("name", alarm.getName());
        // Only when isPlatForm4_0 reports true is the extra silent_mode_alarm column added, always
        // set to "1".
        if(CommonFunctions.isPlatForm4_0())
        {
            values.put("silent_mode_alarm", "1");
        }
        return values;
    }
}
