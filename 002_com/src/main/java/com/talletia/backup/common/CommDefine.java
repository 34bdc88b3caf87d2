/*
 * Holds the shared constants of the backup module: file suffixes, preference names and keys,
 * single-character socket command flags, numeric codes for backup and restore processes and task
 * results, the settings item enum, and storage paths. A static initializer sets two flags from the
 * platform API level when the class loads. Some values are derived from others, such as suffix
 * lengths and the decompress path built from the external storage root. Besides the two flags,
 * TAB_PHOTO_TO_LETTER_PARAM is the other non-final field, so it can change at runtime.
 */
package com.talletia.backup.common;

import android.os.Environment;

public class CommDefine {
    public static final String ALLCOMPRESSEX = ".zip.crypt";// 不要修改别的地方都用这个值
    /**
     * Computed from ALLCOMPRESSEX when the class loads, so for ".zip.crypt" it is 10; a name of
     * length n ending in that suffix has its base in the first n - 10 characters.
     */
    public static final int ALLEXTENSLENGTH = ALLCOMPRESSEX.length();
    public static final String NOCOMPATIBLE_ZIP_NAME = ".bad";

    /**
     * 触摸版本比较
     */
    public static boolean T40 = false;
    /**
     * 触摸版本比较
     */
    public static boolean T41 = false;
    static {
        // Build.VERSION.SDK is compared as a string, not a number: levels 16 to 18 set T41, 14 and
        // 15 set T40, and any other level leaves both false. The branches exclude each other, so
        // the two flags are never true together.
        if (android.os.Build.VERSION.SDK.equals("16") || android.os.Build.VERSION.SDK.equals("17")
                || android.os.Build.VERSION.SDK.equals("18")) {
            T41 = true;
        } else if (android.os.Build.VERSION.SDK.equals("15") || android.os.Build.VERSION.SDK.equals("14")) {
            T40 = true;
        } else {
            // T41 is not touched in this branch and keeps its initial false, so both flags read
            // false below level 14 and above level 18.
            T40 = false;
        }
    }
    /**
     * Preference file name and the key within it under which a backup time is stored.
     */
    public static final String BACKUP_APK_PREF_NAME = "BACKUPAPP";
    public static final String BACKUP_APK_PREF_TIME_KEY = "BACKUPTIME";

    /**
     * Drawable-to-bitmap sizes for three density tiers; 80 and 120 are 4/3 and 2 times the base
     * size of 60.
     */
    public final static int DRAWABLE_TOBITMAP_SIZE = 60;
    public final static int DRAWABLE_TOBITMAP_SIZE_XHDPI = 80;
    public final static int DRAWABLE_TOBITMAP_SIZE_XXHDPI = 120;
    /**
     * The Constant COMMON_BACKUP : 一键备份标识
     */
    public static final int COMMON_BACKUP = 0;
    /**
     * The Constant AUTO_BACKUP : 自动备份标识
     */
    public static final int AUTO_BACKUP = 1;

    /**
     * Per-item codes start at 101, which keeps them apart from the mode values COMMON_BACKUP (0)
     * and AUTO_BACKUP (1).
     */
    public static final int COMMON_BACKUP_CONTACTS = 101;
    public static final int COMMON_BACKUP_MESSAGES = 102;
    public static final int COMMON_BACKUP_ZTEBROWSER = 103;

    public static final int TCARD_INOUT = 7;
    public static final int FRIENDS_BACKUP = 2;
    /**
     * Flags run "0" to "9" and then "a" for the eleventh command, so every command is a single
     * character.
     */
    public static final String SOCKET_FLAG_INSTALL = "0";
    public static final String SOCKET_FLAG_BALETAR = "1";
    public static final String SOCKET_FLAG_RELEASETAR = "2";
    public static final String SOCKET_FLAG_GETSIZE = "3";
    public static final String SOCKET_FLAG_BALETARWITHOUTLIB = "4";
    public static final String SOCKET_FLAG_COPY = "5";
    public static final String SOCKET_FLAG_RMDIR = "6";
    public static final String SOCKET_FLAG_CHUID = "7";
    public static final String SOCKET_FLAG_MOD = "8";
    public static final String SOCKET_FLAG_STOP = "9";
    public static final String SOCKET_FLAG_RELEASEFILEINTAR = "a";

