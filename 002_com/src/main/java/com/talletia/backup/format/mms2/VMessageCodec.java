/*
 * Converts SMS and MMS records to and from vMessage text. Each message is a CRLF-delimited block
 * holding BEGIN:VMSG, one vCard per sender or recipient, and a VBODY with box, read, SIM, lock,
 * type and date lines; MMS adds one VPART per part. The build methods walk the inbox and then the
 * sent box with a single running index. They keep the inbox size in static fields shared by every
 * caller, so indexes must be passed rising from 0. The parse methods take one message's lines as a
 * modifiable list and pull each header out with extractHeader, which removes the line it reads.
 * They then fill an SmsRestorer or MmsBackupHandler and return that object's result code.
 */
package com.talletia.backup.format.mms2;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.format.vxx.QuotedPrintableUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 *  短信彩信vmsg编解码辅助类
 *
 */
public class VMessageCodec extends QuotedPrintableUtil {
    /**
     * 收件箱短信数目
     */
    private static int smsInboxCount = 0;
    /**
     * 收件箱彩信数目
     */
    private static int mmsInboxCount = 0;

    /**
     * 解析短信vmsg.
     * 
     * @param lines 输入数据
     * @return 结果码
     */
    public static int parseSmsVMessage(List lines) {
        // Every extractHeader call below removes the line it matches, so each header can be read
        // once and the order of calls decides which lines are still present.
        String temp = extractHeader(lines, VmsgConstants.TYPE_HEADER);
        // A missing X-TYPE: line is accepted as SMS; only a present value other than exactly "SMS"
        // fails the task.
        if ((temp != null) && (!temp.equals("SMS")))//非短信消息，返回错误
        {
            return CommDefine.OKB_TASK_FAIL;
        }

        SmsRestorer sessionData = new SmsRestorer();//短信恢复操作对象

        // TEL: is tried first for both boxes; the TOTEL: or FROMTEL: fallback in the helpers runs
        // only when no TEL: line exists.
        sessionData.address = extractHeader(lines, VmsgConstants.TEL_HEADER);

        // Stays 1 unless parseSmsRecipient switches it to 2 for a sent message.
        sessionData.type = SmsColumns.MESSAGE_TYPE_INBOX;//默认为收件箱

        // Prefixes are case-sensitive literals, so the box is looked up under X-BOX: and then
        // under X-IRMC-BOX:.
        String smsType = extractHeader(lines, VmsgConstants.BOX_HEADER);
        if (smsType == null) {
            smsType = extractHeader(lines, "X-IRMC-BOX:");
        }

        // Both "SENTBOX" and "SENDBOX" mean sent; any other value, or none, is treated as received
        // and gets its read status parsed. For example, "X-BOX:SENDBOX" ends with type 2, while
        // "X-BOX:DRAFT" takes the received branch with type 1.
        if ((smsType != null)
                && ((smsType.equals("SENTBOX")) || (smsType.equals("SENDBOX")))) {
            parseSmsRecipient(lines, sessionData);
        } else {
            parseSmsSender(lines, sessionData);
        }

        sessionData.simId = extractHeader(lines, VmsgConstants.SIMID_HEADER);

        // X-CARD: is the fallback for the SIM id; null is stored when neither line appears.
        if (sessionData.simId == null) {        	
            sessionData.simId = extractHeader(lines, "X-CARD:");
        }

        //获取用户设定加锁属性，默认不加锁
        String temp_locked = extractHeader(lines, VmsgConstants.LOCKED_HEADER);
        // Only the exact value "LOCKED" gives 1; "UNLOCKED", any other text or a missing line
        // leaves 0.
        sessionData.locked = 0;
        if ((temp_locked != null) && (temp_locked.equals("LOCKED"))) {
            sessionData.locked = 1;  
           
        }

        // The body is read from the Subject property, the same name appendSmsBody writes it under.
        parseSmsFields(lines, sessionData);

        // The codec only fills fields; storing the message and the returned code come from
        // restoreSms.
        return sessionData.restoreSms();
    }

