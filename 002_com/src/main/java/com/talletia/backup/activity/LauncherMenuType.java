/*
 * Four launcher menu constants, compared by identity like any enum.
 */
package com.talletia.backup.activity;

enum LauncherMenuType {
    MY_DATA, NEW_BACKUP, FIND, NONE
}
