/*
 * Names for the account table and its single text column, both "account".
 */
package com.baidu.clouddisk.taskdb;

import android.provider.BaseColumns;

public final class AccountColumns implements BaseColumns {
    public static final String ACCOUNT_NAME = "account";
    public static final String ACCOUNT_TABLE = "account";
}
