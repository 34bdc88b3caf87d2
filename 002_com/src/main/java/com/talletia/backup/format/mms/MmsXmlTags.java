/*
 * Names of the record element and its attributes, shared by MmsXmlWriter and MmsXmlParser; read
 * and locked use isread and islocked instead of the database column names.
 */
package com.talletia.backup.format.mms;

/**
 * All the mms tags used in the Xml.
 */
public class MmsXmlTags {

    public static final String TAG_RECORD = "record";

    public static final String ATTR_ID = "_id";
    public static final String ATTR_READ = "isread";
    public static final String ATTR_LOCAL_DATE = "local_date";
    public static final String ATTR_ST = "st";
    public static final String ATTR_MSG_BOX = "msg_box";
    public static final String ATTR_DATE = "date";
    public static final String ATTR_SIZE = "m_size";

    public static final String ATTR_SIM_ID = "sim_id";
    public static final String ATTR_LOCKED = "islocked";

}
