package com.talletia.backup.format.mms2;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 已发送短信内容提供者
 */
public final class SmsSentProvider implements BaseColumns, SmsColumns
{

    /**
     * 已发送短信uri地址
     */
    public static final Uri SENT_URI = Uri.parse("content://sms/sent");

    /**
     * 排序字段
     */
    public static final String SORT_ORDER = "date DESC";//$NON-NLS-1$

    /**
     * 以已发送短信uri调用 SmsUriHelper.addMessageToUri.
     * 
     * @param cr 内容解析器
     * @param address 地址
     * @param body 内容
     * @param subject 主题
     * @param date 日期
     * @return uri
     */
    public static Uri querySentSms(ContentResolver cr, String address, String body,
            String subject, Long date)
    {
        // Passes the sent-box URI with the fixed flags true and false; their meaning lies in
        // SmsUriHelper, so keep their order when editing this call.
        return android.provider.Telephony.Sms.addMessageToUri(cr, SENT_URI, address, body, subject, date, true, false);

    }
}