    public static final String SIM_INDEX = "sim_index";
    public static final String SIM_ID = "sim_id";
    public static final String SUB_ID = "sub_id";

    // 配置项
    public static final String PREFSTR = "PREFSTR";
    public static final String PREFCOUNT = "PREFCOUNT";
    // 到点提醒是否打开
    public static final String PERIOD_TIP_OPEN = "periodtip";
    // 到点提醒开始时间
    public static final String START_ALARM_TIME = "startalarmtime";

    // 免打扰默认时间
    public static final String ALARM_EXIST = "alarmexist";
    public static final String NOTIFICATION_EXIST = "notificationexist";
    public static final String IS_USE_APP = "isuseapp";

    public static final String NEW_VERTION_CODE = "newversioncode";
    public static final String AUTO_CHECK_VERTION = "autocheckver";
    /**
     * 512 * 1024 = 524,288, which is 512 KiB when counted in bytes.
     */
    public static final int ADD_TEMP_SIZE = 512 * 1024;

    // 数据类型
    public static final int LOCAL_BACKUP_DATA_ID = 0;
    /**
     * Data type ids run consecutively from 0 to 9 with no gaps.
     */
    public static final int LOCAL_BACKUP_APPS_ID = 1;
    public static final int LOCAL_BACKUP_CONTACT_ID = 2;
    public static final int LOCAL_BACKUP_ONE_KEY_ID = 3;
    public static final int LOCAL_RESTORE_DATA_ID = 4;
    public static final int LOCAL_RESTORE_APPS_ID = 5;
    public static final int CLOUD_BACKUP_DATA_ID = 6;
    public static final int CLOUD_BACKUP_ONE_KEY_ID = 7;
    public static final int CLOUD_RESTORE_DATA_ID = 8;
    public static final int HISTORY_DATA_ID = 9;

    // app backup type
    public static final int APP_BACKUPED = 0;
    /**
     * Three backup states for an app: 0 backed up, 1 not backed up, 2 updated.
     */
    public static final int APP_UNBACKUP = 1;
    public static final int APP_UPDATED = 2;

    // process time
    public static final int NOTIFICATION_INFO_TIMES = 5000;

    // update and OKBackup codes
    public static final int PROCESS_DATA_BACKUP = 0x01;
    public static final int PROCESS_DATA_RESTORE = 0x02;
    /**
     * RETURN_PROCESS equals PROCESS_BACKUP_UPDATE (7), so the two cannot both be case labels in
     * one switch.
     */
    public static final int RETURN_PROCESS = 0x07;

    public static final int LOCAL_ONE_KEY_BACKUP = 0x01;
    public static final int CLOUD_ONE_KEY_BACKUP = 0x02;
    /**
     * Task result codes run consecutively from 8193 to 8199, which is 0x2001 to 0x2007; 8193 marks
     * success and the others mark distinct outcomes.
     */
    public static final int OKB_TASK_SUCCESS = 8193;
    public static final int OKB_TASK_FAIL = 8194;
    public static final int OKB_TASK_CANCEL = 8195;
    public static final int OKB_TASK_DBFULL = 8196;
    public static final int OKB_TASK_NODATA = 8197;
    public static final int OKB_TASK_EXIST = 8198;
    public static final int OKB_TASK_APPFULL = 8199;

