/*
 * Picks which backup data types the running device offers, branching on VersionInfo. There is one
 * branch for the Sprd platform, one for the P60 tablet and a default for everything else.
 * getBackupDataTypes gives the full list. getLightDataTypes gives a shorter one that leaves out
 * BLOCK, WIFI and the two further types listed with them. getSelectionNameRes gives the string
 * resource ids used as labels for a selection list. Each call builds a new array, so a caller may
 * change the result without affecting later calls.
 */
package com.talletia.backup.data;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.VersionInfo;

public class BackupDataTypes {
    public static DataType[] getBackupDataTypes() {
        // The Sprd check comes first, so a device that is both Sprd and the P60 tablet gets the
        // Sprd list, which leaves out ALARM and NOTES.
        if (VersionInfo.getInstance().isSprdPlatform()) {
            return new DataType[] { DataType.PHONEBOOK, DataType.SMS, DataType.MMS,
                DataType.CALENDAR, DataType.CALLHISTORY, DataType.BROWSER, DataType.SETTINGS,
                DataType.FAVORITES, DataType.BLOCK, DataType.ZTEBROWSER, DataType.WIFI, DataType.ZTENOTE};
        } else if (VersionInfo.getInstance().isTabletP60()) {
            // The tablet list has no CALLHISTORY entry but otherwise keeps every type of the
            // default list.
            return new DataType[] { DataType.PHONEBOOK, DataType.SMS, DataType.MMS,
                    DataType.CALENDAR, DataType.BROWSER, DataType.SETTINGS, DataType.ALARM,
                    DataType.NOTES, DataType.FAVORITES, DataType.BLOCK, DataType.ZTEBROWSER, DataType.WIFI, DataType.ZTENOTE };            
        } else {
            return new DataType[] { DataType.PHONEBOOK, DataType.SMS, DataType.MMS,
                    DataType.CALENDAR, DataType.CALLHISTORY, DataType.BROWSER, 
                    DataType.SETTINGS, DataType.ALARM, DataType.NOTES, DataType.FAVORITES, DataType.BLOCK, DataType.ZTEBROWSER, DataType.WIFI, DataType.ZTENOTE };
        }
    }
    
    public static DataType[] getLightDataTypes() {
        // Branches in the same Sprd, tablet, default order as getBackupDataTypes; these shorter
        // lists place CALENDAR ahead of MMS, unlike the full lists.
        if (VersionInfo.getInstance().isSprdPlatform()) {
            return new DataType[] { DataType.PHONEBOOK, DataType.SMS, DataType.CALENDAR, 
                DataType.MMS,  DataType.CALLHISTORY, DataType.BROWSER, DataType.SETTINGS,
                    DataType.FAVORITES};            
        } else if (VersionInfo.getInstance().isTabletP60()) {
            return new DataType[] { DataType.PHONEBOOK, DataType.SMS, DataType.CALENDAR, 
                    DataType.MMS, DataType.BROWSER, DataType.SETTINGS, DataType.ALARM,
                    DataType.NOTES, DataType.FAVORITES };            
        } else {
            return new DataType[] { DataType.PHONEBOOK, DataType.SMS, DataType.CALENDAR, 
                    DataType.MMS, DataType.CALLHISTORY, DataType.BROWSER, 
                    DataType.SETTINGS, DataType.ALARM, DataType.NOTES, DataType.FAVORITES };
        }
    }
    
    public static int[] getSelectionNameRes() {
        // Only the tablet check is made here; the tablet array has no Sel_CallHistory entry, in
        // line with its data-type lists.
        if (VersionInfo.getInstance().isTabletP60()) {
            return new int[] { 
                    R.string.Sel_Contacts, R.string.Sel_Messages, R.string.Sel_MMS,
                    R.string.Sel_Calendar, R.string.Sel_Browser, R.string.Sel_Settings,
                    R.string.Sel_Alarms, R.string.Sel_Notes, R.string.Sel_Favorites, 
                    R.string.Sel_Block, R.string.Sel_Browser, R.string.wifi_name};            
        } else {
            return new int[] { 
                    R.string.Sel_Contacts, R.string.Sel_Messages, R.string.Sel_MMS,
                    R.string.Sel_Calendar, R.string.Sel_CallHistory, R.string.Sel_Browser,
                    R.string.Sel_Settings, R.string.Sel_Alarms, R.string.Sel_Notes,
                    R.string.Sel_Favorites, R.string.Sel_Block, R.string.Sel_Browser, R.string.wifi_name};
        }
    }
}
