/*
 * Holds the names, numeric codes and xml tag names of the thirteen kinds of backup data, plus the
 * element and attribute names of the two manifest formats. Four static maps translate between
 * names, codes, tags and DataType values; the static initializer fills them when the class loads.
 * Subclasses use these constants to read and write manifests and must supply readBackupInfo.
 */
package com.talletia.backup.engine;

import com.talletia.backup.composer.DataType;

import java.util.HashMap;

public abstract class BackupConstants {
	public static final String CONTACTS = "contacts";
	public static final String SMS = "sms";
	public static final String MMS = "mms";
	public static final String CALENDAR = "calendar";
	public static final String CALL_HISTORY = "callHistory";
	public static final String BROWSER = "browser";
	public static final String SETTINGS = "settings";
	public static final String ALARMS  = "alarms";
	public static final String NOTES = "notes";
	public static final String DESKTOP = "desktop";
	public static final String BLOCK = "block";
	public static final String VENDOR_BROWSER = "zteBrowser";
	public static final String WIFI = "wifi";
	/**
	 * Type codes for the thirteen data names are kept as strings because they are compared with
	 * xml text; CODE_n pairs with the nth name in both code maps below.
	 */
	public static final String CODE_1 = "1";
	public static final String CODE_2 = "2";
	public static final String CODE_3 = "3";
	public static final String CODE_4 = "4";
	public static final String CODE_5 = "5";
	public static final String CODE_6 = "6";
	public static final String CODE_7 = "7";
	public static final String CODE_8 = "8";
	public static final String CODE_9 = "9";
	public static final String CODE_10 = "10";
	public static final String CODE_11 = "11";
	public static final String CODE_12 = "12";
	public static final String CODE_13 = "13";

	public static final String BACKUP_FILE_NAME = "backup.xml";
	// xml tag name
	public static final String TAG_CONTACT = "Contact";// contacts
	public static final String TAG_SMS = "Sms"; // sms
	public static final String TAG_MMS = "Mms"; // mms
	public static final String TAG_CALENDAR = "Calendar"; // calendar
	public static final String TAG_CALL_HISTORY = "CallHistory";// calllog
	public static final String TAG_BROWSER = "Browser"; // browser
	public static final String TAG_SETTING = "Setting"; // settings
	public static final String TAG_ALARM = "Alarm"; // alarms
	public static final String TAG_NOTE = "Note"; // notes
	public static final String TAG_DESKTOP = "Desktop"; // desktop
	public static final String TAG_BLOCK = "Block"; // block
	public static final String TAG_VENDOR_BROWSER = "ZTEBrowser";
	/**
	 * TAG_WIFI has the same value as WIFI, so it maps to itself in TAG_TO_NAME.
	 */
	public static final String TAG_WIFI = "wifi"; // wifi

