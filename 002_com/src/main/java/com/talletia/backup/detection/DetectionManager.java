/*
 * Computes a score that starts at 100 and loses points for pending data types, pending apps and
 * missing cloud prerequisites. start4 resets the state and starts three threads, which call
 * scanDataTypes, scanApps and checkPrerequisites. Each of these lowers its own partial score,
 * calls onProgressChanged when that score changes, and ends with advanceRetry. start4 must run
 * before any scan so that the lists and the listener exist.
 */
package com.talletia.backup.detection;

import android.content.pm.PackageInfo;

import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.application.AppInfoLoader;
import com.talletia.backup.cloudbackup.TokenManager;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.DataTypeSelector;
import com.talletia.backup.listener.DetectionListener;

import java.util.ArrayList;
import java.util.List;

public class DetectionManager
{
    
    /**
     * Single eagerly created instance; all callers share its lists, scores and listener.
     */
    private static DetectionManager instance = new DetectionManager();
    
    private List dataDetections = null;
    
    private List appDetections = null;
    
    private DetectionListener listener = null;
    
    private final int baseScore = 100;
    
    private final int maxRetries = 3;
    
    /**
     * Counts finished scans since the last start4, capped at maxRetries.
     */
    private int retryCount = 0;
    
    private int dataScore = 0;
    
    private int appScore = 0;
    
    private int cloudScore = 0;
    
    private boolean finished = false;
    
    public static DetectionManager getInstance()
    {
        return instance;
    }
    
    private DetectionManager()
    {
    }
    
    // Called by each of the three scan threads when it is done
    private synchronized void advanceRetry()
    {
        // The count stops at 3, and onRetriesExhausted fires on each call that leaves it at 3.
        // With one call per thread, it fires once, when the last of the three scans ends.
        if (retryCount < maxRetries)
        {
            retryCount++;
        }
        
        if (retryCount == 3)
        {
            listener.onRetriesExhausted();
        }
    }
    
    public void start4(DetectionListener listener)
    {
        this.listener = listener;
        // Resets every score and the counter so a new run starts from 100. The lists are replaced
        // before the threads start because the scans clear and fill them.
        retryCount = 0;
        dataScore = 0;
        appScore = 0;
        cloudScore = 0;
        finished = false;
        
        dataDetections = new ArrayList();
        appDetections = new ArrayList();
        (new DataScanThread(this)).start();

        (new AppScanThread(this)).start();
        
        (new PrerequisiteThread(this)).start();
    }
    
    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }
    
    protected void checkPrerequisites()
    {
        String token = TokenManager.getInstance().getToken();
        if (token == null)
        {
            // A missing token and a closed lock each cost 10 cloud points, so one check lowers the
            // score by 0, 10 or 20.
            cloudScore += -10;
            listener.onProgressChanged();
        }
        boolean open = LockPreferences
                .isNumbericLockOpen(BackupApplication.getInstance());
        
        if (!open)
        {
            cloudScore += -10;
            listener.onProgressChanged();
        }
        advanceRetry();
    }
    
    protected void scanApps()
    {
        appDetections.clear();
        AppInfoLoader loader = new AppInfoLoader();
        List list = loader.getUserPackages();
        
        // Only Not_Backup and Need_Backup_Updates apps are kept, each costing 2 points, with a
        // floor of -30. After 15 such apps, further ones are still listed but change neither the
        // score nor trigger a notification.
        for (PackageInfo pi : (List<PackageInfo>) list)
        {
            AppDetection t = new AppDetection(pi);
            t.detect();
            if (t.getStatus().equals(DetectionStatus.Need_Backup_Updates)
                    || t.getStatus().equals(DetectionStatus.Not_Backup))
            {
                appDetections.add(t);
                
                int score = appScore + t.getPenalty();
                if (score < -30)
                {
                    score = -30;
                }
                
                if (score != appScore)
                {
                    appScore = score;
                    listener.onProgressChanged();
                }
            }
        }
        
        advanceRetry();
    }
    
    protected void scanDataTypes()
    {
        dataDetections.clear();
        List types = DataTypeSelector.getAvailableTypes();
        // dataScore restarts here, while appScore is reset only by start4.
        dataScore = 0;
        
        for (DataType dt : (List<DataType>) types)
        {
            DataTypeDetection t = new DataTypeDetection(dt);
            t.detect();
            
            if (t.getStatus().equals(DetectionStatus.Need_Backup_Updates))
            {
                dataDetections.add(t);
                
                // Only enabled types are kept, and their penalties stop at -50. For example,
                // PHONEBOOK at -20 plus SMS, MMS and NOTES at -5 each reaches -35.
                int score = dataScore + t.getPenalty();
                if (score < -50)
                {
                    score = -50;
                }
                
                if (score != dataScore)
                {
                    dataScore = score;
                    listener.onProgressChanged();
                }
            }
        }
        
        advanceRetry();
    }
    
    public int getTotalScore()
    {
        // With every floor reached after one start4, the total is 100 - 50 - 30 - 20 = 0.
        return baseScore + dataScore + appScore + cloudScore;
    }
    
    public List getDataDetections()
    {
        // Returns a new list of still-pending detections, so a type whose backup succeeded, and is
        // now Perfection, drops out.
        List data = new ArrayList();
        if (dataDetections != null)
        {
            for (DataTypeDetection dt : (List<DataTypeDetection>) dataDetections)
            {
                DetectionStatus ds = dt.getStatus();
                if (ds.equals(DetectionStatus.Not_Backup)
                        || ds.equals(DetectionStatus.Need_Backup_Updates))
                {
                    data.add(dt);
                }
            }
        }
        
        return data;
    }
    
    public List getAppDetections()
    {
        // Same filtering as getDataDetections: apps that backed up successfully are left out.
        List<AppDetection> list = new ArrayList();
        if (appDetections != null)
        {
            for (AppDetection dt : (List<AppDetection>) appDetections)
            {
                DetectionStatus ds = dt.getStatus();
                if (ds.equals(DetectionStatus.Not_Backup)
                        || ds.equals(DetectionStatus.Need_Backup_Updates))
                {
                    list.add(dt);
                }
            }
        }
        
        return list;
    }
    
    public boolean isFinished()
    {
        return finished;
    }
}