    /**
     * 构造彩信vmsg.
     * 
     * @param sessionData 彩信操作对象
     * @param msgIndex 消息索引值
     * @return 字符串信息，读取失败时为null
     */
    public static String buildMmsVMessage(MmsBackupHandler sessionData,
            int msgIndex) {
        // Index 0 starts a new pass: the inbox id list is loaded and its size kept as the offset
        // where sent messages begin.
        if (msgIndex == 0) {
            mmsInboxCount = sessionData.loadMessageIds("content://mms/inbox");
        }
 
        // When the index reaches the inbox size, the handler loads sent-box ids. That count is not
        // stored, because mmsInboxCount must stay the offset. With an empty inbox, index 0 runs
        // both loads in the same call.
        if (msgIndex == mmsInboxCount) {
            sessionData.loadMessageIds("content://mms/sent");
        }

        // Worked case: with 3 inbox messages, indexes 0 to 2 read the inbox, index 3 loads the
        // sent box, and index 4 becomes position 4 - 3 = 1 in the sent list.
        boolean isInbox = msgIndex < mmsInboxCount;//是否是收件箱信息
        if (!isInbox)//不是，则去发件箱中找到相应msg
        {
            msgIndex -= mmsInboxCount;
        }

        String BoxType;
        if (isInbox) {
            BoxType = "content://mms/inbox";
        } else {
            BoxType = "content://mms/sent";
        }
 
        String boxString = isInbox ? "X-BOX:INBOX" : "X-BOX:SENDBOX";
        String idStr = sessionData.getMessageId(msgIndex);

        // A non-numeric or null id makes Integer.valueOf throw NumberFormatException, which is not
        // caught here; a failed load returns null, so this index yields no text.
        if (!sessionData.loadMessageById(BoxType, Integer.valueOf(idStr)
                .intValue())) {
            return null;
        }

        StringBuffer sbuf = new StringBuffer("");
        // The output holds BEGIN:VMSG, VERSION:1.1, the vCards, one VBODY, the VPARTs and
        // END:VMSG, in that order, each line ending in CRLF.
        sbuf.append("BEGIN:VMSG\r\n");
        sbuf.append("VERSION:1.1\r\n");

        appendMmsAddresses(sessionData, isInbox, sbuf);//设置接收发送信息

        appendMmsBody(sessionData, isInbox, boxString, sbuf);//设置body信息

        appendMmsParts(sessionData, sbuf);//添加各部分信息

        sbuf.append("END:VMSG\r\n");

        return sbuf.toString();
    }

    /**
     * 构造短信vmsg.
     * 
     * @param sessionData 短信记录
     * @param msgIndex 消息索引值
     * @return 字符串信息，读取失败时为null
     */
    public static String buildSmsVMessage(SmsRestorer sessionData, int msgIndex) {
        // Uses the same index scheme as buildMmsVMessage but with its own static offset, so SMS
        // and MMS passes keep separate counts.
        if (msgIndex == 0) {
            smsInboxCount = sessionData.countMessages("content://sms/inbox");
        }

        // Loads the sent box once the index reaches the inbox size; the count is discarded so that
        // smsInboxCount remains the offset subtracted below.
        if (msgIndex == smsInboxCount) {
            sessionData.countMessages("content://sms/sent");
        }

        boolean isInbox = msgIndex < smsInboxCount;
        if (!isInbox) {
            msgIndex -= smsInboxCount;
        }

        String BoxType;
        if (isInbox) {
            BoxType = "content://sms/inbox";
        } else {
            BoxType = "content://sms/sent";
        }

        String boxString = isInbox ? "X-BOX:INBOX" : "X-BOX:SENDBOX";
        String idStr = sessionData.getIdAt(msgIndex);

        if (!sessionData.readMessage(BoxType, Integer.valueOf(idStr)
                .intValue())) {
            return null;
        }

        // 512 is only the starting capacity; the buffer grows for longer bodies.
        StringBuffer sbuf = new StringBuffer(512);
        sbuf.append("BEGIN:VMSG\r\n");
        sbuf.append("VERSION:1.1\r\n");

        // Writes one vCard with a literal TEL: line for the single address; an empty or null
        // address writes no vCard, and parsing the result then finds no address line.
        if (isNotEmpty(sessionData.address)) {
            sbuf.append("BEGIN:VCARD\r\n");
            sbuf.append("TEL:" + sessionData.address + "\r\n");
            sbuf.append("END:VCARD\r\n");
        }

        appendSmsBody(sessionData, isInbox, boxString, sbuf);

        sbuf.append("END:VMSG\r\n");

        return sbuf.toString();
    }

