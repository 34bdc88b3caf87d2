/*
 * Decides which backup data types changed since their last backup by comparing each type's
 * composer snapshot, a map of counts and changelog strings, with the baseline stored through
 * AgreementPrefs. With the restore app service on, it reads a bitmask from the service in which
 * bit n stands for the DataType of ordinal n. It checks only the set bits and writes back the bits
 * of types found unchanged; with the service off, it checks every type. Snapshots wait in fields
 * until writeToPrefsFile saves one as the new baseline, so a type must be checked before its write
 * has any effect.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.backup.application.RestoreServiceManager;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupDataUpdateReminder {
    
    public static final String LOG_TAG = "BackupDataUpdateReminder";
    /**
     * Eager singleton, so the snapshot fields below are shared by every caller in the process.
     */
    private static final BackupDataUpdateReminder mInstance = new BackupDataUpdateReminder();
    /**
     * Latest composer snapshot per type, filled by the check methods and then saved and cleared by
     * writeToPrefsFile; null means there is nothing to save.
     */
    private HashMap<String, Object> smsDbMap;
    private HashMap<String, Object> mmsDbMap;
    private HashMap<String, Object> calllogDbMap;
    private HashMap<String, Object> contactDbMap;
    private HashMap<String, Object> noteDbMap;
    /**
     * Bit n marks the DataType with ordinal n as handled.
     */
    private int processNotifyValue = 0;
    
    private BackupDataUpdateReminder() {
    	
    }
    public static BackupDataUpdateReminder getInstance() {
        return mInstance;
    }
    
    public void initProcessNotifyValue() {
        processNotifyValue = 0;
    }
    
    /**
     * Sets the bit for one task ordinal and returns the whole mask. Math.pow(2, task) equals 1 <<
     * task, so task 3 adds 8, and repeating a task changes nothing.
     */
    public int setProcessNotifyValue(int task) {
        int changeBits = (int) Math.pow(2, task);
        processNotifyValue |= changeBits;
        return processNotifyValue;
    }
    
    /**
     * task is a DataType ordinal and must be a valid index into values(). The field is nulled
     * after saving, so a second call without a new check writes nothing; types outside the five
     * listed save no baseline.
     */
    public void writeToPrefsFile(Context context, int task) {
        
        DataType[] type = DataType.values();
        switch (type[task]) {
            case SMS:
                AgreementPrefs.setSmsCountAndId(context, smsDbMap);
                smsDbMap = null;
                break;
            case MMS:
                AgreementPrefs.setMmsCountAndId(context, mmsDbMap);
                mmsDbMap = null;
                break;
            case CALLHISTORY:
                AgreementPrefs.setCalllogCountAndMD5(context, calllogDbMap);
                calllogDbMap = null;
                break;
            case PHONEBOOK:
                AgreementPrefs.setContactCountAndId(context, contactDbMap);
                contactDbMap = null;
                break;
            case NOTES:
                AgreementPrefs.setNoteCountAndId(context, noteDbMap);
                noteDbMap = null;
                break;
            default:     
                break;
        }
    }
    
    /**
     * Sends the handled bits only when the service holds a nonzero value, and clears the mask only
     * in that case, so otherwise the mask keeps accumulating.
     */
    public void sendBackedBitsToService() {
        int iFileBits = getValueFromNotifyfile();
        if (0 != iFileBits) {           
            //把已处理的位图值写回Notify文件
            setProcessedValueToNotifyfile(processNotifyValue);
            //备份结束后一并把processNotifyValue清零
            initProcessNotifyValue();
        }
    }
    
    public List<Integer> getUpdatedDataList(Context context) {
    	return ApplicationConfig.getInstance().isOpenRestoreAppService() ? getOpenServiceUpdatedDataList(context) : getCloseServiceUpdatedDataList(context);
    }
    
    /**
     * Returns null, not an empty list, when no bits are pending. Example with the value 5 (binary
     * 101): ordinal 0 shifts to 5 and is checked; ordinal 1 gives 2, whose low bit is clear, so it
     * is skipped; ordinal 2 gives 1 and is checked; ordinal 3 gives 0 and ends the loop.
     */
    private List<Integer> getOpenServiceUpdatedDataList(Context context) {
    	int iFileBits = getValueFromNotifyfile();
        if (0 == iFileBits) {
            return null;
        }  
        else {
            List<Integer> list = new ArrayList<Integer>();
            try {
                int sameRecordItems = 0;
                DataType[] typeArrarys = DataType.values();
                for (DataType type : typeArrarys) { 
                    int iTypeBits = iFileBits >> type.ordinal();
                    if (0 != iTypeBits) {
                        if (1 == (iTypeBits & 1)) {
                            if (checkItemsChange(type, context)) {
                                list.add((Integer) type.ordinal());
                            }
                            else {
                                // Collects the bits of types that still match their baseline, for
                                // example 4 when ordinal 2 is unchanged; they are written back as
                                // processed, the same way sendBackedBitsToService sends the
                                // backed-up bits.
                                sameRecordItems += (int) Math.pow(2, type.ordinal());
                            }
                        } 
                    }
                    else {
                        break;
                    }
                }
               
                setProcessedValueToNotifyfile(sameRecordItems);
                return list;
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "UpdatedDataList " + e.getMessage());
            }
            return list;
        }
    }
    
    /**
     * Without the service, every DataType is checked regardless of any bitmask, and the list is
     * never null.
     */
    private List<Integer> getCloseServiceUpdatedDataList(Context context) {
    	List<Integer> list = new ArrayList<Integer>();
        try {
            DataType[] typeArrarys = DataType.values();
            for (DataType type : typeArrarys) { 
            	if (checkItemsChange(type, context)) {
            		list.add((Integer) type.ordinal());
            	}
            }
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "UpdatedDataList " + e.getMessage());
        }
        
        return list;
    }
    
    /**
     * Any exception while reaching the service yields 0, which callers treat as nothing pending.
     */
    private int getValueFromNotifyfile() {
        int iValue = 0;
        try {
            iValue = RestoreServiceManager.getInstance().getService().getInitValueFromFile();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return iValue;
    }
    
    /**
     * A zero mask is never sent; only RemoteException is caught here, so other exceptions reach
     * the caller.
     */
    private void setProcessedValueToNotifyfile(int processedBits) {
        if (processedBits != 0) {
            try {
                RestoreServiceManager.getInstance().getService().writeProcessedValueToFile(processedBits);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A type whose composer cannot be created counts as unchanged. With the service on, notes and
     * calendar count as changed whenever their total is nonzero. With it off, notes are compared
     * with their baseline and calendar never counts as changed.
     */
    private boolean checkItemsChange(DataType type, Context context) {
        boolean hasChang = false;
        BackupParameter parameter = new BackupParameter(type, null);
        Composer composer = null;
        try {
            composer = ComposerFactory.createHasNotifyComposerEntity(parameter, context);
        } catch (IllegalArgumentException e) {
            return false;
        }
        switch (type) {
            case SMS:
                hasChang = checkSmsChange(context, composer);  
                break;
            case MMS:
                hasChang = checkMmsChange(context, composer);
                break;
            case CALLHISTORY:
                hasChang = checkCalllogChange(context, composer);
                break;
            case PHONEBOOK:
                hasChang = checkContactsChange(context, composer);
                break;
            case NOTES:
                ApplicationConfig config = ApplicationConfig.getInstance();
                if (config.isOpenRestoreAppService()) {            	
                	hasChang = composer.getTotalNum() == 0 ? false : true;         	
                }
                else {
                	hasChang = checkNoteChange(context, composer);
                }
                
                break;
            case CALENDAR:
            	if (ApplicationConfig.getInstance().isOpenRestoreAppService()) {            	
                	hasChang = composer.getTotalNum() == 0 ? false : true;         	
                }
            	break;
            default:     
                break;
        }
        return hasChang;
    }
    
    /**
     * With zero items it reports no change and leaves contactDbMap as it was. Otherwise the
     * snapshot is kept for writeToPrefsFile and compared with the baseline by HashMap.equals, so a
     * difference in either the count or the changelog is a change, for example a stored count of
     * 10 against a current 11.
     */
    private boolean checkContactsChange(Context context, Composer composer) {
        boolean hasChang = false;
        if (composer.getTotalNum() != 0) {
            contactDbMap = composer.getBackupCountIDsMap();
    		HashMap<String, Object> prefMap = AgreementPrefs.getContactCountAndId(context);
    		if (null != contactDbMap && null != prefMap && !prefMap.equals(contactDbMap)) {
    			hasChang = true;
            } 
    		else {
    			hasChang = false;
    		}
        }
        return hasChang;
    }
    
    /**
     * Same pattern for the call log, compared with the baseline from getCalllogCountAndMD5.
     */
    private boolean checkCalllogChange(Context context, Composer composer) {
        boolean hasChang = false;
        if (composer.getTotalNum() != 0) {
            calllogDbMap = composer.getBackupCountIDsMap();
    		HashMap<String, Object> prefMap = AgreementPrefs.getCalllogCountAndMD5(context);
    		if (null != calllogDbMap && null != prefMap && !prefMap.equals(calllogDbMap)) {
    			hasChang = true;
            } 
    		else {
    			hasChang = false;
    		}
        }
        return hasChang;        
    }
    
    /**
     * A difference in either the inbox or the outbox entries makes the SMS maps unequal.
     */
    private boolean checkSmsChange(Context context, Composer composer) {
        boolean haschange = false;
        
        if (composer.getTotalNum() != 0) {
            smsDbMap = composer.getBackupCountIDsMap();
            HashMap<String, Object> prefMap = AgreementPrefs.getSmsCountAndId(context);
            if (null != prefMap && null != smsDbMap && !prefMap.equals(smsDbMap)) {
                haschange = true;
            } 
            else {
                haschange = false;
            }
        }
        return haschange;
    }
    
    /**
     * Same inbox and outbox comparison for MMS, with the snapshot kept in mmsDbMap.
     */
    private boolean checkMmsChange(Context context, Composer composer) {
        boolean haschange = false;
        if (composer.getTotalNum() != 0) {
            mmsDbMap = composer.getBackupCountIDsMap();
            HashMap<String, Object> prefMap = AgreementPrefs.getMmsCountAndId(context);
            if (null != prefMap && null != mmsDbMap && !prefMap.equals(mmsDbMap)) {
                haschange = true;
            } 
            else {
                haschange = false;
            }
        }
        return haschange;
    }
    
    /**
     * Reached only when the restore service is off; with it on, checkItemsChange judges notes by
     * their total alone.
     */
    private boolean checkNoteChange(Context context, Composer composer) {
        boolean haschange = false;
        if (composer.getTotalNum() != 0) {
            noteDbMap = composer.getBackupCountIDsMap();
            HashMap<String, Object> prefMap = AgreementPrefs.getNoteCountAndId(context);
            if (null != prefMap && null != noteDbMap && !prefMap.equals(noteDbMap)) {
                haschange = true;
            } 
            else {
                haschange = false;
            }
        }
        return haschange;
    }

    /** True when the contacts changed since the reminder last looked; the new state is kept. */
    public boolean checkAndUpdateContactChanged(Context context) {
        // Delegates to BackupDataUpdateChecker; neither the bitmask nor the snapshot fields here
        // are used.
        return BackupDataUpdateChecker.getInstance().checkContactsUpdated(context);
    }
}
