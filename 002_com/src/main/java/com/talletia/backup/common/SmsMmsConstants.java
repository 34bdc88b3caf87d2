/*
 * Groups SMS and MMS constants: string labels for WAP push and MMS PDU kinds, content provider
 * URIs for SMS and MMS boxes, message box numbers and integer MMS type codes. The string labels
 * and the integer codes are separate sets, and nothing here maps one onto the other.
 */
package com.talletia.backup.common;

public final class SmsMmsConstants  {
  
  /**
   * String labels for PDU kinds; each value equals its own constant name, so it can be compared
   * with stored or logged names.
   */
  public static final String WAP_PUSH_SI = "PUSH_SI";
  
  public static final String WAP_CANCEL_CONF = "CANCEL_CONF";
  
  public static final String WAP_CANCEL_REQ = "CANCEL_REQ";
  
  public static final String WAP_DELETE_CONF = "DELETE_CONF";
  
  public static final String WAP_DELETE_REQ = "DELETE_REQ";
  
  
  public static final String MBOX_DESCR = "MBOX_DESCR";
  
  public static final String MBOX_DELETE_CONF = "MBOX_DELETE_CONF";
  
  public static final String MBOX_DELETE_REQ = "MBOX_DELETE_REQ";
  
  public static final String MBOX_UPLOAD_CONF = "MBOX_UPLOAD_CONF";
  
  public static final String MBOX_UPLOAD_REQ = "MBOX_UPLOAD_REQ";
  
  public static final String MBOX_VIEW_CONF = "MBOX_VIEW_CONF";
  
  public static final String MBOX_VIEW_REQ = "MBOX_VIEW_REQ";
  
  public static final String MBOX_STORE_CONF = "MBOX_STORE_CONF";
  
  public static final String MBOX_STORE_REQ  = "MBOX_STORE_REQ";
  
  public static final String FORWARD_CONF = "FORWARD_CONF";
  
  public static final String FORWARD_REQ = "FORWARD_REQ";
  
  public static final String READ_ORIG_IND = "READ_ORIG_IND";
  
  public static final String READ_REC_IND = "READ_REC_IND";
  
  public static final String DELIVERY_IND = "DELIVERY_IND";
  
  public static final String ACKNOWLEDGE_IND = "ACKNOWLEDGE_IND";
  
  public static final String RETRIEVE_CONF = "RETRIEVE_CONF";
  
  public static final String NOTIFYRESP_IND = "NOTIFYRESP_IND";
  
  public static final String NOTIFICATION_IND = "NOTIFICATION_IND";
  
  public static final String SEND_CONF = "SEND_CONF";
  
  public static final String SEND_REQ = "SEND_REQ";
  
  /**
   * WAP push type numbers 1 to 3; SMS_URI sits between them, but it is the base SMS provider URI
   * and not part of that series.
   */
  public static final int WAP_PUSH_TYPE_1 = 1;
  public static final String SMS_URI = "content://sms/";
  public static final int WAP_PUSH_TYPE_2 = 2;
  
  public static final int WAP_PUSH_TYPE_3 = 3;
  
  /**
   * Box-specific SMS URIs, each the base SMS URI plus a box path segment.
   */
  public static final String SMS_INBOX_URI = "content://sms/inbox";
  
  public static final String SMS_SENT_URI = "content://sms/sent";

  public static final String SMS_DRAFT_URI = "content://sms/draft";

  public static final String SMS_OUTBOX_URI = "content://sms/outbox";

  public static final String SMS_FAILED_URI = "content://sms/failed";

  public static final String SMS_QUEUED_URI = "content://sms/queued";
  
  public static final String SMS_CONVERSATIONS_URI = "content://sms/conversations/";
  
  /**
   * This URI uses the combined mms-sms authority rather than the sms authority.
   */
  public static final String SMS_UPDATE_ALL_THREADS_URI = "content://mms-sms/updateAllThreads";
  
  /**
   * Box numbers follow the Android SMS type column: 0 for all, then 1 to 6 for inbox, sent, draft,
   * outbox, failed and queued.
   */
  public static final int MESSAGE_BOX_ALL = 0;

  public static final int MESSAGE_BOX_INBOX = 1;

  public static final int MESSAGE_BOX_SENT = 2;

  public static final int MESSAGE_BOX_DRAFT = 3;

  public static final int MESSAGE_BOX_OUTBOX = 4;
  
  public static final int MESSAGE_BOX_FAILED = 5;

  public static final int MESSAGE_BOX_QUEUED = 6;
  
  /**
   * MMS provider URIs. The drafts path is plural, unlike the SMS draft path.
   */
  public static final String MMS_URI = "content://mms/";
  
  public static final String MMS_INBOX_URI = "content://mms/inbox";
  
  public static final String MMS_SENT_URI = "content://mms/sent";

  public static final String MMS_DRAFTS_URI = "content://mms/drafts";

  public static final String MMS_OUTBOX_URI = "content://mms/outbox";
  
  /**
   * Integer MMS message type codes, separate from the string labels above.
   */
  public static final int MMS_TYPE_RETRIEVE_CONF = 132;
  
  public static final int MMS_TYPE_SEND_REQ =  128;
  
  public static final int MMS_TYPE_NOTIFICATION_IND = 130;
  
  public static final int MMS_TYPE_READ_STATUS = 160;
  
  public static final String WAP_PUSH_SL = "PUSH_SL";
  
}
