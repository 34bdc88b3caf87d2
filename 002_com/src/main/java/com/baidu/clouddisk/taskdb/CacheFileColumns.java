/*
 * Constant names for the cachefilelist table and its columns, alongside the _id and _count names
 * inherited from BaseColumns.
 */
package com.baidu.clouddisk.taskdb;

import android.provider.BaseColumns;

public final class CacheFileColumns implements BaseColumns {
    public static final String ACCOUNT_ID = "account_id";
    public static final String BLOCKLIST = "blocklist";
    public static final String CLIENT_CTIME = "client_ctime";
    public static final String CLIENT_MTIME = "client_mtime";
    public static final String DELETED = "deleted";
    public static final String EMPTY = "empty";
    public static final String FID = "fid";
    public static final String FILE_CATEGORY = "file_category";
    public static final String FILE_MD5 = "file_md5";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_PROPERTY = "file_property";
    public static final String FILE_SIZE = "file_size";
    /**
     * The column value is "isdir", with no underscore, unlike the is_dir column of
     * subfiletaskinfo, so the two names must not be swapped when writing queries.
     */
    public static final String IS_DIR = "isdir";
    public static final String PARENT_PATH = "parent_path";
    public static final String SERVER_CTIME = "server_ctime";
    public static final String SERVER_MTIME = "server_mtime";
    public static final String S3_HANDLE = "s3_handle";
    public static final String SERVER_PATH = "server_path";
    public static final String TABLE_NAME = "cachefilelist";
}
