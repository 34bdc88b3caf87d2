/*
 * States a detection holds, from Not_Dectected until detect assigns one.
 */
package com.talletia.backup.detection;

public enum DetectionStatus
{
    Not_Dectected, Perfection, Not_Backup, Need_Backup_Updates, Ignore;
}
