/*
 * Describes one backup file offered for restore: its file name, title, directory, size, a hash
 * string, and the list of apps it holds. The constructor reads the size and hash string from the
 * file at dirPath + fileName and then asks RestoreFilesDetailPresenter for the app list. Building
 * an entry therefore touches both the file system and the presenter. Selection, enabled state and
 * sort index are plain flags kept for the caller. deleteExternalMedia is separate: it removes
 * media store rows whose path starts with a given prefix.
 */
package com.talletia.backup.data;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.presenter.RestoreFilesDetailPresenter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class RestoreFileEntry
 */
public class RestoreFileEntry implements Serializable {

    private static final long INVALID_VALUE = -1;
    
    private boolean selected = false;
    
    private boolean enabled;

    /* 音乐URI */
    private static final String AUDIO_MEDIA_URI = "content://media/external/audio/media";

    /*
     * 返回应用程序列表
     */
    public List getRestoreApps2() {
        // Returns the field itself rather than a copy, so changes the caller makes to the list
        // show up in this entry.
        return restoreApps;
    }
    

    /**
     * Raw List filled by loadRestoreApps and replaced each time that method runs.
     */
    private List restoreApps;
    /* 文件名 */
    private String fileName;
    
    /* 显示标题 */
    private String title;

    /* 目录 */
    private String dirPath;

    /* 文件Hash */
    private String fileHash;

    /* 文件大小 */
    private long fileSize;
    
    private int sortIndex;

    /*
     * Constructor
     */
    public RestoreFileEntry(String fileName,String title, String dirPath, boolean enable) {
        this.fileName = fileName;
        this.title = title;
        this.dirPath = dirPath;
        enabled = enable;
        // The path is built by plain concatenation, so dirPath must already end with a separator;
        // "/backup/" + "a.zip" works, while "/backup" would give "/backupa.zip".
        fileHash = FileUtils.getFileModifiedTime(dirPath + fileName);
        this.fileSize = FileUtils.getDirSize(new File(dirPath + fileName));
        
        // Must come after fileName and dirPath are assigned, because loadRestoreApps reads both.
        this.loadRestoreApps();
    }

    
    public void setSortIndex(int index){
    	this.sortIndex = index;
    }
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    /**
     * 通知媒体数据库删除音频/文件
     * 
     * @param external_path
     * @param context
     */
    public void deleteExternalMedia(String external_path, Context context) {
        // A null prefix returns without touching the content resolver.
        if (null == external_path) {
            return;
        }
        try {
            Log.i("DeleteSettingExternalDBAudioAndFiles ", "del"
                    + external_path);
            // The trailing % turns LIKE into a prefix match, so "/sdcard/backup/" matches rows for
            // every file under that directory; any % or _ inside the path itself also acts as a
            // wildcard.
            String[] whereArgs = new String[] { external_path + "%" };
            String audioWhere = MediaStore.Audio.Media.DATA + "  LIKE ?";

            // The audio table is cleared first, then the files table, both with the same prefix
            // argument.
            int delete1 = context.getContentResolver().delete(
                    Uri.parse(AUDIO_MEDIA_URI), audioWhere, whereArgs);
            Log.i("DeleteSettingExternalDBAudioAndFiles ", "del audio num:"
                    + delete1);

            String fileWhere = MediaStore.Files.FileColumns.DATA + "  LIKE ?";
            int delete2 = context.getContentResolver().delete(
                    MediaStore.Files.getContentUri("external"), fileWhere,
                    whereArgs);
            Log.i("DeleteSettingExternalDBAudioAndFiles ", "del files num:"
                    + delete2);
        } catch (Exception e) {
            Log.i("DeleteSettingExternalDBAudioAndFiles", e.getMessage());
        }

    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }
    
    public void loadRestoreApps(){
        this.restoreApps = new ArrayList<>();
        // Replaces the list with the presenter's result, using the application context rather than
        // a caller-supplied one.
        this.restoreApps = new RestoreFilesDetailPresenter().getRestoreApps(BackupApplication.getContext(), this.fileName,this.dirPath);
    }

    /**
     * Changing fileName does not reload restoreApps, fileSize or fileHash; call loadRestoreApps
     * afterwards to keep the app list in step.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSelected(boolean select) {
        selected = select;
    }
    
    public int getSortIndex(){
    	return this.sortIndex;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileHash() {
        return fileHash;
    }

    /**
     * Like setFileName, this leaves the cached size, hash and app list as they were computed for
     * the old path.
     */
    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }
    
	public String getTitle() {
		return title;
	}

    public boolean isEnabled() {
        return enabled;
    }

    public String getDirPath() {
        return dirPath;
    }

    public boolean isSelected() {
        return selected;
    }
}
