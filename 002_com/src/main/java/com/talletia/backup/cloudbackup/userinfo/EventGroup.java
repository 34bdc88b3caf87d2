/*
 * Lists groups of user actions, including local and cloud backup and restore.
 */
package com.talletia.backup.cloudbackup.userinfo;

enum EventGroup {
	LOCAL_BACKUP,
	LOCAL_RESTORE,
	CLOUD_BACKUP,
	CLOUD_RESTORE,
	USE_FUNC,
	INVOKE_BY_OTHER,
	APPS_BACKUP,
	APPS_RESTORE,
	MEDIA_BACKUP
}