    // 数据备份/恢复
    public static final int PROCESS_BACKUP_DATA_LOCAL = 0;
    public static final int PROCESS_RESTORE_DATA_LOCAL = 2;
    // 应用备份/恢复
    public static final int PROCESS_BACKUP_APPS_LOCAL = 1;
    public static final int PROCESS_RESTORE_APPS_LOCAL = 3;
    // 数据备份恢复 应用备份恢复
    public static final int PROCESS_BACKUP_APP = 1;
    /**
     * Values 1 and 2 here equal PROCESS_BACKUP_APPS_LOCAL and PROCESS_RESTORE_DATA_LOCAL, so one
     * switch cannot use constants from both groups as case labels, since Java rejects duplicate
     * case values.
     */
    public static final int PROCESS_RESTORE_APP = 2;
    // 备份/恢复至云
    public static final int PROCESS_BACKUP_DATA_CLOUD = 4;
    public static final int PROCESS_RESTORE_DATA_CLOUD = 5;
    // 一键备份
    public static final int PROCESS_BACKUP_ONE_KEY = 6;
    // 验证更新
    public static final int PROCESS_BACKUP_UPDATE = 7;
    // 验证恢复
    public static final int PROCESS_RESTORE_UPDATE = 8;

    /**
     * The ITEM_SIZE : 临时文件用 item size
     */
    public static final int ITEM_SIZE = 2048;
    /**
     * The MMS_SIZE : 临时文件用 Mms Size
     */
    public static final int MMS_SIZE = 300 * 1024;

    public static final String BACKUP_FILE_ZIP = ".zip";
    /**
     * Holds the same string as ALLCOMPRESSEX, so either can be used for the encrypted archive
     * suffix.
     */
    public static final String BACKUP_FILE_CRYPT = ".zip.crypt";
    public static final String BACKUP_FILE_CRYPT_CONTACT = ".contact";
    /**
     * 存储位置--外部存储（sdcard）
     */
    public static final int POSITION_SDCARD = 0;
    /**
     * 存储位置--内部存储（手机）
     */
    public static final int POSITION_PHONE = 1;

    /**
     * Cloud positions reuse the values 0 and 1, like POSITION_SDCARD and POSITION_PHONE, but with
     * their own meanings.
     */
    public static final int CLOUD_POSITION_DATA = 0;
    public static final int CLOUD_POSITION_TCARD = 1;

    // 指定备份的数据类型
    public static final int NO_FILE_BACKUP = -1;
    public static final int WALLPAPER = 0x04;
    /**
     * Two restore install modes, 0 and 1.
     */
    public static final int APP_RESTORE_INSTALL = 0;
    public static final int APP_RESTORE_PMINSTALL = 1;

    /**
     * 随机密码标志头
     */
    static final String KEY_ENDS = "ztebackuptocard";
    /**
     * Package-private, like KEY_ENDS, so only classes in com.talletia.backup.common can read them.
     */
    static final int KEY_LEN = 16;

    /**
     * 设置项类型
     */
    public enum SettingsType {
        /**
         * 自动备份
         */
        AUTO_BACKUP,

        /**
         * 云用户管理
         */
        CLOUD_USER_MGR,

        /**
         * 精简联系人选择备份
         */
        SELECT_CONTACTS_BACKUP,

        /**
         * 检测新版本
         */
        CHECK_UPDATE,

        /**
         * 历史记录
         */
        HISTORY,

        /**
         * 帮助信息
         */
        HELP,

        /**
         * 分享
         */
        SHARE,

        /**
         * 精简标题不做显示
         */
        TITLE,

        /**
         * Constants are numbered in declaration order, so inserting one here shifts the ordinal()
         * of every later constant.
         */
        BACKUP_SIM_CONTACTS,
        /**
         * 建议
         */
        FEEDBACK,
        // 到点提醒开放中
        PERIOD_BACKUP_TIP,

        CLEAR_STORAGE,

        CLEAR_STORAGE_LOCAL,
        CLEAR_STORAGE_CLOUD,
        // 私密空间备份
        BACKUP_PRIVACY,
        // 私密空间恢复
        RESTORE_PRIVACY,
        // 私密空间删除
        DELETE_PRIVACY,
        // 照片空间转移
        IMAGE_MOVE,
        // 同享空间备份恢复
        APPS_SHARED,

        // 版本信息页面应用信息
        VERSION,

        // 选择分组备份
        SELECT_GROUPS_BACKUP,
        // 云端一键备份
        CLOUD_ONE_KEY_BACKUP,
        // 本地一键备份
        LOCAL_ONE_KEY_BACKPU,

