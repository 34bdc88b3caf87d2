/*
 * Backs up notes from the cloud notepad content provider through BaseDbBackup and tags each
 * converted row with type "ztenote". It returns null for backup columns, projection, selection and
 * key columns, so those choices rest on how the base class treats null. No table is created, and
 * incremental mode and batch insert are both switched off. The static isCancelled looks only at
 * the installed version of the cloud notepad package.
 */
package com.talletia.backup.format.database;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.List;

/**
 * CloudNotepadBackup class
 * 
 * @ClassName: CloudNotepadBackup
 */
public class CloudNotepadBackup extends BaseDbBackup {

    // 云便签的authority
    private static final String cloudAuthority = "talletia.com.cn.cloudnotepad.data";

    // 便签数据库文件路径
    private static final String cloudDbPath = "/data/data/talletia.com.cn.cloudnotepad/databases/notepad.db";

    // 云便签的URI
    public static final String cloudNotesUri = "content://talletia.com.cn.cloudnotepad.data/notes";

    /**
     * Name of the notes database file kept in the backup.
     */
    private static final String dbFileName = "ztenote.db";

    // 便签表名
    private static final String notesTable = "notes";

    /**
     * 构造方法
     * 
     * @param composer
     */
    public CloudNotepadBackup(Composer composer) {
        super(composer);
    }

    /**
     * 备份的数据库字段
     * 
     * @return
     */
    public String[] getBackupColumns() {
        return null;
    }

    /***
     * 数据库文件名
     * 
     * @return
     */
    public String getDbFileName() {
        return dbFileName;
    }

    /**
     * 备份的表名
     * 
     * @return
     */
    @Override
    public String getTableName() {
        return notesTable;
    }

    /**
     * 需要过滤数据库字段
     * 
     * @return
     */
    public String[] getProjection() {
        return null;
    }

    public static boolean isCancelled() {
        boolean canceled = false;
        int versionCode = 0;
        try {
            // Reads the versionCode of the installed package; if the package is not installed the
            // exception is printed and false is returned.
            versionCode = BackupApplication.getContext().getPackageManager().getPackageInfo("talletia.com.cn.cloudnotepad",
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return canceled;
        }

        // Only a versionCode above 7 gives true; for example 7 gives false and 8 gives true.
        if (versionCode > 7) {
            canceled = true;
        }
        return canceled;
    }

    /***
     * 备份到文件的URI
     *@return Uri
     */

    public Uri getContentUri() {
        return Uri.parse(cloudNotesUri);

    }

    /***
     * 过滤条件
     * 
     * @return
     */
    public String getSelection() {
        return null;
    }

    /**
     * 唯一性校验字段
     * 
     * @return
     */
    public List getKeyColumns() {
        return null;
    }

    /**
     * 创建数据库的表
     * 
     * @param helper
     */
    public void createTables(SqliteHelper helper) {
        // 不需要建表
    }

    @Override
    public ContentValues convertValues(ContentValues srcValues) {
        ContentValues destValues = new ContentValues();
        // A null source gives an empty ContentValues with no tag; otherwise every source value is
        // copied and "type" is set to "ztenote", replacing any type value already present.
        if (srcValues != null) {
            destValues.putAll(srcValues);
            destValues.put("type", "ztenote");
        }
        return destValues;
    }

    @Override
    public long getStartId() {
        File file = null;
        long size = 0;
        // The database file length is reported only when countRows() is above zero; a missing file
        // gives 0.
        if (countRows() > 0) {
            if (cloudDbPath != null) {
                file = new File(cloudDbPath);
                size = file.length();
            }
        }
        return size;

    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    /**
     * Both overrides return false, whatever the base class would choose.
     */
    @Override
    protected boolean isIncremental2() {
        return false;
    }

    @Override
    protected boolean useBatchInsert() {
        return false;
    }
}
