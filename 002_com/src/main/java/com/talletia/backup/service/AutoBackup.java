/*
 * Runs a scheduled backup of the data types chosen in a map, writes a result log entry and removes
 * expired automatic backups. startAutoBackup names a folder after the current timestamp, hands the
 * selected types to BackupEngine and marks the folder with an AutoBackup.tmp flag file.
 * delOverdueFiles later uses that flag to tell automatic backups apart. Progress arrives as
 * Handler messages from the ProgressReporter. A start message stores the item count, each end
 * message appends a result, name and count to three parallel lists, and completion turns them into
 * a log entry named after the same timestamp. The single lazily created instance keeps these lists
 * across runs, and init resets them.
 */
package com.talletia.backup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.data.BackupDataItemInfo;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.engine.backup.BackupEngine;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.reporter.ProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AutoBackup
{
    public static final String FILE_NAME = "AutoBackup.tmp";
    
    private static AutoBackup instance = null;
    
    /**
     * Taken from BackupApplication when the instance is built, so the application context must
     * exist before getInstance is first called.
     */
    private Context context = BackupApplication.getContext();
    
    /**
     * The Handler is built with no Looper argument, so it binds to the thread that first calls
     * getInstance, and that thread needs a Looper.
     */
    private IProgressReporter reporter = new ProgressReporter(createHandler());
    
    private List<String> mfinishRes = new ArrayList<String>();
    
    private List<String> mAppNameList = new ArrayList<String>();
    
    private String fileName;
    
    private AlarmManager alarm;
    
    private PendingIntent sender;
    
    private int curTaskDataCount;
    
    private List<String> mfinishNum = new ArrayList<String>();
    
    private AutoBackup()
    {
        
    }
    
    public static AutoBackup getInstance()
    {
        if (instance == null)
        {
            instance = new AutoBackup();
        }
        return instance;
    }
    
    private String getFileName()
    {
        // Uses the same pattern that getTimeInterval parses back, so a backup folder's name gives
        // its age.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar c = Calendar.getInstance();
        return df.format(c.getTime());
    }
    
    private String getNote(Map<String, Boolean> backupMap)
    {
        StringBuilder sb = new StringBuilder("");
        List<DataType> dataListType = DataTypeList.getDataTypeList();
        for (int i = 0; i < dataListType.size(); i++)
        {
            String type = dataListType.get(i).toString();
            // backupMap needs an entry for every listed type, since the Boolean is unboxed
            // directly.
            if (backupMap.get(type))
            {
                sb.append(context.getString(CommonFunctions.getDataNameRes(dataListType.get(i))));
                sb.append("-");
            }
        }
        if (sb.length() > 0)
        {
            // Drops the trailing dash, e.g. selected names A and B give "A-B"; with nothing
            // selected the result is an empty string.
            return sb.substring(0, sb.length() - 1);
        }
        return "";
    }
    
    public long getAvailSpace()
    {
        return CommonFunctions.getSdCardAvailLongSpace();
    }
    
    public long getBackupNeedSpace(Map<String, Boolean> backupMap)
    {
        long size = 0;
        List<DataType> dataListType = DataTypeList.getDataTypeList();
        for (int i = 0; i < dataListType.size(); i++)
        {
            String type = dataListType.get(i).toString();
            if (backupMap.get(type))
            {
                // Adds each selected type's reported size; unselected types add nothing.
                BackupDataItemInfo info = new BackupDataItemInfo(context, dataListType.get(i));
                size += info.getSize();
            }
        }
        return size;
    }
    
    public void startAutoBackup(Map<String, Boolean> backupMap)
    {
        // Must run first: it sets the timestamp used for the folder, the flag file and the log
        // entry, and empties the previous run's result lists.
        init();
        String path = PathInfo.getDataFullPath() + fileName + "/";
        VersionInfo3G.getInstance().clearComponent();
        VersionInfo3G.getInstance().setReMark(getNote(backupMap));
        BackupEngine engine = new BackupEngine(context, reporter, path);
        engine.startBackup(getBackupTypeList(backupMap));
        // The flag file is what delOverdueFiles looks for; a folder without it is never deleted
        // there.
        createFlagFile(path);
        context.sendBroadcast(new Intent("com.talletia.backup.AUTOBACKUP_COMPLETED"));
    }
    
    private void createFlagFile(String path)
    {
        try
        {
            File f = new File(path + FILE_NAME);
            // A failure to create the flag is only logged, which leaves the folder out of overdue
            // cleanup.
            f.createNewFile();
        }
        catch (IOException e)
        {
            Logging.d(e.getMessage());
        }
    }
    
    private void init()
    {
        this.fileName = getFileName();
        this.mfinishRes.clear();
        this.mAppNameList.clear();
        this.mfinishNum.clear();
    }
    
    private ArrayList<BackupParameter> getBackupTypeList(Map<String, Boolean> backupMap)
    {
        ArrayList<BackupParameter> typeList = new ArrayList<BackupParameter>();
        List<DataType> dataListType = DataTypeList.getDataTypeList();
        for (int i = 0; i < dataListType.size(); i++)
        {
            String type = dataListType.get(i).toString();
            if (backupMap.get(type))
            {
                BackupParameter backupparameter = null;
                
                // The map key is the enum constant's name, so valueOf turns it back into the
                // DataType; the second argument is null for every type.
                backupparameter = new BackupParameter(DataType.valueOf(type), null);
                
                typeList.add(backupparameter);
            }
        }
        return typeList;
    }
    
    private Handler createHandler()
    {
        return new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                processMsg(msg);
                super.handleMessage(msg);
            }
        };
    }
    
    // 0: task started, 2: task ended, 4: all tasks finished
    private void processMsg(Message msg)
    {
        switch (msg.what)
        {
            case IProgressReporter.REPORT_START:
                handleMessageStart(msg);
                break;
            
            case IProgressReporter.REPORT_END:
                handleMessageEnd(msg);
                break;
            
            case IProgressReporter.REPORT_COMPLETED:
                handleMessageCompleted(msg);
                break;
            default:
                break;
        }
    }
    
    private void handleMessageCompleted(Message msg)
    {
        int num = mfinishRes.size();
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < num; i++)
        {
            // The three lists are filled together in handleMessageEnd, so index i refers to the
            // same task in each; each line reads name, result and count separated by spaces.
            sb.append(mAppNameList.get(i)).append(" ").append(mfinishRes.get(i)).append(" ").append(mfinishNum.get(i));
            if (i != num - 1)
            {
                sb.append("\n");
            }
        }
        LogEntry entry =
            new LogEntry(1,
                         fileName,
                         1,
                         CommonFunctions.getCurrentDate(),
                         sb.toString());
        LogFile.getInstance().setLogFile(entry);
    }
    
    private void handleMessageEnd(Message msg)
    {
        mfinishRes.add(CommonFunctions.getResultString(context, msg.arg2));
        // arg1 is the DataType ordinal and arg2 is the task result code.
        mAppNameList.add(context.getString(CommonFunctions.getDataNameRes(DataType.values()[msg.arg1])));
        
        // 8193: backup succeeded
        if (CommDefine.OKB_TASK_SUCCESS == msg.arg2)
        {
            // On success the count from the latest start message is shown as done over total, e.g.
            // 12 items gives "12/12"; any other result gets a blank.
            mfinishNum.add(String.valueOf(curTaskDataCount) + "/" + String.valueOf(curTaskDataCount));
        }
        else
        {
            mfinishNum.add(" ");
        }
    }
    
    private void handleMessageStart(Message msg)
    {
        // arg2 of the start message carries the number of items in the task about to run.
        curTaskDataCount = msg.arg2;
    }
    
    public void registerAutoBackup()
    {
        AutoBackupSettings settings = new AutoBackupSettings();
        if (settings.isAutoBackupOpen())
        {
            Logging.d("registerAutoBackup");
            alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AutoBackupReceiver.class);
            sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            // Armed only while auto backup is on, at the time from the settings; the matching
            // PendingIntent makes each call replace an earlier pending alarm.
            alarm.set(AlarmManager.RTC_WAKEUP, settings.getAutoBackupTime(), sender);
        }
    }
    
    public void unregisterAutoBackup()
    {
        // Cancels only an alarm armed by this instance, since alarm stays null until
        // registerAutoBackup arms one.
        if (alarm != null)
        {
            Logging.d("unregisterAutoBackup");
            alarm.cancel(sender);
        }
    }
    
    public void delOverdueFiles()
    {
        File file = new File(PathInfo.getDataFullPath());
        File[] files = file.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                if (f.isDirectory())
                {
                    File flagFile = new File(f.getPath() + "/" + FILE_NAME);
                    if (flagFile.exists())
                    {
                        // A folder is deleted only if it carries the flag file and its name is
                        // older than the preservation cycle.
                        if (isOverdue(f.getName()))
                        {
                            CommonFunctions.deleteDirRecursion(f.getPath());
                        }
                    }
                }
            }
        }
    }
    
    public long getTimeInterval(String date)
    {
        long interval = 0;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date last = sdf.parse(date);
            long s = System.currentTimeMillis() - last.getTime();
            // Whole days since the folder's time, truncated, e.g. 47 hours gives 1; a name that
            // does not parse is logged and gives 0.
            interval = s / 1000 / 3600 / 24;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return interval;
    }
    
    public boolean isOverdue(String fileName)
    {
        int day = 0;
        int interval = (int)getTimeInterval(fileName);
        AutoBackupSettings settings = new AutoBackupSettings();
        // Preservation cycle: unlimited, one month, three months or six months
        switch (settings.getCycle())
        {
            case AutoBackupSettings.PRESERVE_UNLIMITED:
                // Backups kept without limit are never deleted here.
                return false;
            case AutoBackupSettings.PRESERVE_ONE_MONTH:
                day = 30;
                break;
            case AutoBackupSettings.PRESERVE_THREE_MONTHS:
                day = 90;
                break;
            case AutoBackupSettings.PRESERVE_SIX_MONTHS:
                day = 180;
                break;
            // An unrecognised cycle leaves day at 0, so any interval of 0 or more counts as
            // overdue.
            default:
                break;
        }
        // Inclusive threshold, e.g. with one-month preservation a folder is deleted from day 30 on.
        if (interval >= day)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
