/*
 * Converts a BackUpList to an XML string and back. parseBackUpList encodes the string as UTF-8
 * bytes and builds a DOM from them. decodeStatus then fills the status from the first
 * MetaProperties element, and decodeItems adds one BackUpDataInfo for each BackUpItem child of the
 * first BackUpList element. encodeBackUpList streams through an XmlSerializer, writing a
 * BackupListResult root, then the MetaProperties block from encodeStatus, then the item list from
 * encodeItemList. The two directions differ: Device, Platform and SwV are written but never read
 * back, and the decoder never checks the root element's name.
 */
package com.talletia.backup.cloudbackup.error;

import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class BackUpListCodec {

    /**
     * Also used as the log tag for every message in this class. It is the same string as
     * ITEM_LIST_TAG.
     */
    static final String LIST_TAG = "BackUpList";

    /**
     * Root element written by the encoder; the decoder only searches below whatever root it finds.
     */
    static final String RESULT_LIST_TAG = "BackupListResult";

    static final String META_TAG = "MetaProperties";

    static final String RESULT_CODE_TAG = "ResultCode";

    static final String DEVICE_TAG = "Device";

    static final String PLATFORM_TAG = "Platform";

    static final String SW_VERSION_TAG = "SwV";

    static final String BACKUP_COUNT_TAG = "BackUpCount";

    static final String ITEM_LIST_TAG = "BackUpList";

    static final String ITEM_TAG = "BackUpItem";

    static final String TYPE_TAG = "Type";

    static final String SIZE_TAG = "Size";

    static final String NUMBER_TAG = "Number";

    static final String TIME_TAG = "Time";

    static final String AVAILABLE_TAG = "Available";

    static final String URL_TAG = "Url";

    /**
     * Prepended to the platform value when encoding, so "19" is written as "Android-19"; nothing
     * strips it when decoding.
     */
    static final String PLATFORM_PREFIX = "Android-";

    /**
     * Returns null for null input or when the XML cannot be parsed. Non-numeric text inside
     * ResultCode, BackUpCount, Type, Size or Number throws NumberFormatException, which is not
     * caught here and reaches the caller.
     */
    public static BackUpList parseBackUpList(String backupItemPackageXml) {
        BackUpList restoreItemList = null;

        if (backupItemPackageXml == null) {
            Log.v(LIST_TAG, "param is wrong");
        } else {
            restoreItemList = new BackUpList();
            try {
                Document doc = createDocument(backupItemPackageXml);
                // Status and items are decoded independently, so either part may be missing,
                // leaving a null status or an empty item list.
                decodeStatus(doc, restoreItemList);
                decodeItems(doc, restoreItemList);
            } catch (SAXException e) {
                // A partly filled list is dropped, so the caller gets either a completed decode or
                // null.
                restoreItemList = null;
                Log.v(LIST_TAG, e.getMessage());
            } catch (IOException e) {
                restoreItemList = null;
                Log.v(LIST_TAG, e.getMessage());
            } catch (ParserConfigurationException e) {
                restoreItemList = null;
                Log.v(LIST_TAG, e.getMessage());
            }
        }
        return restoreItemList;
    }

    /**
     * Returns null for a null list, for an I/O error, or when either encoding step returns false.
     */
    public static String encodeBackUpList(BackUpList restoreItemList) {
        String strOut = null;
        if (null != restoreItemList) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", RESULT_LIST_TAG);
                // The status is written before the items, so MetaProperties comes before
                // BackUpList inside the root.
                if (!encodeStatus(serializer, restoreItemList.getResultStatus())) {
                    Log.v(LIST_TAG, "encodeStatusInfo failed.");
                    // Returning from inside the try still runs the finally block, so the writer is
                    // closed and the partial output is thrown away.
                    return strOut;
                }

                if (!encodeItemList(serializer, restoreItemList)) {
                    Log.v(LIST_TAG, "encodeBackUpDataList failed.");
                    return strOut;
                }

                serializer.endTag("", RESULT_LIST_TAG);
                serializer.endDocument();
                strOut = writer.toString();
            } catch (IOException e) {
                Log.v(LIST_TAG, e.getMessage());
            } finally {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.v(LIST_TAG, e.getMessage());
                }
            }
        }
        return strOut;
    }

    /**
     * getElementsByTagName searches every descendant of the root element, but not the root itself,
     * in document order. Nested matches count, and item(0) is the first one met.
     */
    private static NodeList findElements(Document doc, String name) {
        return doc.getDocumentElement().getElementsByTagName(name);
    }

    private static boolean decodeStatus(Document doc, BackUpList item_list) {
        if (null == doc || null == item_list) {
            return false;
        }
        // Only the first MetaProperties element is used.
        NodeList meta = findElements(doc, META_TAG);
        if (meta.getLength() == 0) {
            Log.v(LIST_TAG, "not contain results");
            return true;
        }

        Node resultsNode = meta.item(0);
        NodeList results_list = resultsNode.getChildNodes();
        ResultStatus status = null;

        int nodeSize = results_list.getLength();
        // An empty MetaProperties leaves the status null. Any child at all, even a lone whitespace
        // text node, creates a status holding the constructor defaults.
        if (nodeSize == 0) {
            return true;
        } else {
            status = new ResultStatus();
        }

        // Children are matched by name. Text nodes and other tags such as Device or Platform are
        // skipped, so only the result code and backup count come from the XML.
        for (int i = 0; i < nodeSize; i++) {
            Node node = results_list.item(i);
            String name = node.getNodeName();
            String value = node.getTextContent();
            if (name.equals(RESULT_CODE_TAG)) {
                status.setResultCode(Integer.parseInt(value));
                Log.d(LIST_TAG, "result.resultCode=" + value);
            } else if (name.equals(BACKUP_COUNT_TAG)) {
                status.setBackUpCount(Integer.parseInt(value));
                Log.d(LIST_TAG, "resultCount=" + value);
            }
        }
        item_list.setResultStatus(status);
        return true;
    }

    /**
     * Returns false for an unrecognized field, but decodeItem ignores the result, so unknown tags
     * and whitespace text nodes are skipped without notice.
     */
    private static boolean decodeItemField(Node node, BackUpDataInfo item) {
        if (null == node) {
            return false;
        }
        boolean ret = false;

        String fieldName = node.getNodeName();
        String fieldValue = node.getTextContent();

        if (fieldName.equals(TYPE_TAG)) {
            int type = Integer.parseInt(fieldValue);
            item.setType(type);
        } else if (fieldName.equals(SIZE_TAG)) {
            long size = Long.parseLong(fieldValue);
            item.setSize(size);
        } else if (fieldName.equals(NUMBER_TAG)) {
            int number = Integer.parseInt(fieldValue);
            item.setNum(number);
        } else if (fieldName.equals(TIME_TAG)) {
            item.setTime(fieldValue);
        } else if (fieldName.equals(AVAILABLE_TAG)) {
            item.setAvailable(fieldValue);
        } else if (fieldName.equals(URL_TAG)) {
            item.setUrl(fieldValue);
        } else {
            return ret;
        }
        ret = true;
        return ret;
    }

    private static boolean decodeItem(Node node, BackUpList item_list) {
        if (null == node) {
            return false;
        }

        NodeList fieldList = node.getChildNodes();
        if (null == fieldList) {
            return true;
        }

        int length = fieldList.getLength();
        // An element with no child nodes adds no item. One holding only whitespace adds an item
        // with no field set.
        if (length == 0) {
            return true;
        }
        BackUpDataInfo item = new BackUpDataInfo();
        for (int i = 0; i < length; i++) {
            Node fieldNode = fieldList.item(i);
            decodeItemField(fieldNode, item);
        }
        item_list.addItem(item);
        return true;
    }

    /**
     * Type, Size and Number are always written. Time, Available and Url are written only when
     * non-null, and the decoder calls no setter for a field that is absent.
     */
    private static boolean encodeItem(XmlSerializer serializer, BackUpDataInfo item) throws IOException {
        if (null == serializer || null == item) {
            return false;
        }

        serializer.startTag("", ITEM_TAG);

        serializer.startTag("", TYPE_TAG);
        serializer.text(Integer.toString(item.getType()));
        serializer.endTag("", TYPE_TAG);

        serializer.startTag("", SIZE_TAG);
        serializer.text(Long.toString(item.getSize()));
        serializer.endTag("", SIZE_TAG);

        serializer.startTag("", NUMBER_TAG);
        serializer.text(Integer.toString(item.getNum()));
        serializer.endTag("", NUMBER_TAG);

        if (null != item.getTime()) {
            serializer.startTag("", TIME_TAG);
            serializer.text(item.getTime());
            serializer.endTag("", TIME_TAG);
        }

        if (null != item.getAvailable()) {
            serializer.startTag("", AVAILABLE_TAG);
            serializer.text(item.getAvailable());
            serializer.endTag("", AVAILABLE_TAG);
        }

        if (null != item.getUrl()) {
            serializer.startTag("", URL_TAG);
            serializer.text(item.getUrl());
            serializer.endTag("", URL_TAG);
        }

        serializer.endTag("", ITEM_TAG);
        return true;
    }

    private static boolean encodeItemList(XmlSerializer serializer, BackUpList restoreItemList) throws IOException {
        if (null == serializer || null == restoreItemList) {
            return false;

        }
        int length = restoreItemList.getItemCount();
        // An empty list writes no BackUpList element at all, which the decoder reads back as an
        // empty list.
        if (length == 0) {
            Log.v(LIST_TAG, "DataList length is 0");
            return true;
        }
        serializer.startTag("", ITEM_LIST_TAG);
        for (int i = 0; i < length; i++) {
            // A null item makes this return false, which in turn makes encodeBackUpList return
            // null.
            if (!encodeItem(serializer, restoreItemList.getItem(i))) {
                return false;
            }
        }
        serializer.endTag("", ITEM_LIST_TAG);

        return true;
    }

    private static boolean encodeStatus(XmlSerializer serializer, ResultStatus result) throws IOException {
        if (null == serializer) {
            return false;
        }
        // A null status leaves out MetaProperties entirely and still counts as success; decoding
        // that output then leaves the status null.
        if (null == result) {
            Log.v(LIST_TAG, "do not encode status");
            return true;
        }

        serializer.startTag("", META_TAG);

        serializer.startTag("", DEVICE_TAG);
        serializer.text(result.getDevice());
        serializer.endTag("", DEVICE_TAG);

        serializer.startTag("", PLATFORM_TAG);
        serializer.text(PLATFORM_PREFIX + result.getPlatform());
        serializer.endTag("", PLATFORM_TAG);

        serializer.startTag("", SW_VERSION_TAG);
        serializer.text(result.getSwVersion());
        serializer.endTag("", SW_VERSION_TAG);

        serializer.startTag("", RESULT_CODE_TAG);
        serializer.text(Integer.toString(result.getResultCode()));
        serializer.endTag("", RESULT_CODE_TAG);

        serializer.startTag("", BACKUP_COUNT_TAG);
        serializer.text(Integer.toString(result.getBackUpCount()));
        serializer.endTag("", BACKUP_COUNT_TAG);

        serializer.endTag("", META_TAG);
        return true;
    }

    /**
     * Unlike parseBackUpList, this lets parser exceptions reach the caller.
     */
    public static Document parseDocument(String xmlString) throws IOException, ParserConfigurationException,
            SAXException {
        return createDocument(xmlString);
    }

    private static boolean decodeItems(Document doc, BackUpList item_list) {
        if (null == doc) {
            return false;
        }
        NodeList resultlist = findElements(doc, ITEM_LIST_TAG);
        if (resultlist.getLength() == 0) {
            Log.v(LIST_TAG, "BackUpList is null");
            return true;
        }

        Node resultsNode = resultlist.item(0);
        NodeList item_list_elements = resultsNode.getChildNodes();
        int length = item_list_elements.getLength();

        // Clearing first means the items come only from this element, even if the list already
        // held some.
        item_list.clearItems();

        for (int i = 0; i < length; i++) {
            Node node = item_list_elements.item(i);
            String name = node.getNodeName();
            // Only direct children named BackUpItem are decoded; deeper ones are ignored.
            if (name != null && name.equals(ITEM_TAG)) {
                decodeItem(node, item_list);
            }
        }
        return true;
    }

    private static Document createDocument(String backupItemPackageXml) throws IOException,
            ParserConfigurationException, SAXException {
        // The string is turned into UTF-8 bytes before parsing. getBytes may throw
        // UnsupportedEncodingException, which is an IOException and so is caught by
        // parseBackUpList.
        ByteArrayInputStream in = new ByteArrayInputStream(backupItemPackageXml.getBytes("utf-8"));
        InputSource src = new InputSource(in);
        DocumentBuilder builder;
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        builder = domfac.newDocumentBuilder();
        return builder.parse(src);
    }
}
