/*
 * Serializable record of one backup folder: its name, remark, password flag and parent path. The
 * date and type queries join mPath and mFileName with no separator to find the folder, so mPath is
 * expected to end with one. dirInfo is transient and comes back null after deserializing, so it
 * has to be set again. deleteFileByPath is separate from these fields and removes MediaStore rows
 * under a given path.
 */
package com.talletia.backup.data;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BackupFileInfo implements Serializable {
    private static final long serialVersionUID = -1L;
    private String mFileName;
    private String mRemark;
    private boolean isSetPass;
    private String mPath;
    
    private static final String CONTENT_MEDIA_EXTERNAL_AUDIO_MEDIA = "content://media/external/audio/media";

    private boolean bDeletedFlag = false;
    private transient List dirInfo; // of RestoreDataItemInfo

    /**
     * Backup Info
     */
    public BackupFileInfo(String name, String remark, String path, boolean setPassCheck) {
        mFileName = name;
        mRemark = remark;
        isSetPass = setPassCheck;
        mPath = path;
    }

    /** The data types that this backup holds; null when none of them can be restored. */
    public List getDirInfo() {
        return dirInfo;
    }

    public void setDirInfo(List dirInfo) {
        this.dirInfo = dirInfo;
    }

    /** When the backup was last written, as "yyyyMMdd HH:mm:ss". */
    public String getLastModifyDate() {
        // Uses the default locale and time zone. If the folder is missing, File.lastModified
        // returns 0 and that instant is formatted instead of failing.
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(new File(mPath + mFileName).lastModified()));
    }

    /** 1 for a backup that the auto backup made (it leaves its flag file AutoBackup.tmp in the folder), else 0. */
    public int getBackupType() {
        return new File(mPath + mFileName + "/AutoBackup.tmp").exists() ? 1 : 0;
    }

    public void setFileName(String name) {
        mFileName = name;
    }

    public void setFileRemark(String remark) {
        mRemark = remark;
    }

    public void setPassCheck(boolean setPassCheck) {
        isSetPass = setPassCheck;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileRemark() {
        return mRemark;
    }
    
    public boolean isSetPassword(){
        return isSetPass;
    }
    
    public String getFilePath(){
        return mPath;
    }
    
    public void setFilePath(String path){
        mPath = path;
    }

    public boolean isBDeletedFlag() {
        return bDeletedFlag;
    }

    public void setBDeletedFlag(boolean deletedFlag) {
        this.bDeletedFlag = deletedFlag;
    }

    public void deleteFileByPath(String path, Context context) {

        // A null path returns before any query, so nothing is deleted.
        if (null == path) {
            return;
        }
        try {
            Log.i("DeleteSettingExternalDBAudioAndFiles ", "del" + path);
            // path + "%" matches every row whose _data starts with path, so "/sdcard/Backup/a"
            // also catches "/sdcard/Backup/ab". Any _ or % inside path acts as a LIKE wildcard
            // too.
            String condition = "_data  LIKE ?";
            String[] conditionArgs = new String[] { path + "%" };
            int nCount = context.getContentResolver().delete(Uri.parse(CONTENT_MEDIA_EXTERNAL_AUDIO_MEDIA), condition, conditionArgs);
            Log.i("DeleteSettingExternalDBAudioAndFiles ", "del audio num:" + nCount);

            // The same condition runs against the audio table first and then against the general
            // files table, and each count is logged on its own.
            nCount = context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), condition, conditionArgs);
            Log.i("DeleteSettingExternalDBAudioAndFiles ", "del files num:" + nCount);
        }
        catch (Exception e) {
            Log.i("DeleteSettingExternalDBAudioAndFiles", e.getMessage());
        }
    }

}