    /**
     * 格式化添加彩信各部分信息.
     * 
     * @param sessionData 彩信记录
     * @param sbuf 输出流
     */
    private static void appendMmsParts(MmsBackupHandler sessionData,
            StringBuffer sbuf) {
        // Loops up to partCount, so every part array must have at least that many entries, as
        // parseMmsParts allocates them.
        for (int k = 0; k < sessionData.partCount; k++) {
            sbuf.append("BEGIN:VPART\r\n");
            appendProperty(sbuf, "X-MMS-PART-SEQ:", sessionData.partSeq[k]);
            appendProperty(sbuf, "X-MMS-PART-CONTENT-TYPE:",
                    sessionData.partContentType[k]);
            appendProperty(sbuf, "X-MMS-PART-NAME:", sessionData.partName[k]);
            appendProperty(sbuf, "X-MMS-PART-CHARSET:",
                    sessionData.partCharset[k]);
            appendProperty(sbuf, "X-MMS-PART-CONTENT-DISPOSITION:",
                    sessionData.partContentDisposition[k]);
            appendProperty(sbuf, "X-MMS-PART-FILENAME:",
                    sessionData.partFileName[k]);
            appendProperty(sbuf, "X-MMS-PART-CONTENT-ID:",
                    sessionData.partContentId[k]);
            appendProperty(sbuf, "X-MMS-PART-CONTENT-LOCATION:",
                    sessionData.partContentLocation[k]);
            appendProperty(sbuf, "X-MMS-PART-CT-START:",
                    sessionData.partContentTypeStart[k]);
            appendProperty(sbuf, "X-MMS-PART-CT-TYPE:",
                    sessionData.partContentTypeType[k]);
            // Data is written before text on purpose. parseMmsParts reads text first, and text
            // takes only the lines after its own header; if text came first, it would swallow the
            // data lines.
            appendProperty(sbuf, "X-MMS-PART-DATA:", sessionData.partData[k]);
            // After this the handler no longer holds the part's data, so writing the same part
            // again requires reloading it.
            sessionData.partData[k] = null; // 释放已写出的数据
            appendProperty(sbuf, "X-MMS-PART-TEXT:", sessionData.partText[k]);
            sbuf.append("END:VPART\r\n");
        }
    }

    /**
     * 解析彩信各部分信息.
     * 
     * @param sessionData 彩信记录
     * @param lines 输入信息
     */
    private static void parseMmsParts(MmsBackupHandler sessionData, List lines) {
        // Lines between BEGIN:VPART and END:VPART are copied into one list per part; lines outside
        // parts are skipped, and the source list is not modified here.
        List parts = new LinkedList();
        LinkedList part = null;
        boolean inPart = false;
        for (Iterator i = lines.iterator(); i.hasNext();) {
            String line = (String) i.next();
            if (line.equals(VmsgConstants.BEGIN_VPART)) {
                part = new LinkedList();
                inPart = true;
            } else if (line.equals(VmsgConstants.END_VPART)) {
                parts.add(part);
                inPart = false;
            } else {
                if (inPart && (part != null))
                    part.add(line);
            }
        }

        // partCount is set even when it is zero, so appendMmsParts then writes no VPART; in that
        // case the arrays below are not reassigned.
        sessionData.partCount = parts.size();

        if (sessionData.partCount < 1) {
            return;
        }

        // All twelve arrays share partCount as their length and the part's position j as the
        // index.
        sessionData.partSeq = new String[sessionData.partCount];
        sessionData.partContentType = new String[sessionData.partCount];
        sessionData.partName = new String[sessionData.partCount];
        sessionData.partCharset = new String[sessionData.partCount];
        sessionData.partContentDisposition = new String[sessionData.partCount];
        sessionData.partFileName = new String[sessionData.partCount];
        sessionData.partContentId = new String[sessionData.partCount];
        sessionData.partContentLocation = new String[sessionData.partCount];
        sessionData.partContentTypeStart = new String[sessionData.partCount];
        sessionData.partContentTypeType = new String[sessionData.partCount];
        sessionData.partData = new String[sessionData.partCount];
        sessionData.partText = new String[sessionData.partCount];

        for (int j = 0; j < sessionData.partCount; j++) {
            List partProperty = (List) parts.get(j);
            // Each lookup removes its line from this part's list, so only the text and data lines,
            // plus any unrecognised lines, remain for the multiline reads below.
            sessionData.partSeq[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_SEQ_HEADER);
            sessionData.partContentType[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_CONTENT_TYPE_HEADER);
            sessionData.partName[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_NAME_HEADER);
            sessionData.partCharset[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_CHARSET_HEADER);

            sessionData.partContentDisposition[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_CONTENT_DISPOSITION_HEADER);

            // Falls back to the spelling with an underscore in CONTENT_DISPOSITION.
            if (sessionData.partContentDisposition[j] == null) {
                sessionData.partContentDisposition[j] = extractHeader(
                        partProperty, "X-MMS-PART-CONTENT_DISPOSITION:");
            }

            sessionData.partFileName[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_FILENAME_HEADER);
            sessionData.partContentId[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_CONTENT_ID_HEADER);
            sessionData.partContentLocation[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_CONTENT_LOCATION_HEADER);
            sessionData.partContentTypeStart[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_CT_START_HEADER);
            sessionData.partContentTypeType[j] = extractHeader(partProperty,
                    VmsgConstants.MMS_PART_CT_TYPE_HEADER);
            // Data and text values take in every remaining line of the part; text is read first
            // so its lines are removed before data is read; see extractMultilineValue.
            sessionData.partText[j] = extractMultilineValue(partProperty,
                    VmsgConstants.MMS_PART_TEXT_HEADER);
            sessionData.partData[j] = extractMultilineValue(partProperty,
                    VmsgConstants.MMS_PART_DATA_HEADER);
        }
    }

