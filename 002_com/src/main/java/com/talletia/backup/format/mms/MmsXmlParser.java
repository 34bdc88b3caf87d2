/*
 * Turns the index XML written by MmsXmlWriter back into a list of MmsRecord objects with a pull
 * parser. parse passes each event to handleEvent, which fills a new record from the attributes of
 * every record start tag and adds it to the list when the matching end tag arrives. recordCount
 * counts record start tags across all parse calls on one instance.
 */
package com.talletia.backup.format.mms;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * mmsxml解析类。
 */
public class MmsXmlParser {
    private static final String TAG = "MmsXmlParser";

    /**
     * Returns the record being built, so that parse can pass it back in with the next event.
     */
    private MmsRecord handleEvent(MmsRecord record, ArrayList records, XmlPullParser parser,
            int eventType) {

        switch (eventType) {
        // 文档开始事件
            case XmlPullParser.START_DOCUMENT:
                break;

            // 元素开始事件
            case XmlPullParser.START_TAG:
                // 创建一个新的对象
                record = new MmsRecord();
                // A fresh record is created on every start tag, the root included, but only record
                // tags have their attributes copied and are counted.
                if (parser.getName().equals(MmsXmlTags.TAG_RECORD)) {
                    recordCount++;
                    int length = parser.getAttributeCount();
                    for (int i = 0; i < length; i++) {
                        String name = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        setField(record, name, value);
                        Log.d(TAG, "name:" + name + ",value:" + value);
                    }
                }
                break;

            // 元素结束事件
            case XmlPullParser.END_TAG:
                // 判断结束的节点是否为record元素，是的话归并到records集合中
                if (parser.getName().equals(MmsXmlTags.TAG_RECORD) && record != null) {
                    // As long as record tags have no child elements, the object added here is the
                    // one filled at the same tag's start.
                    records.add(record);
                }
                break;

            // 文档结束事件
            case XmlPullParser.END_DOCUMENT:
                break;
        }

        return record;
    }

    /**
     * Unknown attribute names are ignored; a missing attribute leaves the field null, so its
     * getter's default applies.
     */
    private void setField(MmsRecord record, String name, String value) {
        if (name.equals(MmsXmlTags.ATTR_ID)) {
            record.setId(value);
        } else if (name.equals(MmsXmlTags.ATTR_READ)) {
            record.setRead(value);
        } else if (name.equals(MmsXmlTags.ATTR_LOCAL_DATE)) {
            record.setLocalDate(value);
        } else if (name.equals(MmsXmlTags.ATTR_ST)) {
            record.setSt(value);
        } else if (name.equals(MmsXmlTags.ATTR_MSG_BOX)) {
            record.setMsgBox(value);
        } else if (name.equals(MmsXmlTags.ATTR_DATE)) {
            record.setDate(value);
        } else if (name.equals(MmsXmlTags.ATTR_SIZE)) {
            record.setSize(value);
        } else if (name.equals(MmsXmlTags.ATTR_SIM_ID)) {
            record.setSimId(value);
        } else if (name.equals(MmsXmlTags.ATTR_LOCKED)) {
            record.setLocked(value);
        }
    }

    /**
     * Never reset, so reusing one parser adds to the earlier count; it also includes records
     * reached before a parse error.
     */
    public int recordCount = 0;

    public ArrayList parse(String xmlString) {
        MmsRecord record = null;
        ArrayList records = new ArrayList();
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = pullFactory.newPullParser();
            pullParser.setInput(new StringReader(xmlString));

            // 产生第一个事件
            int eventType = pullParser.getEventType();
            // 只要不是文档结束事件，就循环
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // 将当前事件传到处理函数，根据当前事件的不同调用不同的处理函数
                record = handleEvent(record, records, pullParser, eventType);
                // 获得下一个事件类型
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "parse mms xml failed", e);
            // Any parse failure is rethrown unchecked, so a malformed file gives no partial list.
            throw new IllegalStateException("parse mms xml failed", e);
        }
        return records;
    }

}
