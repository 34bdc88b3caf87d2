/*
 * Builds the list of data types this device offers for backup and the subset also offered for
 * cloud backup. getAvailableTypes picks a platform list in the same Sprd, tablet, default order as
 * BackupDataTypes. It keeps only the types BackupCommonUtils reports as available.
 * getCloudSupportedTypes then filters that list again using a flag string from ApplicationConfig.
 */
package com.talletia.backup.data;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public class DataTypeSelector {
    public static List getCloudSupportedTypes() {
        List types = getAvailableTypes();
        
        List result = new ArrayList();
        String supports = ApplicationConfig.getInstance().getCloudSupport();
        // Each character of the support string is the flag for the DataType with that ordinal, and
        // a type is kept only when its character is '1'. With "1101", ordinals 0, 1 and 3 pass and
        // ordinal 2 fails. Any ordinal of 4 or more also fails because it lies past the end of the
        // string.
        for (DataType type : (List<DataType>) types) {
            int index = type.ordinal();
            if (index < supports.length() && supports.charAt(index) == '1') {
                if (BackupCommonUtils.isDataTypeAvailable(type)) {
                    result.add(type);
                }
            }
        }
        
        return result;
    }
    
    public static List getAvailableTypes() {
        DataType[] types;
        if (VersionInfo.getInstance().isSprdPlatform()) {
            types = getSprdTypes();
        } else if (VersionInfo.getInstance().isTabletP60()) {
            types = getTabletTypes();
        } else {
            types = getDefaultTypes();
        }
        
        List result = new ArrayList();
        for (DataType type : types) {
            if (BackupCommonUtils.isDataTypeAvailable(type)) {
                result.add(type);
            }
        }
        
        return result;
    }
    
    /**
     * All three lists here include GALLERY, which the BackupDataTypes lists do not.
     */
    private static DataType[] getDefaultTypes() {
        return new DataType[] { DataType.PHONEBOOK, DataType.SMS, DataType.MMS,
                DataType.CALENDAR, DataType.CALLHISTORY, DataType.BROWSER, 
                DataType.SETTINGS, DataType.ALARM, DataType.NOTES, DataType.FAVORITES,
                DataType.GALLERY, DataType.BLOCK, DataType.ZTEBROWSER, DataType.WIFI, DataType.ZTENOTE};
    }
    
    /**
     * Unlike the default list, the Sprd and tablet lists use the single SMSMMS type in place of
     * separate SMS and MMS.
     */
    private static DataType[] getSprdTypes() {
        return new DataType[] { DataType.PHONEBOOK, DataType.SMSMMS,
                DataType.CALENDAR, DataType.CALLHISTORY, DataType.BROWSER, 
                DataType.SETTINGS, DataType.FAVORITES,
                DataType.GALLERY, DataType.BLOCK, DataType.ZTEBROWSER, DataType.WIFI, DataType.ZTENOTE};
    }
    
    private static DataType[] getTabletTypes() {
        return new DataType[] { DataType.PHONEBOOK, DataType.SMSMMS,
                DataType.CALENDAR, DataType.BROWSER, 
                DataType.SETTINGS, DataType.ALARM, DataType.NOTES, DataType.FAVORITES,
                DataType.GALLERY, DataType.BLOCK, DataType.ZTEBROWSER, DataType.WIFI, DataType.ZTENOTE};
    }
}