    /**
     * 格式化添加彩信body信息.
     * 
     * @param sessionData 彩信记录
     * @param isInbox 是否是收件箱信息
     * @param boxHeaderString boxHeaderString
     * @param sbuf 输出流
     */
    private static void appendMmsBody(MmsBackupHandler sessionData,
            boolean isInbox, String boxHeaderString, StringBuffer sbuf) {
        sbuf.append(VmsgConstants.BEGIN_VBODY);
        sbuf.append("\r\n");

        sbuf.append(boxHeaderString);
        sbuf.append("\r\n");
        // The read line is written only for inbox messages, matching parseMmsBody, which reads it
        // only for the inbox.
        if (isInbox) {
            if (sessionData.read != 0) {
                sbuf.append("X-READ:READ\r\n");
            } else {
                sbuf.append("X-READ:UNREAD\r\n");
            }
        }

        // A null or empty SIM id is written as 0, so parsing it back yields "0" rather than null.
        if (isNotEmpty(sessionData.subscriptionId)) {
            sbuf.append("X-SIMID:");
            sbuf.append(sessionData.subscriptionId);
            sbuf.append("\r\n");
        } else {
            sbuf.append("X-SIMID:0\r\n");
        }

        // Any nonzero locked value is written as LOCKED, and parseMmsBody maps LOCKED back to 1.
        if (sessionData.locked == 0) {
            sbuf.append("X-LOCKED:UNLOCKED\r\n");
        } else {
            sbuf.append("X-LOCKED:LOCKED\r\n");
        }

        // X-TYPE:MMS is the value parseMmsVMessage accepts and parseSmsVMessage rejects.
        sbuf.append("X-TYPE:MMS\r\n");
        appendProperty(sbuf, "Date:", sessionData.dateString);

        appendMmsHeaders(sessionData, sbuf);

        // The subject is written through appendEncodedProperty under "Subject", the name
        // parseMmsBody decodes it from with decodeFromList.
        appendEncodedProperty(sbuf, "Subject", sessionData.subject);

        sbuf.append(VmsgConstants.END_VBODY);
        sbuf.append("\r\n");
    }

