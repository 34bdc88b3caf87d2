/*
 * Column names for SMS rows, plus two sets of integer codes. The message-box types run from 0 for
 * all to 6 for queued, and the status codes are -1, 0, 32 and 64. SmsSentProvider implements this
 * interface together with BaseColumns. VMessageCodec stores MESSAGE_TYPE_INBOX or
 * MESSAGE_TYPE_SENT in an SmsRestorer's type while it restores messages from vMessage text. TYPE,
 * DATE and READ carry the same strings as the ConversationColumns constants of those names.
 */
package com.talletia.backup.format.mms2;

/**
 * 短信字段
 *
 */
public interface SmsColumns
{
    /**
     * 协议字段
     */
    public static final String PROTOCOL = "protocol";//$NON-NLS-1$

    /**
     * 应答路径当前字段
     */
    public static final String REPLY_PATH_PRESENT = "reply_path_present";//$NON-NLS-1$

    /**
     * 服务中心字段
     */
    public static final String SERVICE_CENTER = "service_center";//$NON-NLS-1$

    /**
     * 锁定字段
     */
    public static final String LOCKED = "locked";//$NON-NLS-1$

    /**
     * 错误码字段
     */
    public static final String ERROR_CODE = "error_code";//$NON-NLS-1$

    /**
     * 元数据字段
     */
    public static final String META_DATA = "meta_data"; //$NON-NLS-1$
    /**
     * 类型字段
     */
    public static final String TYPE = "type";//$NON-NLS-1$
    /**
     * 全部短信
     */
    public static final int MESSAGE_TYPE_ALL = 0;
    /**
     * 短信接收
     */
    public static final int MESSAGE_TYPE_INBOX = 1;
    /**
     * 发送的短信
     */
    public static final int MESSAGE_TYPE_SENT = 2;
    /**
     * 草稿短信
     */
    public static final int MESSAGE_TYPE_DRAFT = 3;
    /**
     * 发件箱中的短信
     */
    public static final int MESSAGE_TYPE_OUTBOX = 4;
    /**
     * 失败短信
     */
    public static final int MESSAGE_TYPE_FAILED = 5;
    /**
     * 排队短信
     */
    public static final int MESSAGE_TYPE_QUEUED = 6;
    /**
     * 线程id
     */
    public static final String THREAD_ID = "thread_id";//$NON-NLS-1$
    /**
     * ADDRESS
     */
    public static final String ADDRESS = "address";//$NON-NLS-1$
    /**
     * PERSON
     */
    public static final String PERSON = "person";//$NON-NLS-1$
    /**
     * DATE
     */
    public static final String DATE = "date";//$NON-NLS-1$
    /**
     * READ
     */
    public static final String READ = "read";//$NON-NLS-1$
    /**
     * SEEN
     */
    public static final String SEEN = "seen";//$NON-NLS-1$
    /**
     * STATUS
     */
    public static final String STATUS = "status";//$NON-NLS-1$
    /**
     * STATUS_NONE
     */
    public static final int STATUS_NONE = -1;
    /**
     * STATUS_COMPLETE
     */
    public static final int STATUS_COMPLETE = 0;
    /**
     * STATUS_PENDING
     */
    public static final int STATUS_PENDING = 32;
    /**
     * STATUS_FAILED
     */
    public static final int STATUS_FAILED = 64;

    /**
     * SUBJECT
     */
    public static final String SUBJECT = "subject";//$NON-NLS-1$
    /**
     * BODY
     */
    public static final String BODY = "body";//$NON-NLS-1$

    /**
     * Holds the same "person" text as PERSON, so either constant names the same column.
     */
    public static final String PERSON_EXTRA = "person";
}
