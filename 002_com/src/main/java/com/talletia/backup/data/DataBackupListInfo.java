/*
 * Supplies the ordered lists behind the backup type choices: icon resources, DataType ids and, for
 * the Comb variant, name strings. Each method picks one of three layouts from VersionInfo, testing
 * isSprdPlatform() first, then isTabletP60(), then falling back to a default. Within a variant and
 * layout, index i of every array describes the same data type, so the arrays must be edited
 * together. Comb holds 10, 11 or 12 entries and Sep holds 8, 9 or 10, in that layout order.
 */
package com.talletia.backup.data;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.VersionInfo;

public class DataBackupListInfo {

    /**
     * Order matches appEnumDataIDComb. On a P60 tablet, index 4 is the bookmark icon for BROWSER,
     * because call history is left out there.
     */
    public static int[] iconArrayComb() {
        int[] iconArray;
		// Checked before the P60 test, so a device for which both checks are true gets this
		// layout.
		if (VersionInfo.getInstance().isSprdPlatform()) {
			// This layout has no alarm or notepad icons, matching the ten DataTypes of its Comb
			// list.
			iconArray = new int[] {
					R.drawable.onekeybackup_contact,
					R.drawable.onekeybackup_sms,
					R.drawable.onekeybackup_mms,
					R.drawable.onekeybackup_calendar,
					R.drawable.onekeybackup_callhistory,
					R.drawable.onekeybackup_bookmark,
					R.drawable.onekeybackup_settings,
					R.drawable.onekeybackup_favorite,
					R.drawable.onekeybackup_block,
					R.drawable.onekeybackup_bookmark_zte };
		} else {
			if (VersionInfo.getInstance().isTabletP60()) {
				iconArray = new int[] { R.drawable.onekeybackup_contact,
						R.drawable.onekeybackup_sms,
						R.drawable.onekeybackup_mms,
						R.drawable.onekeybackup_calendar,
						R.drawable.onekeybackup_bookmark,
						R.drawable.onekeybackup_settings,
						R.drawable.onekeybackup_alarm,
						R.drawable.onekeybackup_notepad,
						R.drawable.onekeybackup_favorite,
						R.drawable.onekeybackup_block,
						R.drawable.onekeybackup_bookmark_zte };
			} else {
				iconArray = new int[] { R.drawable.onekeybackup_contact,
						R.drawable.onekeybackup_sms,
						R.drawable.onekeybackup_mms,
						R.drawable.onekeybackup_calendar,
						R.drawable.onekeybackup_callhistory,
						R.drawable.onekeybackup_bookmark,
						R.drawable.onekeybackup_settings,
						R.drawable.onekeybackup_alarm,
						R.drawable.onekeybackup_notepad,
						R.drawable.onekeybackup_favorite,
						R.drawable.onekeybackup_block,
						R.drawable.onekeybackup_bookmark_zte };
			}
		}
        return iconArray;
    }

    /**
     * Matches appEnumDataIDSep. Calendar comes before MMS, unlike the Comb order, and the block
     * entry and the last Comb entry are left out.
     */
    public static int[] iconArraySep() {
        int[] iconArray;
		if (VersionInfo.getInstance().isSprdPlatform()) {
			iconArray = new int[] {
					R.drawable.onekeybackup_contact,
					R.drawable.onekeybackup_sms,
					R.drawable.onekeybackup_calendar,
					R.drawable.onekeybackup_mms,
					R.drawable.onekeybackup_callhistory,
					R.drawable.onekeybackup_bookmark,
					R.drawable.onekeybackup_settings,
					R.drawable.onekeybackup_favorite };
		} else {
			// Same three-way choice as above. The P60 list drops call history, which gives 9
			// icons.
			if (VersionInfo.getInstance().isTabletP60()) {
				iconArray = new int[] { R.drawable.onekeybackup_contact,
						R.drawable.onekeybackup_sms,
						R.drawable.onekeybackup_calendar,
						R.drawable.onekeybackup_mms,
						R.drawable.onekeybackup_bookmark,
						R.drawable.onekeybackup_settings,
						R.drawable.onekeybackup_alarm,
						R.drawable.onekeybackup_notepad,
						R.drawable.onekeybackup_favorite };
			} else {
				iconArray = new int[] { R.drawable.onekeybackup_contact,
						R.drawable.onekeybackup_sms,
						R.drawable.onekeybackup_calendar,
						R.drawable.onekeybackup_mms,
						R.drawable.onekeybackup_callhistory,
						R.drawable.onekeybackup_bookmark,
						R.drawable.onekeybackup_settings,
						R.drawable.onekeybackup_alarm,
						R.drawable.onekeybackup_notepad,
						R.drawable.onekeybackup_favorite };
			}
		}
        return iconArray;
    }

