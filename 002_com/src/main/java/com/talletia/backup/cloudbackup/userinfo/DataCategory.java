/*
 * Lists the kinds of device data the backup code tells apart, from phonebook and SMS to apps and
 * WiFi.
 */
package com.talletia.backup.cloudbackup.userinfo;

enum DataCategory {
	PHONEBOOK,
	SMS,
	MMS,
	CALENDAR,
	CALLHISTORY,
	BROWSER,
	SETTINGS,
	ALARM,
	NOTES,
	FAVORITES,
	GALLERY,
	APPS,
	ZTEBROWSER, // ZTE浏览器
	WIFI,
	ZTENOTE, // ZTE 备忘录
}