    /**
     * 格式化添加接收发送信息.
     * 
     * @param sessionData 彩信记录
     * @param isInbox 是否是收件箱信息
     * @param sbuf 输出流
     */
    private static void appendMmsAddresses(MmsBackupHandler sessionData,
            boolean isInbox, StringBuffer sbuf) {
        // A received message gets one vCard for its sender, and a sent one gets one vCard per
        // non-empty recipient. For addresses ["111", "", "222"], two vCards are written, and
        // parseMmsAddresses reads back ["111", "222"].
        if (isInbox) {
            if (isNotEmpty(sessionData.fromAddress)) {
                sbuf.append(VmsgConstants.BEGIN_VCARD);
                sbuf.append("\r\n");
                sbuf.append(VmsgConstants.TEL_HEADER);
                sbuf.append(sessionData.fromAddress);
                sbuf.append("\r\n");
                sbuf.append(VmsgConstants.END_VCARD);
                sbuf.append("\r\n");
            }
        } else {
            if ((sessionData.addresses != null) && (sessionData.addresses.length > 0)) {
                for (int k = 0; k < sessionData.addresses.length; k++) {
                    if (isNotEmpty(sessionData.addresses[k])) {
                        sbuf.append(VmsgConstants.BEGIN_VCARD);
                        sbuf.append("\r\n");
                        sbuf.append(VmsgConstants.TEL_HEADER);
                        sbuf.append(sessionData.addresses[k]);
                        sbuf.append("\r\n");
                        sbuf.append(VmsgConstants.END_VCARD);
                        sbuf.append("\r\n");
                    }
                }
            }
        }
    }

    /**
     * 解析彩信地址.
     * 
     * @param sessionData 彩信记录
     * @param isInbox 是否是收件箱信息
     * @param lines 输入信息
     */
    private static void parseMmsAddresses(MmsBackupHandler sessionData,
            boolean isInbox, List lines) {
        if (isInbox) {
            // For a received message only the first TEL: line is taken, with FROMTEL: as the
            // fallback.
            sessionData.fromAddress = extractHeader(lines,
                    VmsgConstants.TEL_HEADER);
            if (sessionData.fromAddress == null) {
                sessionData.fromAddress = extractHeader(lines, "FROMTEL:");
            }
        } else {
            String ad = extractHeader(lines, VmsgConstants.TEL_HEADER);
            if (ad == null) {
                ad = extractHeader(lines, "TOTEL:");
            }

            List ads = new LinkedList();

            // Each pass tries TEL: and then TOTEL:, and every found line is removed, so the loop
            // walks through all such lines in order and ends once neither prefix matches. For
            // "TEL:111" and "TEL:222" it collects ["111", "222"].
            while (ad != null) {
                ads.add(ad);
                ad = extractHeader(lines, VmsgConstants.TEL_HEADER);
                if (ad == null) {
                    ad = extractHeader(lines, "TOTEL:");
                }
            }

            // With no address found, addresses and addressCount are left unchanged.
            if (ads.size() > 0) {
                sessionData.addresses = new String[ads.size()];
                int k = 0;
                for (Iterator i = ads.iterator(); i.hasNext(); k++) {
                    sessionData.addresses[k] = ((String) i.next());
                }
                sessionData.addressCount = ads.size();
            }
        }
    }

    /**
     * 格式化添加短信body.
     * 
     * @param sessionData 短信记录
     * @param isInbox 是否是收件箱信息
     * @param boxHeaderString boxHeaderString
     * @param sbuf 输出流
     */
    private static void appendSmsBody(SmsRestorer sessionData,
            boolean isInbox, String boxHeaderString, StringBuffer sbuf) {
        sbuf.append(VmsgConstants.BEGIN_VBODY);
        sbuf.append("\r\n");

        sbuf.append(boxHeaderString + "\r\n");

        // The read status is written only for the inbox, as parseSmsSender reads it only for
        // received messages.
        if (isInbox) {
            if (sessionData.read != 0) {
                sbuf.append("X-READ:READ\r\n");
            } else {
                sbuf.append("X-READ:UNREAD\r\n");
            }
        }

        // A null or empty SIM id is written as 0.
        if (isNotEmpty(sessionData.simId)) {
            sbuf.append("X-SIMID:" + sessionData.simId + "\r\n");
        } else {
            sbuf.append("X-SIMID:0\r\n");
        }

        if (sessionData.locked == 0) {
            sbuf.append("X-LOCKED:UNLOCKED\r\n");
        } else {
            sbuf.append("X-LOCKED:LOCKED\r\n");
        }

        sbuf.append("X-TYPE:SMS\r\n");
        appendProperty(sbuf, "Date:", sessionData.date);

        // The SMS text is carried in the Subject property; parseSmsFields decodes the body from
        // the same name.
        appendEncodedProperty(sbuf, "Subject", sessionData.body);

        sbuf.append(VmsgConstants.END_VBODY);
        sbuf.append("\r\n");
    }

