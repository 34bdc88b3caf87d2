/*
 * Turns one phone message into VMSG text for backup, and turns the lines of one VMSG record back
 * into a message stored through MessageSmsInterface or MessageMmsInterface. Export keeps the inbox
 * size in static fields between calls, so one SMS export and one MMS export can run at a time,
 * each asked for its indexes in turn. Import copies or splits the lines, takes each known header
 * out with removeAndGetValue, fills the interface fields and returns the result of createSmsItem
 * or AddMmsItem. The headers written by appendBodyHeaders are the ones isInbox and readFlag read
 * back.
 */
package com.talletia.backup.format.vxx.vmsg;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.format.mms2.VmsgConstants;
import com.talletia.backup.format.vxx.QuotedPrintableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes one message of MessageSmsInterface / MessageMmsInterface as a VMSG record and restores one
 * record read back. Messages are numbered inbox first, then sent box, and are asked for in order
 * from 0, as the composers do. Result codes: 8193 restored, 8194 failed.
 */
public class VMsg extends QuotedPrintableUtil {
    /**
     * Each box URI serves both for fetching a box's ID list and for loading one message from that
     * box.
     */
    private static final String SMS_INBOX = "content://sms/inbox";
    private static final String SMS_SENT = "content://sms/sent";
    private static final String MMS_INBOX = "content://mms/inbox";
    private static final String MMS_SENT = "content://mms/sent";

    /**
     * Written only by the index-0 call and read by every later call of the same kind; because it
     * is static, two SMS exports must not run interleaved.
     */
    private static int smsInboxCount;
    private static int mmsInboxCount;

    public static String export1SmsVmsgStr(MessageSmsInterface sms, int index) {
        // Example: with 3 inbox messages, index 0 loads the inbox IDs and stores 3; indexes 0 to 2
        // read inbox slots 0 to 2; index 3 equals the count, loads the sent IDs, and indexes 3 and
        // 4 map to sent slots 0 and 1.
        if (index == 0) {
            smsInboxCount = sms.getMessageIDArray(SMS_INBOX);
        }
        // With an empty inbox, index 0 also equals the count 0, so that one call loads the inbox
        // IDs and then the sent IDs.
        if (index == smsInboxCount) {
            sms.getMessageIDArray(SMS_SENT);
        }
        boolean inbox = index < smsInboxCount;
        String id = sms.getMessageSmsIDArrayByIndex(inbox ? index : index - smsInboxCount);
        // A missing ID or a failed load returns null instead of a record; Integer.parseInt throws
        // NumberFormatException for an ID that is not a decimal number.
        if (id == null || !sms.getSmsAndSendBack(inbox ? SMS_INBOX : SMS_SENT, Integer.parseInt(id))) {
            return null;
        }
        StringBuffer sb = new StringBuffer(512);
        sb.append("BEGIN:VMSG\r\nVERSION:1.1\r\n");
        appendAddress(sb, sms.messagePhoneNumber);
        appendBodyHeaders(sb, inbox, sms.messageRead, sms.messageSubID, sms.messageLock, "SMS", sms.messageDate);
        // The SMS text goes under the subject header, and import1Sms decodes that same header back
        // into messageBody.
        appendEncodedProperty(sb, VmsgConstants.SUBJECT_HEADER, sms.messageBody);
        sb.append("END:VBODY\r\nEND:VMSG\r\n");
        return sb.toString();
    }

    /** lines: the record between BEGIN:VMSG and END:VMSG. */
    public static int import1Sms(List<String> lines) {
        // Works on a copy because removeAndGetValue takes each header out of the list as it reads
        // it, which leaves the caller's lines untouched.
        List<String> l = new ArrayList<String>(lines);
        String type = removeAndGetValue(l, VmsgConstants.TYPE_HEADER);
        // A record without a type header is still taken as SMS; only a different type is refused.
        if (type != null && !"SMS".equals(type)) {
            return CommDefine.OKB_TASK_FAIL;
        }
        MessageSmsInterface sms = new MessageSmsInterface();
        sms.messagePhoneNumber = removeAndGetValue(l, VmsgConstants.TEL_HEADER);
        boolean inbox = isInbox(l);
        // 1 marks an inbox message and 2 a sent one; sent messages are always restored as read,
        // since export writes no read header for them.
        sms.messageType = inbox ? 1 : 2;
        sms.messageRead = inbox ? readFlag(l) : 1;
        sms.messageSubID = removeAndGetValue(l, VmsgConstants.SIMID_HEADER);
        // Any lock value other than exactly "LOCKED", or no lock header at all, restores as
        // unlocked.
        sms.messageLock = "LOCKED".equals(removeAndGetValue(l, VmsgConstants.LOCKED_HEADER)) ? 1 : 0;
        sms.messageDate = removeAndGetValue(l, VmsgConstants.DATE_HEADER);
        sms.messageBody = decodeFromList(l, VmsgConstants.SUBJECT_HEADER);
        return sms.createSmsItem();
    }

