/*
 * Decides whether SIM contacts can be offered as a separate backup item and, if so, supplies the
 * selection that finds them. getStorageType works out once which of two VCardEntryCommitter
 * selections is available and caches the answer in static fields. isSupported requires the PDU
 * message format plus a found selection, and every public method checks it first. The item's
 * enabled flag is kept in preferences through PreferenceHelper. It reads as true whenever the
 * feature is unsupported or the flag was never set.
 */
package com.talletia.backup.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.format.vxx.vcard.VCardEntryCommitter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.PreferenceHelper;

public class SimContactsBackup {
    public static final int STORAGE_PRIMARY = 1;
    /**
     * Equals 2; storageType 0 means that no selection was found.
     */
    public static final int STORAGE_SECONDARY = STORAGE_PRIMARY + 1;
    
    private static String SAVE_FILE_KEY = "backupSimContacts_SaveFile";
    private static String ITEM_KEY = "backupSimContacts_Item";
    private static String cachedFile = null;
    private static int storageType = 0;
    
    public static void setItemEnabled(boolean enable) {
        if (!isSupported()) {
            return;
        }
        
        Context context = BackupApplication.getContext();
        PreferenceHelper helper = new PreferenceHelper(context, SAVE_FILE_KEY);
        helper.set(ITEM_KEY, enable);        
    }
    
    public static boolean isSupported() {
        // VMSG is rejected outright, and any format other than PDU also ends in false, so
        // getStorageType runs only for PDU.
        if (ApplicationConfig.getInstance().getMmsFormat().equals("VMSG")) {
            return false;
        }
        if (ApplicationConfig.getInstance().getMmsFormat().equals("PDU") 
                && getStorageType() > 0) {
            return true;
        }
        return false;
    }

    public static int getStorageType() {
        // cachedFile also marks the work as done. Once both builders have returned null it becomes
        // an empty string, so the lookup is not repeated and storageType stays 0.
        if (cachedFile == null) {
            cachedFile = VCardEntryCommitter.buildContactsSelection();
            storageType = STORAGE_PRIMARY;
            
            // fall back to the raw contacts selection
            if (cachedFile == null) {
                cachedFile = VCardEntryCommitter.buildRawContactsSelection();
                storageType = STORAGE_SECONDARY;
            }
            
            if (cachedFile == null) {
                cachedFile = "";
                storageType = 0;
            }
        }
        return storageType;
    }
    
    public static String getContactsFile() {
        if (!isSupported()) {
            return null;
        }
        
        String result = null;
        // isSupported has already run getStorageType, so storageType is set here. The primary case
        // returns the cached selection as it is. The secondary case turns it into an explicit list
        // of contact ids.
        if (storageType == STORAGE_PRIMARY) {
            result = cachedFile;
        } else if (storageType == STORAGE_SECONDARY) {
            result = buildContactIdFilter();
        }
        
        return result;
    }
    
    public static boolean isItemEnabled() {
        if (!isSupported()) {
            return true;
        }
        
        Context context = BackupApplication.getContext();
        PreferenceHelper helper = new PreferenceHelper(context, SAVE_FILE_KEY);
        
        // Defaults to true when nothing has been saved.
        return helper.get(ITEM_KEY, true);
    }
    
    /**
     * Queries raw contacts that are not deleted and match the cached selection, and lists their
     * contact ids as an IN filter on Contacts._ID. The list starts with 0 so it is never empty. No
     * rows give "_id IN ( 0)", and rows with contact ids 12 and 15 give "_id IN ( 0,12,15)". A
     * failing query is only printed; the filter built so far is still closed and returned.
     */
    private static String buildContactIdFilter() {
        StringBuilder selection = new StringBuilder();
        selection.append(ContactsContract.Contacts._ID);
        selection.append(" IN ( " + 0);
        
        Cursor cursor = null;
        try {
            ContentResolver resolver = BackupApplication.getContext().getContentResolver();
            String selectionExp = "deleted = 0 AND " + cachedFile;
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {"contact_id"},
                    selectionExp, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The loop stops at whichever comes first, the row count or isAfterLast. The same
                // contact id can appear more than once when a contact has several matching raw
                // contacts.
                for (int count = cursor.getCount(); count > 0; --count) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    selection.append(',');
                    selection.append(cursor.getString(cursor.getColumnIndex("contact_id")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        selection.append(')');
        return selection.toString();
    }
}
