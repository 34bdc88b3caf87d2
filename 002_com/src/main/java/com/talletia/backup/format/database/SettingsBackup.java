/*
 * Backs up and restores a fixed set of system settings by copying name/value pairs between the
 * settings content provider and a table in a settings.db file under the composer's path. The keys
 * sit in static SettingsGroup objects, one for dial shortcuts and one for display settings. Both
 * directions walk them group by group, checking composer.isCancel() before each group and each key
 * and calling composer.increaseComposed() once per finished group, so progress counts groups, not
 * keys. Backup creates the table first and deletes the backup path when it does not succeed;
 * restore reads the same file and inserts each stored pair back into the provider.
 */
package com.talletia.backup.format.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;
import android.os.Build;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.ArrayList;

/***
 * 系统设置的备份恢复
 */
public class SettingsBackup {

    // settings数据名称
    private static final String settingsDbName = "settings.db";

    // settings数据库文件路径
    public static final String settingsDbPath = "/data/data/com.android.providers.settings/databases/settings.db";

    // Settings表名
    private static final String systemTable = "system";

    // Settings表的name字段
    private static final String nameColumn = "name";

    // Settings表的Value字段
    private static final String valueColumn = "value";

    // URI;
    private static final String settingsUri = "content://settings/system";

    // 备份执行时使用的上下文
    private Context context;

    // 备份的临时文件路径
    private String tempPath = null;

    // 备份的Composer
    private Composer composer = null;

    // 设置项分组，以显示不同进度
    // 分组名称
    private static String dialGroupName = "dialSettings";

    // 该分组对应的key:拨号快捷键设置
    private static ArrayList speedNumbers = new ArrayList();
    static {
        // The nine speed-dial keys form one group, so its single progress step comes only after
        // all nine are copied.
        speedNumbers.add("speed_number1");
        speedNumbers.add("speed_number2");
        speedNumbers.add("speed_number3");
        speedNumbers.add("speed_number4");
        speedNumbers.add("speed_number5");
        speedNumbers.add("speed_number6");
        speedNumbers.add("speed_number7");
        speedNumbers.add("speed_number8");
        speedNumbers.add("speed_number9");
    }

    private static String displayGroupName = "Display";

    private static ArrayList displayKeys = new ArrayList();
    static {
        // Six display keys make the second group, copied in the order listed here.
        displayKeys.add("screen_brightness");// 亮度
        displayKeys.add("screen_brightness_mode");// 自动亮度
        displayKeys.add("accelerometer_rotation");// 自动旋转
        displayKeys.add("window_animation_scale");// 窗口动画缩放
        displayKeys.add("transition_animation_scale");// 过渡动画缩放
        displayKeys.add("screen_off_timeout");// 屏幕超时时间
    }

    private static ArrayList settingGroups = new ArrayList();
    static {
        // The order of settingGroups fixes the order of copying and of progress steps: the dial
        // group first, then the display group.
        settingGroups
                .add(new SettingsGroup(dialGroupName, settingsUri, speedNumbers));
        settingGroups
                .add(new SettingsGroup(displayGroupName, settingsUri, displayKeys));
    }

    /***
     * 构造
     * 
     * @param composer对象
     */
    public SettingsBackup(Composer composer) {
        this.composer = composer;
        // The context is taken once from the composer and used for every provider call.
        context = this.composer.getContext();
    }

