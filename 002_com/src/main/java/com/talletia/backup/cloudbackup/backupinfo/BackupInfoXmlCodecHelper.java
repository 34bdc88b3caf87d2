/*
 * Converts a BackUpInfo to and from a backup list XML document. encode drives an Android
 * XmlSerializer under a BackupListResult root, writing the status block and then the item list,
 * and returns the text or null on any failure. decode parses the text into a DOM Document and
 * fills a new BackUpInfo from the first MetaProperties element and the first BackUpList element.
 * Both directions share the tag name constants, so renaming one changes both the written format
 * and what is read back. Of the status block, only ResultCode and BackUpCount are read back;
 * Device, Platform and SwV are written but never parsed.
 */
package com.talletia.backup.cloudbackup.backupinfo;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class BackupInfoXmlCodecHelper {
    static final String TAG = "BackUpList";
    /**
     * Name of the root element; the constants below name the elements nested under it, listed in
     * the order encode writes them.
     */
    static final String TITLE = "BackupListResult";
    static final String RESULT = "MetaProperties";
    static final String RESULT_CODE = "ResultCode";
    static final String RESULT_COUNT = "BackUpCount";
    static final String RESULT_DEVICE = "Device";
    static final String RESULT_PLATFORM = "Platform";
    /**
     * Prefixed to the status platform value, so a platform of 13 is written as Android-13; decode
     * never reads Platform, so the prefix is never stripped.
     */
    static final String PLATFORM_STR = "Android-";
    static final String RESULT_SVW = "SwV";
    static final String BACKUPLIST = "BackUpList";
    static final String BACKUPITEM = "BackUpItem";
    static final String TYPE = "Type";
    static final String SIZE = "Size";
    static final String NUM = "Number";
    static final String TIME = "Time";
    static final String AVAILABLE = "Available";
    static final String URL = "Url";

    /**
     * Returns the whole document as a string, or null when info is null, when a helper rejects its
     * input, or when the serializer throws IOException. result is assigned only after endDocument,
     * so every early return gives the caller null rather than partial XML.
     */
    public static String encode(BackUpInfo info) {
        if(info == null) {
            return null;
        }
        XmlSerializer s = Xml.newSerializer();
        String result = null;
        StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            // Writes the XML declaration with UTF-8 encoding and standalone set to yes.
            s.startDocument("UTF-8", true);
            s.startTag("", TITLE);
            // Status is written before the list, so MetaProperties comes before BackUpList inside
            // the root.
            if(!encodeStatusInfo(s, info.getStatusInfo())) {
                Log.v(TAG, "encodeStatusInfo failed.");
                return null;
            }
            if(!encodeBackUpDataList(s, info)) {
                Log.v(TAG, "encodeBackUpDataList failed.");
                return null;
            }
            s.endTag("", TITLE);
            s.endDocument();
            result = w.toString();
        } catch (IOException e){ 
            Log.v(TAG, e.getMessage());
            return null;
        } finally {
            // StringWriter.close has no effect, but it sits in finally so it also runs on the
            // early returns inside try.
            try {
                w.close();
            } catch (IOException e) {
                Log.v(TAG, e.getMessage());
            }
        }
        return result;
    }
    
    /**
     * Writes one MetaProperties element with Device, Platform, SwV, ResultCode and BackUpCount
     * children. A null info is not an error: it returns true and the element is left out, so the
     * document has no status block. Only a null serializer yields false.
     */
    private static boolean encodeStatusInfo (XmlSerializer s,
            BackUpStatusInfo info) throws IOException {
        if (s == null) {
            return false;
        }
        
        if(info == null) {
            Log.v(TAG,"do not encode status");
            return true;
        }
        s.startTag("", RESULT);
        s.startTag("", RESULT_DEVICE);
        s.text(info.getDevice());
        s.endTag("", RESULT_DEVICE);
        s.startTag("", RESULT_PLATFORM);
        s.text(PLATFORM_STR + info.getPlatform());
        s.endTag("", RESULT_PLATFORM);
        s.startTag("", RESULT_SVW);
        s.text(info.getSwV());
        s.endTag("", RESULT_SVW);
        s.startTag("", RESULT_CODE);
        s.text(Integer.toString(info.getCode()));
        s.endTag("", RESULT_CODE);
        s.startTag("", RESULT_COUNT);
        s.text(Integer.toString(info.getCount()));
        s.endTag("", RESULT_COUNT);
        s.endTag("", RESULT);
        return true;
    }
    
    /**
     * Wraps every item in a single BackUpList element. An empty list returns true without writing
     * that element, so a decoded copy of such a document has no items. The first null item returns
     * false with the list tag still open, and encode then returns null; for example, three items
     * with the second one null produce no output.
     */
    private static boolean encodeBackUpDataList(XmlSerializer s,
            BackUpInfo info) throws IOException {

        if ((s == null) || (info == null)) {
            return false;
        }
        int dataListLen = info.getDataListLength();
        if(dataListLen == 0) {
            Log.v(TAG, "DataList length is 0");
            return true;
        }
        s.startTag("", BACKUPLIST);
        for(int index = 0; index < dataListLen; index++) {
            BackUpDataInfo data = info.getBackUpData(index);
            if (!encodeBaskUpData(s, data)) {
                return false;
            }
        }
        s.endTag("", BACKUPLIST);
        return true;
    }
    
    /**
     * Type, Size and Number are always written as decimal text. Time, Available and Url appear
     * only when non-null, so on decode those fields keep whatever default BackUpDataInfo gives
     * them.
     */
    private static boolean encodeBaskUpData(XmlSerializer s, BackUpDataInfo data
            ) throws IOException {
        if ((s == null) || (data == null)) {
            return false;
        }
        s.startTag("", BACKUPITEM);
        s.startTag("", TYPE);
        s.text(Integer.toString(data.getType()));
        s.endTag("", TYPE);
        s.startTag("", SIZE);
        s.text(Long.toString(data.getSize()));
        s.endTag("", SIZE);
        s.startTag("", NUM);
        s.text(Integer.toString(data.getNum()));
        s.endTag("", NUM);
        if(data.getTime() != null) {
            s.startTag("", TIME);
            s.text(data.getTime());
            s.endTag("", TIME);
        }
        
        if(data.getAvailable() != null) {
            s.startTag("", AVAILABLE);
            s.text(data.getAvailable());
            s.endTag("", AVAILABLE);
        }
        
        if(data.getUrl() != null) {
            s.startTag("", URL);
            s.text(data.getUrl());
            s.endTag("", URL);
        }
        s.endTag("", BACKUPITEM);
        return true;
    }
    
    /**
     * Builds a fresh BackUpInfo and fills its status and items from the parsed document. A null
     * string returns null, and so does any parse, IO or parser setup failure; the boolean results
     * of the two parser helpers are not checked.
     */
    public static BackUpInfo decode(String strXmlData) {
        BackUpInfo retBackUpInfo = null;
        if (strXmlData == null) {
            Log.v(TAG,"param is wrong");
            return null;
        } else {
            retBackUpInfo = new BackUpInfo();
        }
        
        try {
            Document doc = getXmlDocFromString(strXmlData);
            parserStatus(doc, retBackUpInfo);
            parserBackupList(doc, retBackUpInfo);
        } catch (SAXException e) {
            Log.v(TAG, e.getMessage());
            return null;
        } catch (IOException e) {
            Log.v(TAG, e.getMessage());
            return null;
        } catch (ParserConfigurationException e) {
            Log.v(TAG, e.getMessage());
            return null;
        }
        return retBackUpInfo;
    }

    /**
     * getElementsByTagName matches at any depth under the root, in document order, so callers that
     * take item(0) get the first matching element wherever it is nested.
     */
    private static NodeList getNodeListByName(Document doc, String name) {
        return doc.getDocumentElement().getElementsByTagName(name);
    }
    
    /**
     * Encodes the string as UTF-8 bytes and parses them into a DOM Document with a default
     * factory.
     */
    private static Document getXmlDocFromString(String strRetXmlData) throws ParserConfigurationException,
            IOException, SAXException {
        ByteArrayInputStream byteis = new ByteArrayInputStream(strRetXmlData.getBytes("utf-8"));
        InputSource isrc = new InputSource(byteis);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities from received content
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // If the parser does not support these features, the failure is logged and parsing
            // goes on with the factory defaults.
            Log.v(TAG, "external entity features not supported");
        }
        return  factory.newDocumentBuilder().parse(isrc);
    }

    /**
     * Public entry to the same parsing, so other classes get the identical factory setup.
     */
    public static Document getXmlDocFromStringExport(String strRetXmlData) throws ParserConfigurationException,
            IOException, SAXException {
        return getXmlDocFromString(strRetXmlData);
    }

    /**
     * Reads only ResultCode and BackUpCount from the first MetaProperties element and parses each
     * as a decimal int. A missing or empty status block returns true without setting status.
     * Whitespace text nodes and other children match neither constant and are skipped.
     */
    private static boolean parserStatus(Document doc, BackUpInfo backupInfo) {
        boolean result = true;
        if (doc == null || backupInfo == null) {
            return false;
        }
        
        NodeList statusList = getNodeListByName(doc, RESULT);
        if (0 == statusList.getLength()) {
            Log.v(TAG, "not contain results");
            return result;
        }
        
        NodeList statusChlidList = statusList.item(0).getChildNodes();
        int len = statusChlidList.getLength();
        if (0 == len) {
            return result;
        }
        BackUpStatusInfo status = new BackUpStatusInfo();
        for (int index = 0; index < len; index++) {
            Node node = statusChlidList.item(index);
            String nodeName = node.getNodeName();
            String nodeVal = node.getTextContent();
            if (nodeName.equals(RESULT_CODE)) {
                status.setCode(Integer.parseInt(nodeVal));
                Log.d(TAG, "result.resultCode=" + nodeVal);
            } else if (nodeName.equals(RESULT_COUNT)) {
                status.setCount(Integer.parseInt(nodeVal));
                Log.d(TAG, "resultCount=" + nodeVal);
            }
        }
        // Status is attached only after the loop, so a block that holds neither field still sets a
        // status with the BackUpStatusInfo defaults.
        backupInfo.setStatusInfo(status);
        
        return result;
    }
    
    /**
     * Only the first BackUpList element is read. A document without one counts as success and no
     * items are touched.
     */
    private static boolean parserBackupList(Document doc, BackUpInfo backupInfo) {
        if(doc == null) {
            return false;
        }
        
        boolean result = false;
        NodeList list = getNodeListByName(doc, BACKUPLIST);
        int listCnt = list.getLength();
        
        if (0 == listCnt) {
            Log.v(TAG, "BackUpList is null");
            result = true;
        } else {
            NodeList childList = list.item(0).getChildNodes();
            int itemCount = childList.getLength();
            
            // Existing items are dropped before the children are added, so the parsed list
            // replaces what backupInfo held instead of extending it.
            backupInfo.removeAllBackUpData();
            for (int index = 0; index < itemCount; index++) {
                Node node = childList.item(index);
                String nodeName = node.getNodeName();
                // Only BackUpItem children are taken; whitespace text between items has the node
                // name #text and is passed over.
                if (nodeName != null && nodeName.equals(BACKUPITEM)) {
                    parserBackupListItems(node, backupInfo);
                }
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Creates one BackUpDataInfo for each item element that has any child node, even whitespace
     * only, and appends it once every child has been applied. An item with no children adds
     * nothing.
     */
    private static boolean parserBackupListItems(Node node, BackUpInfo backupInfo) {
        boolean bRet = true;
        if (node == null) {
            return false;
        }
        NodeList childList = node.getChildNodes();
        if (childList != null) {
            int len = childList.getLength();
            if (0 == len) {
                return bRet;
            }
            BackUpDataInfo data = new BackUpDataInfo();
            for (int j = 0; j < len; j++) {
                Node childNode = childList.item(j);
                parserBackupItem(childNode, data);
            }
            backupInfo.addBackUpData(data);
        }
        return bRet;
    }
    
    /**
     * Sets the field whose tag matches this child node: Type and Number are parsed as int, Size as
     * long, and Time, Available and Url are kept as raw text. Any other node, including whitespace
     * text, returns false, and the caller ignores that result.
     */
    private static boolean parserBackupItem(Node node, BackUpDataInfo data) {
        boolean result = false;
        if (node == null) {
            return result;
        }
        String nodeName = node.getNodeName();
        String nodeVal = node.getTextContent();
        if (nodeName.equals(TYPE)) {
            data.setType(Integer.parseInt(nodeVal));
        } else if (nodeName.equals(SIZE)) {
            data.setSize(Long.parseLong(nodeVal));
        } else if (nodeName.equals(NUM)) {
            data.setNum(Integer.parseInt(nodeVal));
        } else if (nodeName.equals(TIME)) {
            data.setTime(nodeVal);
        } else if (nodeName.equals(AVAILABLE)) {
            data.setAvailable(nodeVal);
        } else if (nodeName.equals(URL)) {
            data.setUrl(nodeVal);
        } else {
            return result;
        }
        result = true;
        return result;
    }
}
