/*
 * Holds, as a lazily created singleton, the local storage figures and the per-category cloud
 * backup counts that screens display. It extends Observable: every setter stores its value, marks
 * the object changed and notifies observers, so registered views refresh after each update. init
 * fills all fields in one pass. It reads the sizes from file helpers, then, if an account token
 * exists, fetches cloud data and maps entries to counts by their URL strings. Observers are
 * notified once, at the end of init.
 */
package com.talletia.backup.utils;

import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;
import com.talletia.backup.cloudbackup.utils.CloudDataInfoWaiter;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class SpaceInfo extends Observable {
    
    private static SpaceInfo instance = null;
    
    private long loaclTotalSize = 0;
    private long loaclAvailSize = 0;
    private long localUsedSize = 0;
    private long loaclBackupSize = 0;
    private int cloudContactNum = 0;
    private int cloudCalllogNum = 0;
    private int cloudSMSNum = 0;
    private int cloudCalendarNum = 0;

    /**
     * Holds one of the CLOUD_ACCOUNT_STATUS_* values below; the default of 0 is SUCCESS until init
     * or a setter changes it.
     */
    private int cloudAccountStatus = 0;

    public static final int CLOUD_ACCOUNT_STATUS_SUCCESS = 0;
    public static final int CLOUD_ACCOUNT_STATUS_LOGOUT = 1;
    public static final int CLOUD_ACCOUNT_STATUS_LOADING = 2;

    /**
     * Matched against BackUpDataInfo.getUrl in init to decide which count an entry fills.
     */
    private static final String CONTACT = "Contact";
    private static final String CALLLOG = "CallHistory";
    private static final String SMS = "Sms";
    private static final String CALENDAR = "Calendar";

    private SpaceInfo() {
        
    }
    public long getLoaclTotalSize() {
        return loaclTotalSize;
    }

    public long getLoaclAvailSize() {
        return loaclAvailSize;
    }
    
    /**
     * Re-reads the value from CommonFunctionsFile instead of taking an argument, and leaves
     * localUsedSize as it was.
     */
    public  void setLoaclAvailSize() {
        loaclAvailSize = CommonFunctionsFile.getSdCardAvailLongSpace();
        setChanged();
        notifyObservers();
    }

    public long getLoaclBackupSize() {
        return loaclBackupSize;
    }

    public  void setLoaclBackupSize() {
        loaclBackupSize = CommonFunctionsFile.getBackupFileSpace();
        setChanged();
        notifyObservers();
    }

    public int getCloudAccountStatus() {
        return cloudAccountStatus;
    }

    /**
     * Takes no argument and always sets LOADING, so observers can show a pending cloud state.
     */
    public  void setCloudAccountStatus() {
        cloudAccountStatus = CLOUD_ACCOUNT_STATUS_LOADING;
        setChanged();
        notifyObservers();
    }

    public int getCloudContactNum() {
        return cloudContactNum;
    }

    public  void setCloudContactNum(int num) {
        cloudContactNum=num;
        setChanged();
        notifyObservers();
    }

    public int getCloudCalllogNum() {
        return cloudCalllogNum;
    }

    public  void setCloudCalllogNum(int num) {
        cloudCalllogNum=num;
        setChanged();
        notifyObservers();
    }

    public int getCloudSMSNum() {
        return cloudSMSNum;
    }

    public  void setSMSNum(int num) {
        cloudSMSNum = num;
        setChanged();
        notifyObservers();
    }

    public int getCloudCalendarNum() {
        return cloudCalendarNum;
    }

    public  void setCalendarNum(int num) {
        cloudCalendarNum = num;
        setChanged();
        notifyObservers();
    }
    
    public void init() {
        cloudAccountStatus = CLOUD_ACCOUNT_STATUS_LOADING;
        loaclTotalSize = CommonFunctionsFile.getSdCardTotalLongSpace();
        loaclAvailSize = CommonFunctionsFile.getSdCardAvailLongSpace();
        loaclBackupSize = CommonFunctionsFile.getBackupFileSpace();
        // For example, a total of 32000 and 12000 available give 20000 used, in whatever unit the
        // helpers return.
        localUsedSize = loaclTotalSize-loaclAvailSize;
        Logging.d("loaclTotalSize = "+loaclTotalSize+" loaclAvailSize =  "+loaclAvailSize+" loaclBackupSize = "+loaclBackupSize);
       
        String token = CBZteAccountStatus.getInstance().getToken();
        // With no token the cloud counts are left untouched and the status becomes LOGOUT.
        if (token == null) {
            Logging.d("cloudAccountStatus = CLOUD_ACCOUNT_STATUS_LOGOUT");
            cloudAccountStatus = CLOUD_ACCOUNT_STATUS_LOGOUT;
        } else {
            List<BackUpDataInfo> dataList = new ArrayList<BackUpDataInfo>();
            CloudDataInfoWaiter waiter = new CloudDataInfoWaiter(dataList);
            boolean bRet = waiter.getCloudDataInfo(token);
            if (bRet) {
                for (BackUpDataInfo info : dataList) {
                    // Entries whose URL matches none of the four names are ignored, and categories
                    // missing from the list keep their earlier counts.
                    if (CONTACT.equals(info.getUrl())) {
                        cloudContactNum = info.getNum();
                    } else if (SMS.equals(info.getUrl())) {
                        cloudSMSNum = info.getNum();
                    } else if (CALLLOG.equals(info.getUrl())) {
                        cloudCalllogNum = info.getNum();
                    } else if (CALENDAR.equals(info.getUrl())) {
                        cloudCalendarNum = info.getNum();
                    }
                }
                // If getCloudDataInfo returns false, the status stays LOADING from the start of
                // init.
                cloudAccountStatus = CLOUD_ACCOUNT_STATUS_SUCCESS;
            }
        }
        
        setChanged();
        notifyObservers();
    }
    public static SpaceInfo getInstance() {
        // The instance is created on the first call; later calls return that same object, so all
        // observers share one state.
        if ( instance == null) {
            instance = new SpaceInfo();
        }
        return instance;
    }
    /**
     * @return the localUsedSize
     */
    public long getLocalUsedSize() {
        return localUsedSize;
    }
    /**
     * @param localUsedSize the localUsedSize to set
     */
    public void setLocalUsedSize(long localUsedSize) {
        this.localUsedSize = localUsedSize;
        setChanged();
        notifyObservers();
    }
    
}
