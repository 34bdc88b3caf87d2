/*
 * Builds the backup index XML in memory. startDocument creates a serializer over a StringWriter
 * and opens the root mms element; writeRecord adds one self-contained record element per message.
 * endDocument closes the root, after which getXml returns the full text. Calls must follow this
 * order on one instance, since the other methods use the serializer that startDocument creates.
 */
package com.talletia.backup.format.mms;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * mms xml 文件管理类
 */
public class MmsXmlWriter {
    XmlSerializer serializer = null;
    StringWriter buffer = null;

    public boolean startDocument() {
        boolean result = false;
        serializer = Xml.newSerializer();
        buffer = new StringWriter();
        try {
            serializer.setOutput(buffer);
            // No encoding is declared, and standalone is false.
            serializer.startDocument(null, false);
            serializer.startTag("", "mms");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean writeRecord(MmsRecord element) {
        boolean result = false;
        try {
            // Attribute values come from the record getters, which return empty strings, or 0 for
            // SIM and locked, in place of null.
            serializer.startTag("", MmsXmlTags.TAG_RECORD);
            serializer.attribute("", MmsXmlTags.ATTR_ID, element.getId());
            serializer.attribute("", MmsXmlTags.ATTR_READ, element.getRead());
            serializer.attribute("", MmsXmlTags.ATTR_LOCAL_DATE, element.getLocalDate());
            serializer.attribute("", MmsXmlTags.ATTR_ST, element.getSt());
            serializer.attribute("", MmsXmlTags.ATTR_MSG_BOX, element.getMsgBox());
            serializer.attribute("", MmsXmlTags.ATTR_DATE, element.getDate());
            serializer.attribute("", MmsXmlTags.ATTR_SIZE, element.getSize());
            serializer.attribute("", MmsXmlTags.ATTR_SIM_ID, element.getSimId());
            serializer.attribute("", MmsXmlTags.ATTR_LOCKED, element.getLocked());
            serializer.endTag("", MmsXmlTags.TAG_RECORD);
            result = true;
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public boolean endDocument() {
        boolean result = false;
        try {
            serializer.endTag("", "mms");
            serializer.endDocument();
            result = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * get result after all operator done.
     * 
     * @return the xml text, or null if the document was never started
     */
    public String getXml() {
        return buffer != null ? buffer.toString() : null;
    }

}
