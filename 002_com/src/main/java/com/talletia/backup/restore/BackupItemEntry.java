/*
 * Pairs a backup folder name with the item count read from that folder.
 */
package com.talletia.backup.restore;

/**
 * Class BackupItemEntry
 */
public class BackupItemEntry {

    public String backupName = "";

    public int itemCount = 0;
}
