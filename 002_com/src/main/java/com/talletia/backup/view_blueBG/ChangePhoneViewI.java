/*
 * Declares the contract a view implements for backup and restore steps, plus three shared integer
 * codes.
 */
package com.talletia.backup.view_blueBG;

public interface ChangePhoneViewI
{
    /**
     * Interface fields are implicitly public static final, so every implementer sees these same
     * codes.
     */
    static final int SHOWDIALOG = 1; // 已有备份，可以恢复
    static final int DOSTUFF = 2; // 没看到备份，允许备份
    static final int DONOTHING = 3;
     
    public int preBackup();
    
    public int getBackupStep();
    
    public int getRestoreStep();
    
    public void postBackup(int type);
    
    public void doRestore();
    
    public String getLastBackupDate();
    
}