    /**
     * Same index mapping as the SMS export, with its own static inbox count so the two kinds do
     * not disturb each other.
     */
    public static String export1MmsVmsgStr(MessageMmsInterface mms, int index) {
        if (index == 0) {
            mmsInboxCount = mms.getMmsIDArray(MMS_INBOX);
        }
        if (index == mmsInboxCount) {
            mms.getMmsIDArray(MMS_SENT);
        }
        boolean inbox = index < mmsInboxCount;
        String id = mms.GetMmsIDArrayByIndex(inbox ? index : index - mmsInboxCount);
        if (id == null || !mms.getMmsItemByID(inbox ? MMS_INBOX : MMS_SENT, Integer.parseInt(id))) {
            return null;
        }
        StringBuffer sb = new StringBuffer(1024);
        sb.append("BEGIN:VMSG\r\nVERSION:1.1\r\n");
        // An inbox record carries one sender address; a sent record carries one embedded VCARD
        // with a TEL line per recipient.
        if (inbox) {
            appendAddress(sb, mms.fromPhoneNumber);
        } else {
            // A null recipient array writes no addresses, and toPhoneNumberCounts bounds the loop.
            for (int i = 0; mms.toPhoneNumber != null && i < mms.toPhoneNumberCounts; i++) {
                appendAddress(sb, mms.toPhoneNumber[i]);
            }
        }
        appendBodyHeaders(sb, inbox, mms.mmsRead, mms.messageSubID, mms.mmsLocked, "MMS", mms.mmsDate);
        // import1Mms looks these headers up by name, so their order here does not matter, but each
        // one must be read back into the same field.
        appendProperty(sb, VmsgConstants.MMS_CONTENT_TYPE_HEADER, mms.mmsContentType);
        appendProperty(sb, VmsgConstants.MMS_CONTENT_LOCATION_HEADER, mms.mmsContentLocation);
        appendProperty(sb, VmsgConstants.MMS_EXPIRY_HEADER, mms.mmsExpiry);
        appendProperty(sb, VmsgConstants.MMS_MSG_CLASS_HEADER, mms.mmsMsgCls);
        appendProperty(sb, VmsgConstants.MMS_MESSAGE_TYPE_HEADER, mms.mmsMsgType);
        appendProperty(sb, VmsgConstants.MMS_VERSION_HEADER, mms.mmsVersion);
        appendProperty(sb, VmsgConstants.MMS_MESSAGE_SIZE_HEADER, mms.mmsSize);
        appendProperty(sb, VmsgConstants.MMS_PRIORITY_HEADER, mms.mmsPriority);
        appendProperty(sb, VmsgConstants.MMS_TRAN_ID_HEADER, mms.mmsTransID);
        appendProperty(sb, VmsgConstants.MMS_CC_HEADER, mms.cc);
        appendProperty(sb, VmsgConstants.MMS_BCC_HEADER, mms.bcc);
        appendProperty(sb, VmsgConstants.MMS_READ_REPORT_HEADER, mms.mmsReadReport);
        appendProperty(sb, VmsgConstants.MMS_DEL_REPORT_HEADER, mms.mmsDelReport);
        appendEncodedProperty(sb, VmsgConstants.SUBJECT_HEADER, mms.mmsSubject);
        sb.append("END:VBODY\r\n");
        // Each part becomes one VPART block holding the k-th entry of every part column array, in
        // PART_HEADERS order.
        for (int k = 0; k < mms.partsNumber; k++) {
            sb.append("BEGIN:VPART\r\n");
            String[][] part = partColumns(mms);
            for (int h = 0; h < PART_HEADERS.length; h++) {
                appendProperty(sb, PART_HEADERS[h], part[h][k]);
            }
            sb.append("END:VPART\r\n");
        }
        sb.append("END:VMSG\r\n");
        return sb.toString();
    }

