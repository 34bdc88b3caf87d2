/*
 * Table and column names for the account table, extending BaseColumns.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.provider.BaseColumns;

public final class FileAccountInfo implements BaseColumns {
    public static final String TABLE_NAME = "account";
    public static final String ACCOUNT = "account";

}
