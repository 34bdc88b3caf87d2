/*
 * Enumerates item types, with NONE last. The trailing numbers are 1-based positions, so FEEDBACK
 * has ordinal 9, and moving constants changes every later ordinal.
 */
package com.talletia.backup.common;

public enum HomeItemType {
    AUTO_BACKUP,
    CLOUD_USER_MGR,
    SELECT_CONTACTS_BACKUP,
    CHECK_UPDATE,
    HISTORY,
    HELP,
    SHARE,
    TITLE,
    BACKUP_SIM_CONTACTS,
    FEEDBACK,//10
    PERIOD_BACKUP_TIP,
    
    CLEAR_STORAGE,
    CLEAR_STORAGE_LOCAL,
    CLEAR_STORAGE_CLOUD,
    BACKUP_PRIVACY,
    RESTORE_PRIVACY,
    DELETE_PRIVACY,
    IMAGE_MOVE,//18
    APPS_SHARED,
    VERSION,//20
    NONE,
}