    /** lines: the record between BEGIN:VMSG and END:VMSG. */
    public static int import1Mms(List<String> lines) {
        // Lines between BEGIN:VPART and END:VPART go into that part's own list; every other line
        // goes into l for the message headers.
        List<String> l = new ArrayList<String>();
        List<List<String>> parts = new ArrayList<List<String>>();
        List<String> part = null;
        for (String line : lines) {
            if (VmsgConstants.BEGIN_VPART.equals(line)) {
                part = new ArrayList<String>();
            } else if (VmsgConstants.END_VPART.equals(line)) {
                parts.add(part);
                part = null;
            } else {
                (part != null ? part : l).add(line);
            }
        }
        String type = removeAndGetValue(l, VmsgConstants.TYPE_HEADER);
        if (type != null && !"MMS".equals(type)) {
            return CommDefine.OKB_TASK_FAIL;
        }
        MessageMmsInterface mms = new MessageMmsInterface();
        boolean inbox = isInbox(l);
        mms.mmsBoxType = inbox ? 1 : 2;
        List<String> addresses = new ArrayList<String>();
        // Takes TEL values out one by one until none remain, so the addresses keep their order in
        // the record.
        for (String a; (a = removeAndGetValue(l, VmsgConstants.TEL_HEADER)) != null; ) {
            addresses.add(a);
        }
        if (inbox) {
            // An inbox message keeps only the first address, and a record without any address
            // leaves the sender null.
            mms.fromPhoneNumber = addresses.isEmpty() ? null : addresses.get(0);
        } else {
            mms.SetMmsToPhoneNumberCounts(addresses.size());
            for (int i = 0; i < addresses.size(); i++) {
                mms.SetMmsToPhoneNumberByIndex(i, addresses.get(i));
            }
        }
        // Read state comes from the record only for inbox messages, matching the export, which
        // writes X-READ for the inbox alone.
        mms.mmsRead = inbox ? readFlag(l) : 1;
        mms.messageSubID = removeAndGetValue(l, VmsgConstants.SIMID_HEADER);
        mms.mmsLocked = "LOCKED".equals(removeAndGetValue(l, VmsgConstants.LOCKED_HEADER)) ? 1 : 0;
        mms.mmsDate = removeAndGetValue(l, VmsgConstants.DATE_HEADER);
        mms.mmsContentType = removeAndGetValue(l, VmsgConstants.MMS_CONTENT_TYPE_HEADER);
        mms.mmsContentLocation = removeAndGetValue(l, VmsgConstants.MMS_CONTENT_LOCATION_HEADER);
        mms.mmsExpiry = removeAndGetValue(l, VmsgConstants.MMS_EXPIRY_HEADER);
        mms.mmsMsgCls = removeAndGetValue(l, VmsgConstants.MMS_MSG_CLASS_HEADER);
        mms.mmsMsgType = removeAndGetValue(l, VmsgConstants.MMS_MESSAGE_TYPE_HEADER);
        mms.mmsVersion = removeAndGetValue(l, VmsgConstants.MMS_VERSION_HEADER);
        mms.mmsSize = removeAndGetValue(l, VmsgConstants.MMS_MESSAGE_SIZE_HEADER);
        mms.mmsPriority = removeAndGetValue(l, VmsgConstants.MMS_PRIORITY_HEADER);
        mms.mmsTransID = removeAndGetValue(l, VmsgConstants.MMS_TRAN_ID_HEADER);
        mms.cc = removeAndGetValue(l, VmsgConstants.MMS_CC_HEADER);
        mms.bcc = removeAndGetValue(l, VmsgConstants.MMS_BCC_HEADER);
        mms.mmsReadReport = removeAndGetValue(l, VmsgConstants.MMS_READ_REPORT_HEADER);
        mms.mmsDelReport = removeAndGetValue(l, VmsgConstants.MMS_DEL_REPORT_HEADER);
        mms.mmsSubject = decodeFromList(l, VmsgConstants.SUBJECT_HEADER);
        // The charset is set only when a subject was decoded, so a message without a subject gets
        // no subject charset.
        if (mms.mmsSubject != null) {
            mms.mmsSubjectCharset = "utf-8";
        }
        mms.SetMmspartsNumber(parts.size());
        for (int k = 0; k < parts.size(); k++) {
            // v follows PART_HEADERS order, so v[0] holds the seq header and v[11] the text; the
            // setter calls below depend on that order.
            String[] v = new String[PART_HEADERS.length];
            for (int h = 0; h < PART_HEADERS.length; h++) {
                v[h] = removeAndGetValue(parts.get(k), PART_HEADERS[h]);
            }
            mms.SetMmsPartSeqByIndex(k, v[0]);
            mms.SetMmsPartContentTypeByIndex(k, v[1]);
            mms.SetMmsPartNameByIndex(k, v[2]);
            mms.SetMmsPartCharsetByIndex(k, v[3]);
            mms.SetMmsPartContentDispositionByIndex(k, v[4]);
            mms.SetMmsPartFileNameByIndex(k, v[5]);
            mms.SetMmsPartContentIDByIndex(k, v[6]);
            mms.SetMmsPartContentLocationByIndex(k, v[7]);
            mms.SetMmsPartCTStartByIndex(k, v[8]);
            mms.SetMmsPartCTTypeByIndex(k, v[9]);
            mms.SetMmsPartDataByIndex(k, v[10]);
            mms.SetMmsTextByIndex(k, v[11]);
        }
        return mms.AddMmsItem();
    }

