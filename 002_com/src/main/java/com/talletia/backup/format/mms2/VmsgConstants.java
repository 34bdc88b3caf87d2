/*
 * String tokens of the vMessage text that VMessageCodec writes and parses. BEGIN/END pairs bound
 * the message, vCard, body and part blocks. The header constants end in a colon because
 * extractHeader matches them as line prefixes and returns the text after them. Matching is
 * case-sensitive, which is why the codec also tries literal alternates such as "DATE:" and
 * "X-IRMC-BOX:".
 */
package com.talletia.backup.format.mms2;

public class VmsgConstants {
    public static final String MMS_TRAN_ID_HEADER = "X-MMS-TRAN-ID:";

    public static final String MMS_CC_HEADER = "X-MMS-CC:";

    public static final String MMS_BCC_HEADER = "X-MMS-BCC:";

    public static final String MMS_READ_REPORT_HEADER = "X-MMS-READ-REPORT:";

    public static final String MMS_DEL_REPORT_HEADER = "X-MMS-DEL-REPORT:";

    public static final String MMS_PART_SEQ_HEADER = "X-MMS-PART-SEQ:";

    public static final String MMS_PART_CONTENT_TYPE_HEADER = "X-MMS-PART-CONTENT-TYPE:";

    public static final String MMS_PART_NAME_HEADER = "X-MMS-PART-NAME:";

    public static final String MMS_PART_CHARSET_HEADER = "X-MMS-PART-CHARSET:";

    public static final String MMS_PART_CONTENT_DISPOSITION_HEADER = "X-MMS-PART-CONTENT-DISPOSITION:";

    public static final String MMS_PART_FILENAME_HEADER = "X-MMS-PART-FILENAME:";

    public static final String MMS_PART_CONTENT_ID_HEADER = "X-MMS-PART-CONTENT-ID:";

    public static final String MMS_PART_CONTENT_LOCATION_HEADER = "X-MMS-PART-CONTENT-LOCATION:";

    public static final String MMS_PART_CT_START_HEADER = "X-MMS-PART-CT-START:";

    public static final String MMS_PART_CT_TYPE_HEADER = "X-MMS-PART-CT-TYPE:";

    /**
     * The data and text headers are read through extractMultilineValue, so their values may
     * continue over the following lines of the part.
     */
    public static final String MMS_PART_DATA_HEADER = "X-MMS-PART-DATA:";

    public static final String MMS_PART_TEXT_HEADER = "X-MMS-PART-TEXT:";

    public static final String BEGIN_VMSG = "BEGIN:VMSG";

    public static final String VERSION_1_1 = "VERSION:1.1";

    public static final String END_VMSG = "END:VMSG";

    public static final String BEGIN_VCARD = "BEGIN:VCARD";

    public static final String VERSION_2_1 = "VERSION:2.1";

    public static final String END_VCARD = "END:VCARD";

    public static final String BEGIN_VBODY = "BEGIN:VBODY";

    public static final String END_VBODY = "END:VBODY";

    public static final String BEGIN_VPART = "BEGIN:VPART";

    public static final String END_VPART = "END:VPART";

    /**
     * Matched with startsWith, so it never matches FROMTEL: or TOTEL: lines; the codec looks those
     * up separately.
     */
    public static final String TEL_HEADER = "TEL:";

    public static final String BOX_HEADER = "X-BOX:";

    public static final String READ_HEADER = "X-READ:";

    public static final String SIMID_HEADER = "X-SIMID:";
    
    public static final String LOCKED_HEADER = "X-LOCKED:";

    public static final String TYPE_HEADER = "X-TYPE:";

    public static final String DATE_HEADER = "Date:";

    /**
     * The only header here without a colon; the codec passes it to decodeFromList and
     * appendEncodedProperty rather than to extractHeader.
     */
    public static final String SUBJECT_HEADER = "Subject";

    public static final String MMS_CONTENT_TYPE_HEADER = "X-MMS-CONTENT-TYPE:";

    public static final String MMS_CONTENT_LOCATION_HEADER = "X-MMS-CONTENT-LOCATION:";

    public static final String MMS_EXPIRY_HEADER = "X-MMS-EXPIRY:";

    public static final String MMS_MSG_CLASS_HEADER = "X-MMS-MSG-CLASS:";

    public static final String MMS_MESSAGE_TYPE_HEADER = "X-MMS-MESSAGE-TYPE:";

    public static final String MMS_VERSION_HEADER = "X-MMS-VERSION:";

    public static final String MMS_MESSAGE_SIZE_HEADER = "X-MMS-MESSAGE-SIZE:";

    public static final String MMS_PRIORITY_HEADER = "X-MMS-PRIORITY:";
}
