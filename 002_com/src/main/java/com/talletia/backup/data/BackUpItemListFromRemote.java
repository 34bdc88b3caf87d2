/*
 * Holds the date and per-type item counts of a backup found on the remote side, and turns them
 * into a summary text stored in the local log tables. getCloudInfoAndUpdataLog builds one line per
 * matched item type and folds SMS and MMS counts into a single line. It then optionally adds the
 * summary to the log list and replaces the cached cloud info with it. Set the date and the item
 * list first; while the date still equals the no-data string, nothing is written.
 */
package com.talletia.backup.data;

import android.content.Context;

import com.talletia.backup.mmi.R;

import java.util.ArrayList;
import java.util.List;

public class BackUpItemListFromRemote
{
    /**
     * Starts as the localized no-data string, and getCloudInfoAndUpdataLog treats that value as
     * meaning there is no remote backup.
     */
    private String date ; 
    private Context context = null;
    ArrayList<BackUpItemNodeFromRemote> backupItemList;
    
    public BackUpItemListFromRemote(Context context)
    {
        this.context = context;
        date = context.getString(R.string.CloudBackupRestoreNoData);
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }
    
    public ArrayList<BackUpItemNodeFromRemote> getBackupItemList()
    {
        return backupItemList;
    }

    public void setBackupItemList(ArrayList<BackUpItemNodeFromRemote> backupItemList)
    {
        this.backupItemList = backupItemList;
    }
    
    enum AppEnum 
    {
        PHONEBOOK, SMS, MMS, CALENDAR, CALLHISTORY, BROWSER, SETTINGS, ALARM, NOTES, FAVORITES, SMSMMS, NONEAPP
    };
    
    public void getCloudInfoAndUpdataLog(boolean ifUpdataLog)
    {
        if (!date.equals(context.getString(R.string.CloudBackupRestoreNoData)))
        {
            List<LogEntry> logList = LogFile.getInstance().getLogListFromDB();
            // Cleared when a log entry with the same time string already exists, so repeated
            // refreshes of the same remote backup add only one log entry.
            boolean ifInsert = true;
            for (int i = 0; i < logList.size(); i++)
            {
                String logTimeInFile = logList.get(i).getTime();
                String logTimeFromRemote = this.getDate();

                if (logTimeInFile.equals(logTimeFromRemote))
                {
                    ifInsert = false;
                    break;
                }

            }

            // DBNames and dbID are parallel arrays. An item type t matches index j when
            // dbID[j].ordinal()+1 equals t, so type 1 matches PHONEBOOK and type 4 matches
            // CALENDAR; a type with no match adds no line.
            int DBNames[] = {R.string.Sel_Contacts, R.string.Sel_SMSMMS, R.string.Sel_Calendar,
                             R.string.Sel_CallHistory, R.string.Sel_Browser, R.string.Sel_Settings,
                             R.string.Sel_Alarms, R.string.Sel_Notes, R.string.Sel_Favorites };
            boolean smsmms = false;
            ArrayList<BackUpItemNodeFromRemote> backUpItemList = getBackupItemList();
            AppEnum dbID[] = {
                    AppEnum.PHONEBOOK, AppEnum.SMSMMS, AppEnum.CALENDAR, AppEnum.CALLHISTORY,
                    AppEnum.BROWSER, AppEnum.SETTINGS, AppEnum.ALARM, AppEnum.NOTES, AppEnum.FAVORITES };

            StringBuffer sb = new StringBuffer();
            int smsCount = 0;
            String smsName = "";
            for (int resultLoop = 0; resultLoop < backUpItemList.size(); resultLoop++)
            {
                int i = 0;
                // Type and count both arrive as strings, and a non-numeric value throws
                // NumberFormatException, which ends the whole update.
                i = Integer.parseInt(backUpItemList.get(resultLoop).getType());
                int Number = Integer.parseInt(backUpItemList.get(resultLoop).getNumber());
                for (int j = 0; j < DBNames.length; j++)
                {
                    String dbName = context.getString(DBNames[j]);
                    if (dbID[j].ordinal() + 1 == i)
                    {
                        createLogEntity(sb, Number, dbName);
                    }
                    // SMS (2) and MMS (3) are summed into one combined entry
                    if ((dbID[j] == AppEnum.SMSMMS) && ((i == 2) || (i == 3)))
                    {
                        // For example, an item of type 2 with count 5 and one of type 3 with count
                        // 2 give smsCount 7, which is written below as one line ending in 7/7.
                        smsCount += Number;
                        smsName = dbName;
                    }
                }
            }
            if (smsCount > 0 && smsName.length() > 0 && !smsmms)
            {
                createLogEntity(sb, smsCount, smsName);
            }
            if (ifInsert && ifUpdataLog)
            {
                LogEntry logItem = new LogEntry(1,
                                                "",
                                                2,
                                                date,
                                                sb.toString());
                LogFile.getInstance().setLogFile(logItem);
            }

            // The cache table is cleared and rewritten regardless of ifInsert and ifUpdataLog, so
            // it always holds the latest remote summary.
            LogFile.getInstance().clearCloudInforTableFromDB();
            LogEntry logItemForCache = new LogEntry(1,
                                                    "",
                                                    2,
                                                    date,
                                                    sb.toString());
            LogFile.getInstance().setCloudInfoFile(logItemForCache);
        }

    }
    
    /**
     * Appends one line of the form name:success-text count/count, with the same number on both
     * sides of the slash.
     */
    private void createLogEntity(StringBuffer sb, int Number,String dbName)
    {
        sb.append(dbName + ":");
        sb.append(context.getString(R.string.BackResSuccess) + " ");
        sb.append(Number + "/" + Number);
        sb.append("\n");
    }
    
}