    /**
     * Export and import share this order: partColumns must list the column arrays in the same
     * sequence, and import1Mms indexes v by it.
     */
    private static final String[] PART_HEADERS = {VmsgConstants.MMS_PART_SEQ_HEADER,
            VmsgConstants.MMS_PART_CONTENT_TYPE_HEADER, VmsgConstants.MMS_PART_NAME_HEADER,
            VmsgConstants.MMS_PART_CHARSET_HEADER, VmsgConstants.MMS_PART_CONTENT_DISPOSITION_HEADER,
            VmsgConstants.MMS_PART_FILENAME_HEADER, VmsgConstants.MMS_PART_CONTENT_ID_HEADER,
            VmsgConstants.MMS_PART_CONTENT_LOCATION_HEADER, VmsgConstants.MMS_PART_CT_START_HEADER,
            VmsgConstants.MMS_PART_CT_TYPE_HEADER, VmsgConstants.MMS_PART_DATA_HEADER,
            VmsgConstants.MMS_PART_TEXT_HEADER};

    private static String[][] partColumns(MessageMmsInterface m) {
        return new String[][]{m.partSeq, m.partContentType, m.partName, m.partCharset, m.partContentDisposition,
                m.partFileName, m.partContentID, m.partContentLocation, m.partCTStart, m.partCTType, m.partData,
                m.partText};
    }

    /**
     * An address that fails isNotEmpty writes no VCARD block at all.
     */
    private static void appendAddress(StringBuffer sb, String address) {
        if (isNotEmpty(address)) {
            sb.append("BEGIN:VCARD\r\nTEL:").append(address).append("\r\nEND:VCARD\r\n");
        }
    }

    private static void appendBodyHeaders(StringBuffer sb, boolean inbox, int read, String simId, int locked,
            String type, String date) {
        // Example: an unread inbox SMS with no SIM ID and no lock writes X-BOX:INBOX,
        // X-READ:UNREAD, X-SIMID:0, X-LOCKED:UNLOCKED and X-TYPE:SMS, then the date property.
        sb.append("BEGIN:VBODY\r\n").append(inbox ? "X-BOX:INBOX" : "X-BOX:SENDBOX").append("\r\n");
        if (inbox) {
            sb.append(read != 0 ? "X-READ:READ\r\n" : "X-READ:UNREAD\r\n");
        }
        // An empty SIM ID is written as "0", so the header is always present.
        sb.append("X-SIMID:").append(isNotEmpty(simId) ? simId : "0").append("\r\n");
        sb.append(locked == 0 ? "X-LOCKED:UNLOCKED\r\n" : "X-LOCKED:LOCKED\r\n");
        sb.append("X-TYPE:").append(type).append("\r\n");
        appendProperty(sb, VmsgConstants.DATE_HEADER, date);
    }

    /** A record without a box, or of any box but the sent one, is an inbox message. */
    private static boolean isInbox(List<String> l) {
        String box = removeAndGetValue(l, VmsgConstants.BOX_HEADER);
        // Accepts both SENDBOX, which is what export writes, and SENTBOX.
        return !("SENDBOX".equals(box) || "SENTBOX".equals(box));
    }

    private static int readFlag(List<String> l) {
        return "READ".equals(removeAndGetValue(l, VmsgConstants.READ_HEADER)) ? 1 : 0;
    }
}