    /**
     * 解析短信日期及内容字段.
     * 
     * @param lines 输入数据
     * @param sessionData 短信记录
     */
    private static void parseSmsFields(List lines, SmsRestorer sessionData) {
        // Matching is case-sensitive, so "Date:" and then "DATE:" are tried in turn.
        sessionData.date = extractHeader(lines, "Date:");

        if (sessionData.date == null) {
            sessionData.date = extractHeader(lines, "DATE:");
        }

        // The body is decoded from the Subject property, with the uppercase "SUBJECT" as a
        // fallback.
        sessionData.body = decodeFromList(lines, VmsgConstants.SUBJECT_HEADER);

        if (sessionData.body == null) {
            sessionData.body = decodeFromList(lines, "SUBJECT");
        }
    }

    /**
     * 解析彩信vmsg.
     * 
     * @param lines 输入数据
     * @return 结果码
     */
    public static int parseMmsVMessage(List lines) {
        // As for SMS, a missing X-TYPE: is accepted and only a different value fails the task.
        String temp = extractHeader(lines, VmsgConstants.TYPE_HEADER);
        if ((temp != null) && (!temp.equals("MMS"))) {
            return CommDefine.OKB_TASK_FAIL;
        }

        MmsBackupHandler sessionData = new MmsBackupHandler();

        String boxType = extractHeader(lines, VmsgConstants.BOX_HEADER);
        if (boxType == null) {
            boxType = extractHeader(lines, "X-IRMC-BOX:");
        }
        // messageBox uses 1 for received and 2 for sent, the same numbers as the SmsColumns inbox
        // and sent types; only SENTBOX or SENDBOX selects 2.
        sessionData.messageBox = 1;
        boolean isInbox = true;
        if ((boxType != null)
                && ((boxType.equals("SENTBOX")) || (boxType.equals("SENDBOX")))) {
            isInbox = false;
            sessionData.messageBox = 2;
        }

        // The order matters because each step removes the lines it reads. Addresses and
        // message-level headers are taken from the full list before the parts are split out, so
        // those lines never reach a part.
        parseMmsAddresses(sessionData, isInbox, lines);

        parseMmsBody(sessionData, isInbox, lines);

        parseMmsParts(sessionData, lines);

        // Storing the message and the returned result code come from backup.
        return sessionData.backup();
    }

    /**
     * 格式化添加Mms的头信息.
     * 
     * @param sessionData 彩信记录
     * @param sbuf 输出流
     */
    private static void appendMmsHeaders(MmsBackupHandler sessionData,
            StringBuffer sbuf) {
        // Each header written here has a matching lookup in parseMmsHeaders, so a field added to
        // one must be added to the other; the CC and BCC headers carry spareText and spareUri.
        appendProperty(sbuf, VmsgConstants.MMS_CONTENT_TYPE_HEADER,
                sessionData.contentType);
        appendProperty(sbuf, VmsgConstants.MMS_CONTENT_LOCATION_HEADER,
                sessionData.contentLocation);
        appendProperty(sbuf, VmsgConstants.MMS_EXPIRY_HEADER,
                sessionData.expiry);
        appendProperty(sbuf, VmsgConstants.MMS_MSG_CLASS_HEADER,
                sessionData.messageClass);
        appendProperty(sbuf, VmsgConstants.MMS_MESSAGE_TYPE_HEADER,
                sessionData.messageType);
        appendProperty(sbuf, VmsgConstants.MMS_VERSION_HEADER,
                sessionData.mmsVersion);
        appendProperty(sbuf, VmsgConstants.MMS_MESSAGE_SIZE_HEADER,
                sessionData.messageSize);
        appendProperty(sbuf, VmsgConstants.MMS_PRIORITY_HEADER,
                sessionData.priority);
        appendProperty(sbuf, VmsgConstants.MMS_TRAN_ID_HEADER,
                sessionData.transactionId);
        appendProperty(sbuf, VmsgConstants.MMS_CC_HEADER, sessionData.spareText);
        appendProperty(sbuf, VmsgConstants.MMS_BCC_HEADER, sessionData.spareUri);
        appendProperty(sbuf, VmsgConstants.MMS_READ_REPORT_HEADER,
                sessionData.readReport);
        appendProperty(sbuf, VmsgConstants.MMS_DEL_REPORT_HEADER,
                sessionData.deliveryReport);
    }

