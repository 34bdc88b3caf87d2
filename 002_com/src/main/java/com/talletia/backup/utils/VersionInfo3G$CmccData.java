/*
 * Holds mutable public counters for backup data categories, all starting at zero, plus two text
 * fields; there are no methods, so callers read and write the fields directly.
 */
package com.talletia.backup.utils;

class VersionInfo3G$CmccData {
    public int contactsNum = 0;
    public int smsNum = 0;
    public int mmsNum = 0;
    public int calendarNum = 0;
    public int callHistryNum = 0;
    public int browseNum = 0;
    public int settingsNum = 0;
    public int alarmsNum = 0;
    public int notesNum = 0;
    public int favoritesSize = 0;
    public int galleryNum = 0;
    public int blockNum = 0;
    public int zteBrowseNum = 0;
    public int wifiNum = 0;
    public int zteNoteNum = 0;
    /**
     * Both text fields start empty rather than null.
     */
    public String reMark = "";
    public String deviceType = "";
}