    /**
     * Index-aligned with iconArrayComb and nameArrayComb. For example, in the default layout index
     * 7 is ALARM, the alarm icon and Sel_Alarms.
     */
    public static DataType[] appEnumDataIDComb() {
        DataType[] enumDataID;
		if (VersionInfo.getInstance().isSprdPlatform()) {
			enumDataID = new DataType[] { DataType.PHONEBOOK,
					DataType.SMS, DataType.MMS, DataType.CALENDAR,
					DataType.CALLHISTORY, DataType.BROWSER,
					DataType.SETTINGS,
					DataType.FAVORITES, DataType.BLOCK, DataType.ZTEBROWSER };
		} else {
			// On P60, CALLHISTORY is dropped but ALARM and NOTES stay, giving 11 types.
			if (VersionInfo.getInstance().isTabletP60()) {
				enumDataID = new DataType[] { DataType.PHONEBOOK,
						DataType.SMS, DataType.MMS, DataType.CALENDAR,
						DataType.BROWSER,
						DataType.SETTINGS, DataType.ALARM, DataType.NOTES,
						DataType.FAVORITES, DataType.BLOCK,
						DataType.ZTEBROWSER };
			} else {
				enumDataID = new DataType[] { DataType.PHONEBOOK,
						DataType.SMS, DataType.MMS, DataType.CALENDAR,
						DataType.CALLHISTORY, DataType.BROWSER,
						DataType.SETTINGS, DataType.ALARM, DataType.NOTES,
						DataType.FAVORITES, DataType.BLOCK,
						DataType.ZTEBROWSER };
			}
		}
        return enumDataID;
    }

    /**
     * Same entries as the Comb list without BLOCK and its last type, with CALENDAR moved ahead of
     * MMS. For example, default index 2 is CALENDAR here but MMS in appEnumDataIDComb.
     */
    public static DataType[] appEnumDataIDSep() {
        DataType[] enumDataID;
		if (VersionInfo.getInstance().isSprdPlatform()) {
			// The trailing comma inside the initializer adds no element, so this list has 8 types.
			enumDataID = new DataType[] { DataType.PHONEBOOK,
					DataType.SMS, DataType.CALENDAR, DataType.MMS,
					DataType.CALLHISTORY, DataType.BROWSER,
					DataType.SETTINGS,
					DataType.FAVORITES, };
		} else {
			// P60 tablets get no CALLHISTORY entry in either the Comb or the Sep list.
			if (VersionInfo.getInstance().isTabletP60()) {
				enumDataID = new DataType[] { DataType.PHONEBOOK,
						DataType.SMS, DataType.CALENDAR, DataType.MMS,
						DataType.BROWSER,
						DataType.SETTINGS, DataType.ALARM, DataType.NOTES,
						DataType.FAVORITES };
			} else {
				enumDataID = new DataType[] { DataType.PHONEBOOK,
						DataType.SMS, DataType.CALENDAR, DataType.MMS,
						DataType.CALLHISTORY, DataType.BROWSER,
						DataType.SETTINGS, DataType.ALARM, DataType.NOTES,
						DataType.FAVORITES };
			}
		}
		return enumDataID;
    }

    /**
     * Follows the appEnumDataIDComb order with the same platform checks, so it returns as many
     * names as the combined arrays hold.
     */
    public static int[] nameArrayComb() {
        int nameArray[];
		// Uses else-if instead of the nested if of the other methods, but the layout chosen is the
		// same.
		if (VersionInfo.getInstance().isSprdPlatform()) {
			nameArray = new int[] { R.string.Sel_Contacts,
					R.string.Sel_Messages, R.string.Sel_MMS,
					R.string.Sel_Calendar, R.string.Sel_CallHistory,
					R.string.Sel_Browser, R.string.Sel_Settings,
					R.string.Sel_Favorites, R.string.Sel_Block,
					R.string.Sel_Browser_ZTE };
		} else if (VersionInfo.getInstance().isTabletP60()) {
				// The P60 names skip Sel_CallHistory, so index 4 is Sel_Browser, matching BROWSER.
				nameArray = new int[] { R.string.Sel_Contacts,
						R.string.Sel_Messages, R.string.Sel_MMS,
						R.string.Sel_Calendar,
						R.string.Sel_Browser, R.string.Sel_Settings,
						R.string.Sel_Alarms, R.string.Sel_Notes,
						R.string.Sel_Favorites, R.string.Sel_Block,
						R.string.Sel_Browser_ZTE };
		} else {
			nameArray = new int[] {
                R.string.Sel_Contacts,
                R.string.Sel_Messages,
                R.string.Sel_MMS,
                R.string.Sel_Calendar,
                R.string.Sel_CallHistory,
                R.string.Sel_Browser,
                R.string.Sel_Settings,
                R.string.Sel_Alarms,
                R.string.Sel_Notes,
                R.string.Sel_Favorites,
                R.string.Sel_Block,
                R.string.Sel_Browser_ZTE};
        }
        return nameArray;
    }
}