    /**
     * 解析Mms的头信息.
     * 
     * @param sessionData 彩信记录
     * @param lines 输入数据
     */
    private static void parseMmsHeaders(MmsBackupHandler sessionData, List lines) {
        // None of these message-level X-MMS- prefixes begins any X-MMS-PART- header, so part lines
        // still in the same list are not taken here.
        sessionData.contentType = extractHeader(lines,
                VmsgConstants.MMS_CONTENT_TYPE_HEADER);
        sessionData.contentLocation = extractHeader(lines,
                VmsgConstants.MMS_CONTENT_LOCATION_HEADER);
        sessionData.expiry = extractHeader(lines, VmsgConstants.MMS_EXPIRY_HEADER);
        sessionData.messageClass = extractHeader(lines,
                VmsgConstants.MMS_MSG_CLASS_HEADER);
        sessionData.messageType = extractHeader(lines,
                VmsgConstants.MMS_MESSAGE_TYPE_HEADER);
        sessionData.mmsVersion = extractHeader(lines,
                VmsgConstants.MMS_VERSION_HEADER);
        sessionData.messageSize = extractHeader(lines,
                VmsgConstants.MMS_MESSAGE_SIZE_HEADER);
        sessionData.priority = extractHeader(lines,
                VmsgConstants.MMS_PRIORITY_HEADER);

        sessionData.transactionId = extractHeader(lines,
                VmsgConstants.MMS_TRAN_ID_HEADER);
        sessionData.spareText = extractHeader(lines, VmsgConstants.MMS_CC_HEADER);
        sessionData.spareUri = extractHeader(lines, VmsgConstants.MMS_BCC_HEADER);
        sessionData.readReport = extractHeader(lines,
                VmsgConstants.MMS_READ_REPORT_HEADER);
        sessionData.deliveryReport = extractHeader(lines,
                VmsgConstants.MMS_DEL_REPORT_HEADER);
    }

