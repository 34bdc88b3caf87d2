/*
 * Constants for the cloud backup module: method ids, operation and process types, network states,
 * URL slots, and the status codes that CBBackupStack returns and reports. The process status codes
 * are negative, with success itself at -1 rather than 0, so they cannot be confused with the
 * non-negative length that startRestore returns on success. getCBDbType maps each handled DataType
 * to a private numeric database type.
 */
package com.talletia.backup.cloudbackup;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.composer.ComposerFactory;

public final class CBCommonDefInterface {
    // 任务状态
    // 操作成功
    public static final int OKB_TASK_SUCCESS = 0x2001;
    // 操作失败
    public static final int OKB_TASK_FAIL = 0x2002;
    // 软件版本号
    public static final String SW_VERSION = "1.0";
    // 方法名参数 备份url
    public static final int CB_METHOD_BACKUP_URL = 1;
    // 方法名参数 恢复url
    public static final int CB_METHOD_RESTORE_URL = 2;
    // 方法名参数 获取恢复列表
    public static final int CB_METHOD_GETRESTORELIST = 3;
    // 方法名参数 获取备份存储信息
    public static final int CB_METHOD_GETLASTBACKUPINFO = 4;
    // 方法名参数 获取历史数据列表
    public static final int CB_METHOD_GET_HISTORY_DATA_LIST = 5;
    // 方法名参数 删除历史数据列表
    public static final int CB_METHOD_DEL_HISTORY_DATA = 7;
    // 方法名参数 恢复历史数据
    public static final int CB_METHOD_RESTORE_HISTORY_DATA = 6;
    // 系统进程状态参数-成功
    public static final long CB_STATUS_OK = -1;
    // 系统进程状态参数-错误
    public static final long CB_STATUS_ERR = -2;
    // 系统进程状态参数-网络错误
    public static final long CB_STATUS_NET_ERR = -3;
    // 系统进程状态参数-取消备份
    public static final long CB_STATUS_CANCEL = -4;
    // 系统进程状态参数-数据库错误
    public static final long CB_STATUS_DBERR = -5;
    // 系统进程状态参数-未登陆
    public static final long CB_STATUS_NONE_USER = -6;
    // 系统进程状态参数-没有权限
    public static final long CB_STATUS_UNAUTHORIZED = -7;
    // 系统进程状态参数-多次登录导致错误
    public static final long CB_STATUS_USERCONFLICT = -8;
    // 系统进程状态参数-参数错误
    public static final long CB_STATUS_PARMS_ERR = -9;
    // 系统进程状态参数-没有备份恢复数据
    public static final long CB_STATUS_NO_USER_DATA = -10;
    // 系统进程状态参数-服务器忙
    public static final long CB_STATUS_SERVER_IS_BUSY = -11;
    // 登录成功
    public static final int CB_STATUS_LOGIN_OK = -12;
    // 登录失败
    public static final int CB_STATUS_LOGIN_FAILED = 13;
    // 网络状态信息参数 wifi网络
    public static final int CB_NET_WIFI_ACTIVE = -1;
    // 网络状态信息参数 没有网络
    public static final int CB_NET_NOT_ACTIVE = 0;
    // 网络状态信息参数 2.3g网络
    public static final int CB_NET_23G_ACTIVE = 1;
    // 网络类型
    public static final String NET_TYPE = "NetType";
    // 操作类型
    public static final String OPT_TYPE = "OptType";
    // 备份操作类型
    public static final int OPT_TYPE_BACKUP = 1;
    // 恢复操作类型
    public static final int OPT_TYPE_RESTORE = 2;
    // 获取历史数据列表操作类型
    public static final int OPT_TYPE_HISTORY_DATA = 3;
    // 进程：数据备份
    public static final int PROCESS_DATA_BACKUP = 1; // 数据备份
    // 进程：恢复备份
    public static final int PROCESS_DATA_RESTORE = 2; // 恢复备份
    // 进程：应用备份
    public static final int PROCESS_BACKUP_APP = 1; // 应用备份
    // 进程：应用恢复
    public static final int PROCESS_RESTORE_APP = 2; // 应用恢复
    // 返回值
    public static final String RESULT = "result";
    // 设置url
    public static final String SET_URL = "seturl";
    public static final String CONFIG_DEFAULT_URL_NAME = "Default Url ";
    public static final int URL_DEFAULT = 0;
    public static final int URL_1 = 1;
    public static final int URL_2 = 2;
    public static final int URL_3 = 3;
    /**
     * These type numbers must match the CloudConstants.DATA_TYPE_CODE_* values used in CBBackupStack.getRestoreList.
     */
    private static final int DBTYPE_CONTACT = 1;
    /**
     * The DBTYPE_* values run from 1 to 12 with no gaps. They are private, so callers obtain them
     * only through getCBDbType.
     */
    private static final int DBTYPE_SMS = 2;
    private static final int DBTYPE_MMS = 3;
    private static final int DBTYPE_CALENDER = 4;
    private static final int DBTYPE_CALLHISTORY = 5;
    private static final int DBTYPE_BROWSER = 6;
    private static final int DBTYPE_SETTINGS = 7;
    private static final int DBTYPE_ALARM = 8;
    private static final int DBTYPE_NOTES = 9;
    private static final int DBTYPE_FAVORITES = 10;
    private static final int DBTYPE_BLOCK = 11;
    private static final int DBTYPE_ZTEBROWSER = 12;

    /**
     * DataType转换为CBDbType类型.<br>
     * @param type DataType
     * @return CBDbType
     */
    public static int getCBDbType(DataType type) {
        // 0 is the value for a type with no case below; no DBTYPE constant uses 0, so a 0 result
        // means no mapping. Example: CALENDAR gives 4 and BLOCK gives 11.
        int dbType = 0;
        switch (type) {
            case PHONEBOOK:
                dbType = DBTYPE_CONTACT;
                break;
            case SMS:
                dbType = DBTYPE_SMS;
                break;
            case MMS:
                dbType = DBTYPE_MMS;
                break;
            case CALENDAR:
                dbType = DBTYPE_CALENDER;
                break;
            case CALLHISTORY:
                dbType = DBTYPE_CALLHISTORY;
                break;
            case BROWSER:
                dbType = DBTYPE_BROWSER;
                break;
            case SETTINGS:
                dbType = DBTYPE_SETTINGS;
                break;
            case ALARM:
                dbType = DBTYPE_ALARM;
                break;
            case NOTES:
                dbType = DBTYPE_NOTES;
                break;
            case FAVORITES:
                dbType = DBTYPE_FAVORITES;
                break;
            case BLOCK:
                dbType = DBTYPE_BLOCK;
                break;
            case ZTEBROWSER:
                dbType = DBTYPE_ZTEBROWSER;
                break;
            // Any DataType not listed above leaves dbType at 0.
            default:
                break;
        }
        return dbType;
    }
}
