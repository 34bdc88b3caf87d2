/*
 * Works out which backup data types have changed since their counts were last stored, for a mask
 * of types requested through the remote restore service. getUpdatedDataList reads that mask with
 * getInitValue, where bit n stands for the DataType with ordinal n. For each set bit,
 * isDataUpdated builds a limited Composer and compares its current count/ID map with the map kept
 * in AgreementPrefs. Changed types come back as a list of ordinals, and unchanged ones are written
 * back to the service as processed bits. The maps read during each check stay cached in fields
 * until clearCachedCounts saves them for one type, and addProcessedType bits build up until
 * saveProcessedFlags flushes them.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.backup.application.RestoreServiceManager;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupDataUpdateChecker {
    public static final String TAG =  "BackupDataUpdateReminder";
    /**
     * Created eagerly, so every caller of getInstance shares the cached maps and processedFlags
     * below.
     */
    private static final BackupDataUpdateChecker INSTANCE = new BackupDataUpdateChecker();
    /**
     * Each per-type map is filled by the matching is*Updated check and later saved and nulled by
     * clearCachedCounts; null means no map is waiting to be saved.
     */
    private HashMap smsCountMap;
    private HashMap mmsCountMap;
    private HashMap callLogCountMap;
    private HashMap contactCountMap;
    private HashMap noteCountMap;
    /**
     * Bitmask of handled types by DataType ordinal; for example addProcessedType(0) and then
     * addProcessedType(2) leave it at 5.
     */
    private int processedFlags = 0;
    
    private BackupDataUpdateChecker() {
        
    }

    public static BackupDataUpdateChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true only when the composer reports contacts, both maps exist and they differ. No
     * contacts, or a missing current or stored map, gives false. The current map is cached in
     * contactCountMap whenever contacts exist, even if the result is false.
     */
    private boolean isPhonebookUpdated(Context context,
            Composer composer) {
        boolean updated = false;
        if (0 != composer.getTotalNum()) {
            contactCountMap = composer.getBackupCountIDsMap();
            HashMap contactsMap = AgreementPrefs.getContactCounts(context);
                
            if ((null != contactCountMap) && (null!= contactsMap)) {
                if (contactsMap.equals(contactCountMap)) {
                    updated = false;
                } else {
                    updated = true;
                }
            } else {
                updated = false;
            }
        }
        return updated;
    }
    
    /**
     * NOTES and CALENDAR only test for a nonzero count, so because res starts true any existing
     * item counts as updated. Types not listed in the switch give false.
     */
    private boolean isDataUpdated(com.talletia.backup.composer.DataType dt, Context context) {
        boolean res = true;
        
        Composer composer;
        try {
            composer = ComposerFactory.createLimitedComposer(new BackupItem(dt, null), context);
        } catch (IllegalArgumentException e) {
            return false;
        }
        
        switch (dt) {
            case SMS: {
                res = isSmsUpdated(context, composer);
                break;
            }
            case MMS: {
                res = isMmsUpdated(context, composer);
                break;
            }
            case CALLHISTORY: {
                res = isCallLogUpdated(context, composer);
                break;
            }
            case PHONEBOOK: {
                res = isPhonebookUpdated(context, composer);
                break;
            }
            case NOTES: {
                if (composer.getTotalNum() == 0) {
                    res = false;
                }
                break;
            }
            case CALENDAR: {
                if (composer.getTotalNum() == 0) {
                    res = false;
                }
                break;
            }
            default: {
                res =  false;
                break;
            }
        }
        
        return res;
    }
    
    /**
     * A zero value makes no remote call. A RemoteException is printed and dropped, so the caller
     * cannot tell whether the write succeeded.
     */
    private void writeProcessedValue(int processedValue) {
        if (processedValue != 0) {
            try {
                RestoreServiceManager.getInstance().getService().writeProcessedValueToFile(processedValue);
            } catch (RemoteException e) {
               e.printStackTrace();
            }
        }
    }
    
    private boolean isCallLogUpdated(Context context,
            Composer composer) {
        boolean updated = false;
        if (0 != composer.getTotalNum()) {
            callLogCountMap = composer.getBackupCountIDsMap();
            HashMap callLogCountsMap = AgreementPrefs.getCallLogCounts(context);
                
            if ((null != callLogCountMap) && (null != callLogCountsMap)) {
                if (callLogCountsMap.equals(callLogCountMap)) {
                    updated = false;
                } else {
                    updated = true;
                }
            } else {
                updated = false;
            }
        }
        return updated;
    }
    
    /**
     * Returns null when the service mask is 0, which includes a failed read. Otherwise it returns
     * the ordinals of updated types among the requested ones.
     */
    private List getUpdatedDataListFromFile(Context context) {
        List result = null;
        int processedValue = 0;
        try {
            int dataInitValue = getInitValue();
            if (dataInitValue == 0) {
                return result;
            }
            result =  new ArrayList();
            int loopValue;
            boolean res = false;
            for (DataType dataType : DataType.values()) {
                // Shifting by the ordinal brings this type's bit to position 0. Example with mask
                // 5 (binary 101): ordinal 0 gives 5, so bit set and checked; ordinal 1 gives 2,
                // bit clear and skipped; ordinal 2 gives 1, checked; ordinal 3 gives 0, so the
                // loop breaks.
                loopValue = dataInitValue >> dataType.ordinal();
                if (loopValue != 0 && 1 == (loopValue & 1)) {
                    res = isDataUpdated(dataType, context);
                    if (res) {
                        result.add(dataType.ordinal());
                    } else {
                        // Adds 2^ordinal, the same bit the mask uses, so unchanged types are
                        // reported back as processed.
                        processedValue = processedValue + (int)Math.pow(2.0 , dataType.ordinal());
                    }
                } else if (loopValue == 0) {
                    // A zero shifted value means no higher bits remain, so later types need no
                    // check.
                    break;
                }
            }
            writeProcessedValue(processedValue); 
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "UpdatedDataList " + e.getMessage());
        }
        return result;
    }
    
    private boolean isSmsUpdated(Context context,
            Composer composer) {
        boolean updated = false;
        if (0 != composer.getTotalNum()) {
            smsCountMap = composer.getBackupCountIDsMap();
            HashMap smsCountsMap = AgreementPrefs.getSmsCounts(context);
            
            if ((null != smsCountsMap) && (null != smsCountMap)) {
                if (smsCountsMap.equals(smsCountMap)) {
                    updated = false;
                } else {
                    updated = true;
                }
            } else {
                updated = false;
            }
        }
        return updated;
    }
    
    /**
     * Returns 0 on any exception, which callers read as no requested types.
     */
    private int getInitValue() {
        int dataInitValue = 0;
        try {
            dataInitValue = RestoreServiceManager.getInstance().getService().getInitValueFromFile();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            
        }
        return dataInitValue;
    }
    
    /**
     * Checks every DataType whether or not it was requested, and neither reads nor writes the
     * service mask.
     */
    private List getAllUpdatedDataList(Context context) {
        List result = new ArrayList();
        boolean res = false;
        try {
            for (DataType dt : DataType.values()) {
                res = isDataUpdated(dt, context);
                if (res) {
                    result.add(dt.ordinal());
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "UpdatedDataList " + e.getMessage());
        }
        return result;
    }
    
    private boolean isMmsUpdated(Context context,
            Composer composer) {
        boolean updated = false;
        if (0 != composer.getTotalNum()) {
            mmsCountMap = composer.getBackupCountIDsMap();
            HashMap mmsCountsMap = AgreementPrefs.getMmsCounts(context);

            if ((null != mmsCountsMap) && (null != mmsCountMap)) {
                if (mmsCountsMap.equals(mmsCountMap)) {
                    updated = false;
                } else {
                    updated = true;
                }
            } else {
                updated = false;
            }
        }
        return updated;
    }
    
    /**
     * Follows the same comparison as the SMS check, using the stored note counts and caching
     * noteCountMap.
     */
    private boolean isNotesUpdated(Context context, Composer composer) {
        boolean updated = false;
        if (0 != composer.getTotalNum()) {
            noteCountMap = composer.getBackupCountIDsMap();
            HashMap noteCountsMap = AgreementPrefs.getNoteCounts(context);

            if ((null != noteCountsMap) && (null != noteCountMap)) {
                if (noteCountsMap.equals(noteCountMap)) {
                    updated = false;
                } else {
                    updated = true;
                }
            } else {
                updated = false;
            }
        }
        return updated;
    } 

    /**
    * Sets the bit of the given data type index in the processed flags.
    *
    * @param dataId data type index
    * @return the processed flags
    */
   public int addProcessedType(int dataId) {
       // For dataId 0 to 30 this ORs in exactly one bit, for example dataId 3 adds 8.
       processedFlags = (int) Math.pow(2.0, dataId) | processedFlags;
       return processedFlags;
   }
   
   /**
    * Returns null or a list of DataType ordinals, as getUpdatedDataListFromFile does.
    */
   public List getUpdatedDataList(Context context) {   
     return getUpdatedDataListFromFile(context);
   }
   
   /**
    * index is a DataType ordinal, such as one from getUpdatedDataList; one outside the values
    * array throws ArrayIndexOutOfBoundsException. The cached field is passed to AgreementPrefs as
    * it stands, null if no check filled it, so the matching is*Updated check should run first.
    * CALENDAR and other types do nothing.
    */
   public void clearCachedCounts(Context context, int index) {
       DataType[] dts = DataType.values();
      
       switch (dts[index]) {
           case SMS: {
               AgreementPrefs.saveSmsCounts(context, smsCountMap);
               smsCountMap = null;
               break;
           }
           case MMS: {
               AgreementPrefs.saveMmsCounts(context, mmsCountMap);
               mmsCountMap = null;
               break;
           }
           case CALLHISTORY: {
               AgreementPrefs.saveCallLogCounts(context, callLogCountMap);
               callLogCountMap = null;
               break;
           }
           case PHONEBOOK: {
               AgreementPrefs.saveContactCounts(context, contactCountMap);
               contactCountMap = null;
               break;
           }
           case NOTES: {
               AgreementPrefs.saveNoteCounts(context, noteCountMap);
               noteCountMap = null;
               break;
           }
           default: {
               break;
           }
       }
   }
   
   public void resetProcessedFlags() {
       processedFlags = 0;
   }
   
   /**
    * Compares against the contact file counts rather than the contact counts that
    * isPhonebookUpdated uses. A failed composer, no contacts or a missing stored map gives false,
    * and in those cases nothing is saved.
    */
   public boolean checkContactsUpdated(Context context){
       boolean b = false;
       Composer composer ;
       try {
           composer = ComposerFactory.createLimitedComposer(new BackupItem(DataType.PHONEBOOK, null), context);
       } catch (IllegalArgumentException e) {
           return b;
       }
       if(composer.getTotalNum() ==0) {
           Logger.log("@@@@@@@@:composer.getTotalNum() == 0 false");
           b = false;
       } else  {
           contactCountMap = composer.getBackupCountIDsMap();
           HashMap prefMap = AgreementPrefs.getContactFileCounts(context);
           
           
           if ((null != contactCountMap) && (null != prefMap)) {
               if(prefMap.equals(contactCountMap)) {
                   b = false;
               } else {
                   b = true;
               }
               // The current map is stored whatever the result, so the next call compares against
               // this snapshot.
               AgreementPrefs.saveContactFileCounts(context,contactCountMap);
               Logger.log("@@@@@@@@:(null != contactDbMap && null != prefMap) " + b);
           } 
       }
       return b;
   }
   
   /**
    * Flags are written and cleared only while the service reports a nonzero mask; otherwise they
    * are kept for a later call.
    */
   public void saveProcessedFlags() {
       int initValue = getInitValue();
       if (initValue != 0) {
           writeProcessedValue(processedFlags);
           resetProcessedFlags();
       }
   }
}
