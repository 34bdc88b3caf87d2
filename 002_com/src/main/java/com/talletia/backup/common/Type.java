/*
 * Groups compile-time constants into nested holder classes: integer identifiers under Calendar and
 * Contact, content URI strings, numeric codes and type-name strings under Message, and result
 * codes under AddItemResult. None of these classes holds state or runs any logic. Each field is
 * static final with a constant initializer, so Java copies the value into every class that reads
 * it at compile time. Changing a value therefore takes effect only after those readers are
 * recompiled.
 */
package com.talletia.backup.common;

public final class Type {
    public static final class Calendar {
        public static final int hello = 0x7f040000;

        public static final int app_name = 0x7f040001;

    }

    public static final class Contact {
        public static final int main = 0x7f030000;
    }

    public static final class Message {
        // ///////////////////SMS URI////////////////////////

        public static final String SMS_URI_ALL = "content://sms/";

        public static final String SMS_URI_INBOX = "content://sms/inbox";

        public static final String SMS_URI_SEND = "content://sms/sent";

        public static final String SMS_URI_DRAFT = "content://sms/draft";

        public static final String SMS_URI_OUTBOX = "content://sms/outbox";

        public static final String SMS_URI_FAILED = "content://sms/failed";

        public static final String SMS_URI_QUEUED = "content://sms/queued";

        public static final String SMS_URI_CONVER = "content://sms/conversations/";

        /**
         * Unlike the other SMS URIs, this one uses the mms-sms authority instead of sms.
         */
        public static final String SMS_URI_UPDATE_THREAD = "content://mms-sms/updateAllThreads";
        
        // ///////////////////MMS URI////////////////////////

        public static final String MMS_URI_ALL = "content://mms/";

        public static final String MMS_URI_INBOX = "content://mms/inbox";

        public static final String MMS_URI_OUTBOX = "content://mms/outbox";

        public static final String MMS_URI_SEND = "content://mms/sent";

        /**
         * The MMS draft path is "drafts", plural, while the SMS one is "draft". A shared suffix
         * cannot build both, so use the matching constant.
         */
        public static final String MMS_URI_DRAFT = "content://mms/drafts";

        /**
         * The MMS box codes 1 to 3 reuse the same numbers as the SMS inbox, sent and draft types
         * below. A bare int therefore does not show whether it came from SMS or MMS.
         */
        public static final int MMS_BOX_TYPE_INBOX = 1;

        public static final int MMS_BOX_TYPE_SENT = 2;

        public static final int MMS_BOX_TYPE_DARFT = 3;

        // ////////////////SMS(GSM) Message Type///////////////////

        public static final int SMS_MESSAGE_TYPE_ALL = 0;

        public static final int SMS_MESSAGE_TYPE_INBOX = 1;

        public static final int SMS_MESSAGE_TYPE_SENT = 2;

        public static final int SMS_MESSAGE_TYPE_DRAFT = 3;

        public static final int SMS_MESSAGE_TYPE_OUTBOX = 4;

        public static final int SMS_MESSAGE_TYPE_FAILED = 5;

        public static final int SMS_MESSAGE_TYPE_QUEUED = 6;

        // ////////////////MMS(MMS) Message Type///////////////////
        public static final int MESSAGE_TYPE_SEND_REQ = 0x80;

        public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;

        public static final int MESSAGE_TYPE_RETRIEVE_CONF = 0x84;

        public static final int MESSAGE_TYPE_PUSH_SI = 0xA0;
        
        // ////////////////MMS(MMS) Message String///////////////////
        public static final String MMS_TYPE_SEND_REQ = "SEND_REQ";

        public static final String MMS_TYPE_SEND_CONF = "SEND_CONF";

        public static final String MMS_TYPE_NOTIFICATION_IND = "NOTIFICATION_IND";

        public static final String MMS_TYPE_NOTIFYRESP_IND = "NOTIFYRESP_IND";

        public static final String MMS_TYPE_RETRIEVE_CONF = "RETRIEVE_CONF";

        public static final String MMS_TYPE_ACKNOWLEDGE_IND = "ACKNOWLEDGE_IND";

        public static final String MMS_TYPE_DELIVERY_IND = "DELIVERY_IND";

        public static final String MMS_TYPE_READ_REC_IND = "READ_REC_IND";

        public static final String MMS_TYPE_READ_ORIG_IND = "READ_ORIG_IND";

        public static final String MMS_TYPE_FORWARD_REQ = "FORWARD_REQ";

        public static final String MMS_TYPE_FORWARD_CONF = "FORWARD_CONF";

        public static final String MMS_TYPE_MBOX_STORE_REQ = "MBOX_STORE_REQ";

        public static final String MMS_TYPE_MBOX_STORE_CONF = "MBOX_STORE_CONF";

        public static final String MMS_TYPE_MBOX_VIEW_REQ = "MBOX_VIEW_REQ";

        public static final String MMS_TYPE_MBOX_VIEW_CONF = "MBOX_VIEW_CONF";

        public static final String MMS_TYPE_MBOX_UPLOAD_REQ = "MBOX_UPLOAD_REQ";

        public static final String MMS_TYPE_MBOX_UPLOAD_CONF = "MBOX_UPLOAD_CONF";

        public static final String MMS_TYPE_MBOX_DELETE_REQ = "MBOX_DELETE_REQ";

        public static final String MMS_TYPE_MBOX_DELETE_CONF = "MBOX_DELETE_CONF";

        public static final String MMS_TYPE_MBOX_DESCR = "MBOX_DESCR";

        public static final String MMS_TYPE_DELETE_REQ = "DELETE_REQ";

        public static final String MMS_TYPE_DELETE_CONF = "DELETE_CONF";

        public static final String MMS_TYPE_CANCEL_REQ = "CANCEL_REQ";

        public static final String MMS_TYPE_CANCEL_CONF = "CANCEL_CONF";

        public static final String MMS_TYPE_PUSH_SI = "PUSH_SI";
        
        public static final String MMS_TYPE_PUSH_SL = "PUSH_SL";
    }

    /**
     * Success (0x4001) and failure (0x4002) are adjacent, but DB full (0x1006) lies in a different
     * range. Compare a result against each constant rather than testing a numeric range.
     */
    public static final class AddItemResult {
        public static final int ADD_SUCCESS = 0x4001; // ADD SUCCESS

        public static final int ADD_DB_FULL = 0x1006; // DB IS FULL

        public static final int ADD_FAILED = 0x4002;

    }
    
}