    /***
     * 备份一对name,value值到settings.db文件
     * 
     * @param helper数据库操作HELPER对象
     * @param name 要备份的设置项名
     * @param uriStr uri路径
     * @return 返回操作状态
     */
    private int copySettingToDb(SqliteHelper helper, String name, String uriStr) {
        Cursor cursor = null;
        ContentValues cv = new ContentValues();

        Uri uri = Uri.parse(uriStr);

        // The name is placed inside single quotes in the selection, and only the first matching
        // row is copied. A key the provider lacks yields no rows and still returns success, so a
        // missing setting is skipped, not counted as a failure.
        cursor = context.getContentResolver().query(uri, null, nameColumn + " = '" + name + "'",
                null, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cv.clear();

                cv.put(nameColumn, cursor.getString(cursor.getColumnIndex(nameColumn)));
                cv.put(valueColumn, cursor.getString(cursor.getColumnIndex(valueColumn)));

                long rc = helper.getDatabase().insert(systemTable, null, cv);

                // insert returns -1 on failure, the only case this method reports as
                // OKB_TASK_FAIL.
                if (rc == -1) {
                    return CommDefine.OKB_TASK_FAIL;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return CommDefine.OKB_TASK_SUCCESS;
    }

    /***
     * 创建数据库表
     * 
     * @param helper数据库操作HELPER对象
     * @return 返回操作状态
     */
    private boolean createSettingsTable(SqliteHelper helper) {
        ArrayList colDef = null;
        boolean ret = true;

        try {
            colDef = new ArrayList();

            // Both columns are TEXT, each built with 0 as the third ColumnDef argument.
            colDef.add(new ColumnDef(nameColumn, "TEXT", 0));
            colDef.add(new ColumnDef(valueColumn, "TEXT", 0));

            // createTable logs and swallows SQL errors itself, so this catch sees only exceptions
            // raised outside that execSQL call.
            helper.createTable(helper.getDatabase(), systemTable, colDef);
        } catch (Exception e) {
            Logger.e("CreateSettingTable failed " + e.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * 备份所有列出的设置项
     * 
     * @param helper数据库操作HELPER对象
     * @return 返回操作状态
     */
    private int backupAllSettings(SqliteHelper helper) {
        ArrayList keys = null;
        int groupCount;

        try {
            groupCount = settingGroups.size();

            for (int i = 0; i < groupCount; i++) {
                // Cancel is checked before each group and again before each key, so a cancel takes
                // effect within one key copy.
                if (composer.isCancel()) {
                    return CommDefine.OKB_TASK_CANCEL;
                }

                SettingsGroup group = (SettingsGroup)settingGroups.get(i);
                keys = group.keys;
                int keyCount = keys.size();

                for (int j = 0; j < keyCount; j++) {
                    if (composer.isCancel()) {
                        return CommDefine.OKB_TASK_CANCEL;
                    }
                    int ret = copySettingToDb(helper, (String)keys.get(j), group.uri);
                    // A failure on any key stops the whole backup with OKB_TASK_FAIL before that
                    // group's progress step; any exception does the same.
                    if (CommDefine.OKB_TASK_SUCCESS != ret) {
                        return CommDefine.OKB_TASK_FAIL;
                    }
                }
                composer.increaseComposed();
            }
        } catch (Exception e) {
            return CommDefine.OKB_TASK_FAIL;
        }
        return CommDefine.OKB_TASK_SUCCESS;
    }

    /***
     * Settings设置项恢复
     * 
     * @param helper数据库操作(备份)HELPER对象
     * @param name 要恢复的设置项名
     * @param uriStr uri字符串
     * @return 返回操作状态
     */
    private int restoreSettingValue(SqliteHelper helper, String name,
            String uriStr) {
        ContentValues cv = new ContentValues();
        Cursor cursor = null;

        try {
            // Reads the stored pair for one key from the backup table; only the first matching row
            // is written back.
            cursor = helper.getDatabase().query(systemTable, null, nameColumn + " = '" + name
                    + "'", null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    cv.clear();

                    int namePos = cursor.getColumnIndex(nameColumn);
                    String name_str = cursor.getString(namePos);
                    int valuePos = cursor.getColumnIndex(valueColumn);
                    String value_str = cursor.getString(valuePos);

                    cv.put(nameColumn, name_str);
                    cv.put(valueColumn, value_str);
                    // Each pair goes to its group's provider URI. Errors here are only logged, so
                    // this method returns OKB_TASK_SUCCESS in every case, and a key missing from
                    // the backup is skipped.
                    context.getContentResolver().insert(Uri.parse(uriStr), cv);

                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.e("insertValueForRestore " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return CommDefine.OKB_TASK_SUCCESS;
    }

    /***
     * 恢复所有设置项
     * 
     * @param helper数据库操作(备份)HELPER对象
     * @return 返回操作状态
     */
    private int restoreAllSettings(SqliteHelper helper) {
        ArrayList keys = null;
        int groupCount;

        try {
            groupCount = settingGroups.size();

            for (int i = 0; i < groupCount; i++) {
                if (composer.isCancel()) {
                    return CommDefine.OKB_TASK_CANCEL;
                }

                SettingsGroup group = (SettingsGroup)settingGroups.get(i);
                keys = group.keys;
                int keyCount = keys.size();

                for (int j = 0; j < keyCount; j++) {
                    if (composer.isCancel()) {
                        return CommDefine.OKB_TASK_CANCEL;
                    }

                    // Keys are restored in the same group and key order used at backup time.
                    int ret = restoreSettingValue(helper, (String)keys.get(j), group.uri);
                    if (ret != CommDefine.OKB_TASK_SUCCESS) {
                        return ret;
                    }
                }
                composer.increaseComposed();
            }

        } catch (Exception e) {
            return CommDefine.OKB_TASK_FAIL;
        }

        return CommDefine.OKB_TASK_SUCCESS;
    }

    /***
     * 删除临时文件
     */
    private void deleteTempFile() {
        // tempPath is the whole composer path, not only settings.db, and it stays null until
        // startSettingsBackup sets it; the path goes to FileHelper.deleteDirectoryByPath only when
        // it exists.
        File file = new File(tempPath);
        if (file.exists()) {
            FileHelper.deleteDirectoryByPath(tempPath);
        }
    }

    /***
     * 设置项备份入口
     * 
     * @return 返回操作状态
     */
    public int startSettingsBackup() {
        // 返回值
        int ret = CommDefine.OKB_TASK_FAIL;

        // 保存备份路径
        tempPath = composer.getPath();

        // 用来接收数据库操作句柄
        SqliteHelper helper = null;
        try {
            // The file name is appended to composer.getPath() with no separator, so that path must
            // end in one; example: "/sdcard/backup/" gives "/sdcard/backup/settings.db".
            helper = new SqliteHelper(composer.getPath() + settingsDbName, null);
            // The database user version is set from getDbVersion before the table is made.
            helper.getDatabase().setVersion(getDbVersion());

            if (!createSettingsTable(helper)) {
                // 关闭数据库句柄
                helper.getDatabase().close();
                // 备份失败删除临时备份文件
                deleteTempFile();
                return ret;
            }
            // ret stays OKB_TASK_FAIL if an exception is thrown before this assignment.
            ret = backupAllSettings(helper);
        } catch (Exception e) {
            Logger.e("startSettingsBackup:" + e.getMessage());
        } finally {
            if (helper != null && helper.getDatabase() != null) {
                helper.getDatabase().close();
            }
        }

        // Any result other than success, including cancel, deletes the backup path after the
        // database is closed in finally.
        if (ret != CommDefine.OKB_TASK_SUCCESS) {
            deleteTempFile();
        }
        return ret;
    }

    public int getDbVersion() {
        // SDK levels "14" and "15" give 1 and all others 0, the same rule as
        // BrowserBookmarkBackup2.getDbVersion.
        if (Build.VERSION.SDK.equals("15") || Build.VERSION.SDK.equals("14")) {
            return 1;
        }
        return 0;
    }

    /***
     * 启动Settings设置项恢复
     * 
     * @return 操作状态
     */
    public int startSettingsRestore() {
        SqliteHelper helper = null;
        int ret = CommDefine.OKB_TASK_FAIL;

        try {
            // A SQLiteCantOpenDatabaseException while opening maps to OKB_TASK_NODATA; any other
            // exception leaves OKB_TASK_FAIL.
            helper = new SqliteHelper(composer.getPath() + settingsDbName, null);
            ret = restoreAllSettings(helper);
        } catch (SQLiteCantOpenDatabaseException e) {
            // 无法打开备份数据库
            ret = CommDefine.OKB_TASK_NODATA;
        } catch (Exception e) {
            Logger.e("startSettingsRestore:" + e.getMessage());
        } finally {
            if (helper != null && helper.getDatabase() != null) {
                helper.getDatabase().close();
            }
        }

        return ret;
    }

    /***
     * 获得settings.db文件大小
     * 
     * @return 文件大小
     */
    public long getSettingsDbSize() {
        // Measures the live system settings database file; File.length() gives 0 when the file is
        // missing.
        File file = new File(settingsDbPath);

        return file.length();
    }

    /***
     * 获得备份分组数量
     * 
     * @return 分组数量
     */
    public int getGroupCount() {
        // Counts groups, the unit in which backup and restore report progress.
        return settingGroups.size();
    }
}