        /**
         * Last of the 24 constants, with ordinal 23.
         */
        NONE// 默认
    }

    public static final String TIP_COUNT = "tipcount";
    public static final String CONTACTS_BACKUP_FILE = "contactBackup";

    /**
     * Count and changelog keys come in pairs, one pair for each of seven data kinds: SMS inbox and
     * outbox, MMS inbox and outbox, call log, contacts and notes.
     */
    public static final String SMS_INBOX_COUNT = "sms_inbox_count";
    public static final String SMS_INBOX_ID_THREADID = "sms_inbox_changelog";
    public static final String SMS_SEND_COUNT = "sms_outbox_count";
    public static final String SMS_SEND_ID_THREADID = "sms_outbox_changelog";
    public static final String MMS_INBOX_COUNT = "mms_inbox_count";
    public static final String MMS_INBOX_ID_THREADID = "mms_inbox_id_changelog";
    public static final String MMS_SEND_COUNT = "mms_outbox_count";
    public static final String MMS_SEND_ID_THREADID = "mms_outbox_id_changelog";
    public static final String CALLLOG_COUNT = "calllog_count";
    public static final String CALLLOG_ID_MD5 = "calllog_id_changelog";
    public static final String CONTACT_COUNT = "contact_count";
    public static final String CONTACT_MD5 = "contact_changelog";
    public static final String NOTE_COUNT = "note_count";
    public static final String NOTE_MD5 = "note_changelog";
    public static final String IMPORT_DATA = "importedData";

    /**
     * Layout codes for two-line entries with a picture, numbered 1 to 6.
     */
    public static final int TWO_LINE_CONTAINS_PIC_BACKUP_DATA = 1;
    public static final int TWO_LINE_CONTAINS_PIC_BACKUP_APP = 2;
    public static final int TWO_LINE_CONTAINS_PIC_RESTORE_DATA = 3;
    public static final int TWO_LINE_CONTAINS_PIC_RESTORE_APP = 4;
    public static final int TWO_LINE_CONTAINS_PIC_MEDIA = 5;
    public static final int TWO_LINE_CONTAINS_PIC_SHARED_APP = 6;

    public static final String TDPATH = ".backup";
    /**
     * Evaluates to "/.backup", the folder name with a leading slash.
     */
    public static final String TDPATHDATA = "/" + TDPATH;
    public static final String TDCONTACTDB = "contacts2.db";
    public static final String TDCONTACTVCF = "contact.vcf";
    /**
     * The index pair spans 15 - 8 = 7 characters, the same as the length of TDPATH.
     */
    public static final int TDPATHSTARTINDEX = 8;
    public static final int TDPATHENDINDEX = 15;

    /**
     * Carriage return followed by line feed.
     */
    public static final String STR_ENTER = "\r\n";

    public static final int ALL_BACKUP = 3;
    // check data to backup
    public static final int NUMBER_MATCH_LEN = 11;

    // compressed file zip
    public static final String COMPRESSEX = "crypt";
    /**
     * Evaluates to 5, the length of "crypt".
     */
    public static final int LENTHOFCOMEX = COMPRESSEX.length();
    public static final String DECOMPRESSPATH = "hippopotomonstrosesquippedaliophobia";
    /**
     * Derived from the folder name (36 characters), so the length tracks the name if it changes.
     */
    public static final int LENGTHOFDECOMPATH = DECOMPRESSPATH.length();
    /** The decompress folder under the data backups ("/backup/Data/") of the storage root. */
    public static final String COMPLETADECOMPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/backup/Data/" + DECOMPRESSPATH;

    /**
     * Results of a password check: 0 means valid, and 1 to 3 name the reasons it fails.
     */
    public static final int RET_PASSWORD_VALID = 0;
    public static final int RET_PASSWORD_EMPTY = 1;
    public static final int RET_PASSWORD_INVALID = 2;
    public static final int RET_PASSWORD_LENGTH_ERROR = 3;

    /**
     * Not final, so any class may reassign it at runtime, and every later read sees the new value.
     */
    public static int TAB_PHOTO_TO_LETTER_PARAM = 90;

}
