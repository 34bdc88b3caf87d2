/*
 * Holds conversation state codes and content URIs for SMS/MMS threads; the private constructor
 * keeps it a constant holder, and implementing ConversationColumns also exposes the conversation
 * column names.
 */
package com.talletia.backup.format.mms2;

import android.net.Uri;
import android.provider.BaseColumns;

/** 短信彩信会话相关常量及uri */
public final class MmsSmsConversations implements ConversationColumns {
	// 会话状态
	public static final int STATE_NONE = 0;// 无状态

	public static final int STATE_ACTIVE = 1;// 活动状态

	private static final String[] ID_PROJECTION = { BaseColumns._ID };// 基本id

	private static final Uri THREAD_ID_URI = Uri
			.parse("content://mms-sms/threadID");// 短信彩信线程id的uri地址

	// Database URI定义
	public static final Uri CONVERSATIONS_URI = Uri
			.withAppendedPath(android.provider.Telephony.MmsSms.CONTENT_URI, "conversations"); // 会话栏

	/**
	 * Resolves to CONVERSATIONS_URI with one more path segment, "obsolete".
	 */
	public static final Uri OBSOLETE_URI = Uri.withAppendedPath(
			CONVERSATIONS_URI, "obsolete");// 废弃的信息内容提供者

	private MmsSmsConversations() {
	}

}