    /**
     * 解析Mms的body内容.
     * 
     * @param sessionData 彩信记录
     * @param isInbox 是否是收件箱信息
     * @param lines 输入数据
     */
    private static void parseMmsBody(MmsBackupHandler sessionData,
            boolean isInbox, List lines) {
        // The read status is parsed only for received messages, matching the writer; it defaults
        // to 0 and only an exact READ makes it 1.
        if (isInbox) {
            sessionData.read = 0;
            String readStatus = extractHeader(lines, VmsgConstants.READ_HEADER);
            if (readStatus == null) {
                readStatus = extractHeader(lines, "X-STATUS:");
            }
            if ((readStatus != null) && (readStatus.equals("READ"))) {
                sessionData.read = 1;
            }
        }

        sessionData.subscriptionId = extractHeader(lines,
                VmsgConstants.SIMID_HEADER);

        if (sessionData.subscriptionId == null) {
            sessionData.subscriptionId = extractHeader(lines, "X-CARD:");
        }

        sessionData.locked = 0;
        String temp_locked = extractHeader(lines, VmsgConstants.LOCKED_HEADER);
        if ((temp_locked != null) && (temp_locked.equals("LOCKED"))) {
            sessionData.locked = 1;
        }

        // Only the exact "Date:" prefix is tried here, unlike parseSmsFields, which also accepts
        // "DATE:".
        sessionData.dateString = extractHeader(lines, VmsgConstants.DATE_HEADER);

        parseMmsHeaders(sessionData, lines);

        sessionData.subject = decodeFromList(lines,
                VmsgConstants.SUBJECT_HEADER);
        if (sessionData.subject == null) {
            // The fallback takes the text after this header through extractHeader, with no
            // decoding step here.
            String tempSub = extractHeader(lines,
                    "X-TITLE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
            if (tempSub != null) {
                sessionData.subject = tempSub;
            }
        }

        // subjectCharset is set to utf-8 whenever either route found a subject, and is left unset
        // otherwise.
        if (sessionData.subject != null) {
            sessionData.subjectCharset = "utf-8";
        }
    }

    /**
     * 解析短信接收地址.
     * 
     * @param lines 输入数据
     * @param sessionData 短信记录
     */
    private static void parseSmsRecipient(List lines, SmsRestorer sessionData) {
        // Marks the message as sent (type 2); TOTEL: is used only when no TEL: line supplied the
        // address.
        sessionData.type = SmsColumns.MESSAGE_TYPE_SENT;

        if (sessionData.address == null) {
            sessionData.address = extractHeader(lines, "TOTEL:");
        }
    }

    /**
     * 解析短信发送端及已读状态.
     * 
     * @param lines 输入数据
     * @param sessionData 短信记录
     */
    private static void parseSmsSender(List lines, SmsRestorer sessionData) {
        // FROMTEL: is used only when no TEL: line supplied the address.
        if (sessionData.address == null) {
            sessionData.address = extractHeader(lines, "FROMTEL:");
        }

        // Defaults to 0; only an exact READ value under X-READ: or X-STATUS: sets 1.
        sessionData.read = 0;

        String readStatus = extractHeader(lines, VmsgConstants.READ_HEADER);
        if (readStatus == null) {
            readStatus = extractHeader(lines, "X-STATUS:");
        }
        if ((readStatus != null) && (readStatus.equals("READ"))) {
            sessionData.read = 1;
        }
    }

    /**
     * 从输入数据中取出相应字段的值，并移除该行.
     * 
     * @param lines 输入数据
     * @param fieldHeader 查询字段头
     * @return String 返回的字段，未找到时为null
     */
    public static String extractHeader(List lines, String fieldHeader) {
        String result = null;

        String aliasHeader = null;

        // For headers that begin with X-MMS-, an alias is built by swapping that prefix for
        // another one, and a line under either prefix is accepted.
        if (fieldHeader.startsWith("X-MMS-")) {
            aliasHeader = "X-ZTE-MMS-"
                    + fieldHeader.substring("X-MMS-".length());
        }
        // Lines are scanned in order and the first line that matches either prefix wins. Only that
        // line is removed, so calling again returns the next match. The list must allow removal,
        // or List.remove throws.
        for (int k = 0; k < lines.size(); k++) {
            String line = (String) lines.get(k);
            if (line.startsWith(fieldHeader)) {
                // The value is everything after the prefix, untrimmed: "TEL: 123" yields " 123".
                result = line.substring(fieldHeader.length());
                lines.remove(k);
                break;
            }

            if ((aliasHeader != null) && (line.startsWith(aliasHeader))) {
                result = line.substring(aliasHeader.length());
                lines.remove(k);
                break;
            }
        }

        return result;
    }

    /**
     * 取出字段值及其后所有行拼接的内容.
     * 
     * @param lines 输入数据
     * @param fieldHeader 查询字段头
     * @return String 返回，未找到时为null
     */
    private static String extractMultilineValue(List lines, String fieldHeader) {
        StringBuffer sbuf = new StringBuffer("");

        // Only "X-MMS" is cut, so "X-MMS-PART-TEXT:" becomes "-PART-TEXT:", which indexOf then
        // finds anywhere in a line, under the plain prefix or its alias. For "X-MMS-PART-TEXT:hi"
        // the match is at 5, and the value starts at 5 + 11 = 16, giving "hi".
        if (fieldHeader.startsWith("X-MMS-")) {
            fieldHeader = fieldHeader.substring("X-MMS".length());
        }
        boolean found = false;

        for (Iterator i = lines.iterator(); i.hasNext();) {
            String line = (String) i.next();
            // Every line after the match is appended with no separator: "X-MMS-PART-DATA:ab"
            // followed by "cd" gives "abcd". Like extractHeader, the lines taken are removed
            // from the list.
            if (found) {
                sbuf.append(line);
                i.remove();
            } else {
                int j = line.indexOf(fieldHeader);
                if (-1 != j) {
                    sbuf.append(line.substring(j + fieldHeader.length()));
                    found = true;
                    i.remove();
                }
            }
        }

        String result = sbuf.toString();

        // A header found with nothing after it returns an empty string; only an absent header
        // returns null.
        return !found ? null : result;
    }
}
