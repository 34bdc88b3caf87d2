/*
 * Holds the tag names, file names and the three identifier sets (url text, numeric type code,
 * folder name) for ten data categories, plus four lookup maps that a static block fills once when
 * the class is first initialised. Subclasses implement parse to read an XML file. They keep each
 * entry they read as a Component, whose name, id, folder and count are all strings. The maps are
 * public, static and mutable, so every subclass and caller shares one copy of each.
 */
package com.talletia.backup.engine;

import com.talletia.backup.composer.DataType;

import java.util.HashMap;

public abstract class XMLProcess {
    /**
     * XMLRemToLoc writes an output file from root, devicetype, system, component_list and
     * component, with name and id as attributes and folder and count as child elements.
     */
    public static final String folder = "folder";

    public static final String count = "count";

    public static final String component = "component";

    public static final String id = "id";

    public static final String name = "name";

    public static final String devicetype = "devicetype";

    public static final String system = "system";

    public static final String root = "root";

    public static final String component_list = "component_list";

    /**
     * XMLRemToLoc reads BackUpItem elements from the remote list, and from each one the Type, Url
     * and Number children.
     */
    public static final String MetaProperties = "MetaProperties";

    public static final String Device = "Device";

    public static final String Platform = "Platform";

    public static final String SwV = "SwV";

    public static final String BackupListResult = "BackupListResult";

    public static final String BackUpList = "BackUpList";

    public static final String ResultCode = "ResultCode";

    public static final String BackUpItem = "BackUpItem";

    public static final String Type = "Type";

    public static final String Url = "Url";

    public static final String Number = "Number";

    public static final String Size = "Size";

    public static final String Time = "Time";

    public static final String Available = "Available";

    public static final String BackUpCount = "BackUpCount";

    // file name
    public static final String localXMLFileName = "backup.xml"; // local

    /**
     * BackupEngineCloud writes a file of this same name and deletes backup.xml from the backup
     * folder afterwards.
     */
    public static final String remoteXMLFileName = "backupinfo.xml"; // remote

    /**
     * Each url_ value is the text expected in a Url element and a key of urlToFolderMap, which
     * maps it to the name_ value of the same category.
     */
    public static final String url_calendar = "Calendar";

    public static final String url_contact = "Contact";

    public static final String url_browser = "Browser";

    public static final String url_alarm = "Alarm";

    public static final String url_note = "Note";

    public static final String url_desktop = "Desktop";

    public static final String url_sms = "Sms";

    public static final String url_mms = "Mms";

    public static final String url_callHistory = "CallHistory";

    public static final String url_setting = "Setting";

    /**
     * Type codes are kept as strings because they are compared with element text. Each code occurs
     * once, so typeToNameMap is the exact inverse of nameToTypeMap; for example, Type text 4 looks
     * up to calendar.
     */
    public static final String type_calendar = "4";

    public static final String type_contact = "1";

    public static final String type_browser = "6";

    public static final String type_alarm = "8";

    public static final String type_note = "9";

    public static final String type_desktop = "10";

    public static final String type_sms = "2";

    public static final String type_mms = "3";

    public static final String type_callHistory = "5";

    public static final String type_setting = "7";

    /**
     * The name_ values act both as component names and as folder names in the maps below.
     */
    public static final String name_calendar = "calendar";

    public static final String name_contact = "contacts";

    public static final String name_browser = "browser";

    public static final String name_alarm = "alarms";

    public static final String name_note = "notes";

    public static final String name_desktop = "desktop";

    public static final String name_sms = "sms";

    public static final String name_mms = "mms";

    public static final String name_callHistory = "callHistory";

    public static final String name_setting = "settings";

    /**
     * Filled by the static block below; a put or remove by any code changes the lookups for every
     * user of the class.
     */
    public static final HashMap<String, String> nameToTypeMap = new HashMap<String, String>();

    public static final HashMap<String, String> typeToNameMap = new HashMap<String, String>();

    public static final HashMap<String, String> urlToFolderMap = new HashMap<String, String>();

    public static final HashMap<DataType, String> dataTypeToNameMap = new HashMap<DataType, String>();

    static {
        // All four maps register the same ten categories; get on any other key returns null rather
        // than throwing.
        nameToTypeMap.put(name_contact, type_contact);
        nameToTypeMap.put(name_sms, type_sms);
        nameToTypeMap.put(name_mms, type_mms);
        nameToTypeMap.put(name_calendar, type_calendar);
        nameToTypeMap.put(name_callHistory, type_callHistory);
        nameToTypeMap.put(name_browser, type_browser);
        nameToTypeMap.put(name_setting, type_setting);
        nameToTypeMap.put(name_alarm, type_alarm);
        nameToTypeMap.put(name_note, type_note);
        nameToTypeMap.put(name_desktop, type_desktop);

        typeToNameMap.put(type_contact, name_contact);
        typeToNameMap.put(type_sms, name_sms);
        typeToNameMap.put(type_mms, name_mms);
        typeToNameMap.put(type_calendar, name_calendar);
        typeToNameMap.put(type_callHistory, name_callHistory);
        typeToNameMap.put(type_browser, name_browser);
        typeToNameMap.put(type_setting, name_setting);
        typeToNameMap.put(type_alarm, name_alarm);
        typeToNameMap.put(type_note, name_note);
        typeToNameMap.put(type_desktop, name_desktop);

        urlToFolderMap.put(url_contact, name_contact);
        urlToFolderMap.put(url_sms, name_sms);
        urlToFolderMap.put(url_mms, name_mms);
        urlToFolderMap.put(url_calendar, name_calendar);
        urlToFolderMap.put(url_callHistory, name_callHistory);
        urlToFolderMap.put(url_browser, name_browser);
        urlToFolderMap.put(url_setting, name_setting);
        urlToFolderMap.put(url_alarm, name_alarm);
        urlToFolderMap.put(url_note, name_note);
        urlToFolderMap.put(url_desktop, name_desktop);

        // The enum constants do not match the names by spelling: PHONEBOOK maps to contacts, NOTES
        // to notes and FAVORITES to desktop.
        dataTypeToNameMap.put(DataType.PHONEBOOK, name_contact);
        dataTypeToNameMap.put(DataType.SMS, name_sms);
        dataTypeToNameMap.put(DataType.MMS, name_mms);
        dataTypeToNameMap.put(DataType.CALENDAR, name_calendar);
        dataTypeToNameMap.put(DataType.CALLHISTORY, name_callHistory);
        dataTypeToNameMap.put(DataType.BROWSER, name_browser);
        dataTypeToNameMap.put(DataType.SETTINGS, name_setting);
        dataTypeToNameMap.put(DataType.ALARM, name_alarm);
        dataTypeToNameMap.put(DataType.NOTES, name_note);
        dataTypeToNameMap.put(DataType.FAVORITES, name_desktop);
    }

    /**
     * XMLRemToLoc returns false on read or item errors instead of throwing, and true otherwise.
     */
    public abstract boolean parse(String xmlFilePath);

    /**
     * Count is kept as text so it can go straight into serializer output and be replaced through
     * setCount.
     */
    public static class Component {
        private String name;

        private String id;

        private String folder;

        private String count;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getFolder() {
            return folder;
        }

        public String getCount() {
            return count;
        }

        public Component(String name, String id, String folder, String count) {
            super();
            this.name = name;
            this.id = id;
            this.folder = folder;
            this.count = count;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }

}