	/**
	 * These are raw HashMaps: get returns Object, so callers cast to String, and a key with no
	 * entry gives null rather than an error.
	 */
	public static final HashMap NAME_TO_CODE = new HashMap();
	/**
	 * Inverse of NAME_TO_CODE, e.g. "5" gives callHistory; BackupListManifest uses it to turn a
	 * Type value into a component name.
	 */
	public static final HashMap CODE_TO_NAME = new HashMap();
	/**
	 * Maps xml element names to data names, e.g. "CallHistory" gives callHistory;
	 * BackupListManifest uses it both for entry names and for Url values.
	 */
	public static final HashMap TAG_TO_NAME = new HashMap();
	/**
	 * Keyed by DataType constants, e.g. FAVORITES maps to desktop and PHONEBOOK maps to contacts.
	 */
	public static final HashMap DATA_TYPE_TO_NAME = new HashMap();
	static {
		// Runs once when the class loads, before any map is read; the maps are public and mutable,
		// so any later put changes them for every user.
		NAME_TO_CODE.put(CONTACTS, CODE_1);
		NAME_TO_CODE.put(SMS, CODE_2);
		NAME_TO_CODE.put(MMS, CODE_3);
		NAME_TO_CODE.put(CALENDAR, CODE_4);
		NAME_TO_CODE.put(CALL_HISTORY, CODE_5);
		NAME_TO_CODE.put(BROWSER, CODE_6);
		NAME_TO_CODE.put(SETTINGS, CODE_7);
		NAME_TO_CODE.put(ALARMS, CODE_8);
		NAME_TO_CODE.put(NOTES, CODE_9);
		// All thirteen names get a code here, matching CODE_TO_NAME.
		NAME_TO_CODE.put(DESKTOP, CODE_10);
		NAME_TO_CODE.put(BLOCK, CODE_11);
		NAME_TO_CODE.put(VENDOR_BROWSER, CODE_12);
		NAME_TO_CODE.put(WIFI, CODE_13);


		CODE_TO_NAME.put(CODE_1, CONTACTS);
		CODE_TO_NAME.put(CODE_2, SMS);
		CODE_TO_NAME.put(CODE_3, MMS);
		CODE_TO_NAME.put(CODE_4, CALENDAR);
		CODE_TO_NAME.put(CODE_5, CALL_HISTORY);
		CODE_TO_NAME.put(CODE_6, BROWSER);
		CODE_TO_NAME.put(CODE_7, SETTINGS);
		CODE_TO_NAME.put(CODE_8, ALARMS);
		CODE_TO_NAME.put(CODE_9, NOTES);
		CODE_TO_NAME.put(CODE_10, DESKTOP);
		CODE_TO_NAME.put(CODE_11, BLOCK);
        CODE_TO_NAME.put(CODE_12, VENDOR_BROWSER);
        CODE_TO_NAME.put(CODE_13, WIFI);

		TAG_TO_NAME.put(TAG_CONTACT, CONTACTS);
		TAG_TO_NAME.put(TAG_SMS, SMS);
		TAG_TO_NAME.put(TAG_MMS, MMS);
		TAG_TO_NAME.put(TAG_CALENDAR, CALENDAR);
		TAG_TO_NAME.put(TAG_CALL_HISTORY, CALL_HISTORY);
		TAG_TO_NAME.put(TAG_BROWSER, BROWSER);
		TAG_TO_NAME.put(TAG_SETTING, SETTINGS);
		TAG_TO_NAME.put(TAG_ALARM, ALARMS);
		TAG_TO_NAME.put(TAG_NOTE, NOTES);
		TAG_TO_NAME.put(TAG_DESKTOP, DESKTOP);
		TAG_TO_NAME.put(TAG_BLOCK, BLOCK);
		TAG_TO_NAME.put(TAG_VENDOR_BROWSER, VENDOR_BROWSER);
		TAG_TO_NAME.put(TAG_WIFI, WIFI);



		DATA_TYPE_TO_NAME.put(DataType.PHONEBOOK, CONTACTS);
		DATA_TYPE_TO_NAME.put(DataType.SMS, SMS);
		DATA_TYPE_TO_NAME.put(DataType.MMS, MMS);
		DATA_TYPE_TO_NAME.put(DataType.CALENDAR, CALENDAR);
		DATA_TYPE_TO_NAME.put(DataType.CALLHISTORY, CALL_HISTORY);
		DATA_TYPE_TO_NAME.put(DataType.BROWSER, BROWSER);
		DATA_TYPE_TO_NAME.put(DataType.SETTINGS, SETTINGS);
		DATA_TYPE_TO_NAME.put(DataType.ALARM, ALARMS);
		DATA_TYPE_TO_NAME.put(DataType.NOTES, NOTES);
		DATA_TYPE_TO_NAME.put(DataType.FAVORITES, DESKTOP);
		DATA_TYPE_TO_NAME.put(DataType.BLOCK, BLOCK);
		DATA_TYPE_TO_NAME.put(DataType.ZTEBROWSER, VENDOR_BROWSER);
		DATA_TYPE_TO_NAME.put(DataType.WIFI, WIFI);
	}

	/**
	 * Tag and attribute names for the backupinfo.xml manifest that BackupListManifest writes:
	 * root, devicetype, system, and a component_list of component elements.
	 */
	public static final String BACKUP_INFO_FILE_NAME = "backupinfo.xml";
	public static final String ROOT_TAG = "root";

	public static final String DEVICE_TYPE_TAG = "devicetype";
	public static final String SYSTEM_TAG = "system";

	public static final String COMPONENT_LIST_TAG = "component_list";
	public static final String COMPONENT_TAG = "component";
	public static final String NAME_ATTR = "name";
	public static final String ID_ATTR = "id";
	public static final String FOLDER_TAG = "folder";
	public static final String COUNT_TAG = "count";

	/**
	 * Element names of a backup list file; readBackupInfo reads only BackUpItem with its Type, Url
	 * and Number children.
	 */
	public static final String BACKUP_LIST_RESULT_TAG = "BackupListResult";
	public static final String META_PROPERTIES_TAG = "MetaProperties";
	public static final String DEVICE_TAG = "Device";
	public static final String PLATFORM_TAG = "Platform";
	public static final String SW_VERSION_TAG = "SwV";
	public static final String RESULT_CODE_TAG = "ResultCode";
	public static final String BACKUP_COUNT_TAG = "BackUpCount";
	public static final String BACKUP_LIST_TAG = "BackUpList";
	public static final String BACKUP_ITEM_TAG = "BackUpItem";
	public static final String TYPE_TAG = "Type";
	public static final String SIZE_TAG = "Size";
	public static final String NUMBER_TAG = "Number";
	public static final String TIME_TAG = "Time";
	public static final String AVAILABLE_TAG = "Available";
	public static final String URL_TAG = "Url";

	/**
	 * Loads manifest data from the file at filePath; the shown subclass returns false when parsing
	 * fails.
	 */
	public abstract boolean readBackupInfo(final String filePath);

}
