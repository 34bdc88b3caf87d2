/*
 * Builds the ordered lists of data types offered for backup and restore. getDataTypeList picks one
 * of three fixed arrays using platform checks on VersionInfo, then keeps only the types that
 * CommonFunctions.isSupportDataType accepts. getCloudDataTypeList filters that result again
 * against a per-type flag string from ApplicationConfig. Both returned lists keep the array order.
 */
package com.talletia.backup.data;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import static com.talletia.backup.composer.DataType.ALARM;
import static com.talletia.backup.composer.DataType.BLOCK;
import static com.talletia.backup.composer.DataType.BROWSER;
import static com.talletia.backup.composer.DataType.CALENDAR;
import static com.talletia.backup.composer.DataType.CALLHISTORY;
import static com.talletia.backup.composer.DataType.FAVORITES;
import static com.talletia.backup.composer.DataType.GALLERY;
import static com.talletia.backup.composer.DataType.MMS;
import static com.talletia.backup.composer.DataType.NOTES;
import static com.talletia.backup.composer.DataType.PHONEBOOK;
import static com.talletia.backup.composer.DataType.SETTINGS;
import static com.talletia.backup.composer.DataType.SMS;
import static com.talletia.backup.composer.DataType.SMSMMS;
import static com.talletia.backup.composer.DataType.ZTEBROWSER;

public class DataTypeList {
    /**
     * Cloud flags are matched by enum ordinal: the character at position ordinal() must be '1'.
     * With the flag string "1101", ordinals 0, 1 and 3 pass and ordinal 2 fails. Any type whose
     * ordinal is 4 or more is dropped because it lies past the end of the string. Reordering the
     * DataType constants therefore changes which types the cloud list holds.
     */
    public static List<DataType> getCloudDataTypeList() {
        List<DataType> dataIDEnable = getDataTypeList();
        List<DataType> dataIDSupport = new ArrayList<DataType>();
        String supportItem = ApplicationConfig.getInstance().getCloudSupport();
        for (DataType dt : dataIDEnable) {
            int index = dt.ordinal();
            if (index < supportItem.length() && supportItem.charAt(index) == '1' && CommonFunctions.isSupportDataType(dt)) {
                dataIDSupport.add(dt);
            }
        }
        return dataIDSupport;
    }

    public static List<DataType> getDataTypeList() {
        DataType[] dataID;
        // The platform check runs first, so a device for which both checks hold gets the platform
        // list, not the tablet list.
        if (VersionInfo.getInstance().isSprdPlatform()) {
            dataID = getBackupDataTypeListSprdPlatform();
        } else if (VersionInfo.getInstance().isTabletP60()) {
            dataID = getBackupDataTypeListTablet();
        } else {
            dataID = getBackupDataTypeListCommon();
        }
        List<DataType> dataTypeList = new ArrayList<DataType>();
        for (DataType dt : dataID) {
            if (CommonFunctions.isSupportDataType(dt)) {
                dataTypeList.add(dt);
            }
        }
        return dataTypeList;
    }

    /**
     * Default list, with SMS and MMS as separate types.
     */
    private static DataType[] getBackupDataTypeListCommon() {
        DataType[] dataID = {PHONEBOOK, SMS, MMS, CALENDAR, CALLHISTORY, BROWSER, SETTINGS, ALARM, NOTES, FAVORITES, GALLERY, BLOCK,
                ZTEBROWSER};

        return dataID;
    }

    /**
     * Merges SMS and MMS into the single SMSMMS type and leaves out ALARM and NOTES.
     */
    private static DataType[] getBackupDataTypeListSprdPlatform() {
        DataType[] dataID = {PHONEBOOK, SMSMMS, CALENDAR, CALLHISTORY, BROWSER, SETTINGS, FAVORITES, GALLERY, BLOCK,
                ZTEBROWSER};
        return dataID;
    }


    /**
     * Uses SMSMMS like the platform list but keeps ALARM and NOTES and leaves out CALLHISTORY.
     */
    private static DataType[] getBackupDataTypeListTablet() {
        DataType[] dataID = {PHONEBOOK, SMSMMS, CALENDAR, BROWSER, SETTINGS, ALARM, NOTES, FAVORITES, GALLERY, BLOCK,
                ZTEBROWSER};
        return dataID;
    }
}
