package com.talletia.backup.composer;

/**
 * Kinds of data handled by backup and restore; declaration order fixes each ordinal.
 */
public enum DataType {
    PHONEBOOK, // 电话簿
    SMS, // 短信
    MMS, // 彩信
    CALENDAR, // 日历
    CALLHISTORY, // 通话记录
    BROWSER, // 书签
    SETTINGS, // 系统设置
    ALARM, // 闹铃
	NOTES, // 备忘录
	FAVORITES, //我的收藏
	GALLERY,//图库
    BLOCK, // 黑名单
    ZTEBROWSER, // 中兴浏览器
    WIFI, // wifi热点
    ZTENOTE, // 中兴备忘录
    SMSMMS, // 短信彩信组合型
	NONEAPP,
    APPS,//已安装应用程序
    AUDIO, // 音频
}
