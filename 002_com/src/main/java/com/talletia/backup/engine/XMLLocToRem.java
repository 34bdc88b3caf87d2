/*
 * Reads a local backup description XML and turns it into a backup list report. parse loads the
 * file with DOM, takes the text of the first devicetype and system elements, and collects one
 * Component per component element (name and id attributes, folder and count text). getXmlStr then
 * writes a BackupListResult document from those fields. It matches each component to a composer's
 * size through the maps inherited from XMLProcess. parse must succeed before getXmlStr runs;
 * otherwise the device and platform values are null and the list is empty.
 */
package com.talletia.backup.engine;

import android.util.Xml;

import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class XMLLocToRem extends XMLProcess {
    private String deviceValue = null;
    private String systemValue = null;
    /**
     * Filled by parse; nothing in this class clears it, so repeated parse calls add to the same
     * list.
     */
    private ArrayList<Component> componentList = new ArrayList<Component>();

    @Override
    public boolean parse(String filePath) {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // reject DOCTYPE declarations so external entities are never resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        // Any parse or IO failure in the block below returns false before any field is set.
        Document doc = null;
        boolean result = false;
        Element docEle;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(new File(filePath));

            doc.normalize();
            docEle = doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
        // Only the first devicetype element counts, and its first child node's value becomes
        // deviceValue. A missing element, or one with no child, makes parse fail.
        NodeList nList = docEle.getElementsByTagName("devicetype");
        if (nList != null && nList.getLength() > 0) {
            Element eDevice = (Element) nList.item(0);
            if (eDevice.getFirstChild() == null) return false;
            deviceValue = eDevice.getFirstChild().getNodeValue();
            Logging.d(deviceValue);
        } else {
            return false;
        }

        // The same rule applies to the platform text from the first system element.
        nList = docEle.getElementsByTagName("system");
        if (nList != null && nList.getLength() > 0) {
            Element eDevice = (Element) nList.item(0);
            if (eDevice.getFirstChild() == null) return false;
            systemValue = eDevice.getFirstChild().getNodeValue();
            Logging.d(systemValue);
        } else {
            return false;
        }

        nList = docEle.getElementsByTagName("component");
        // A file with no component elements still parses as success and leaves the list empty.
        if (nList != null && nList.getLength() > 0) {
            try {
                for (int i = 0; i < nList.getLength(); i++) {
                    Element eComponent = (Element) nList.item(i);

                    // A component without a folder or count child, or with an empty one, raises a
                    // NullPointerException that the catch turns into false. Components added
                    // before it stay in the list.
                    Element eFolder = (Element) eComponent.getElementsByTagName("folder").item(0);
                    Element eCount = (Element) eComponent.getElementsByTagName("count").item(0);

                    String nameValue = eComponent.getAttribute("name");
                    String idValue = eComponent.getAttribute("id");
                    String folderValue = eFolder.getFirstChild().getNodeValue();
                    String countValue = eCount.getFirstChild().getNodeValue();

                    Logging.d(nameValue);
                    Logging.d(idValue);
                    Logging.d(folderValue);
                    Logging.d(countValue);

                    componentList.add(new Component(nameValue, idValue, folderValue, countValue));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        result = true;
        return result;
    }

    /**
     * Writes MetaProperties first: device, platform, fixed version, result code and the component
     * count. Then it writes one BackUpItem per component in parse order. Returns null if
     * serialization throws.
     */
    private String getXmlStr(List<Composer> composerList) {

        String xml = null;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "BackupListResult");

            serializer.startTag("", "MetaProperties");
            serializer.startTag("", "Device").text(deviceValue).endTag("", "Device");
            serializer.startTag("", "Platform").text(systemValue).endTag("", "Platform");
            serializer.startTag("", "SwV").text(getSwV()).endTag("", "SwV");
            serializer.startTag("", "ResultCode").text(getResultCode()).endTag("", "ResultCode");
            serializer.startTag("", "BackUpCount").text(Integer.toString(componentList.size())).endTag("", "BackUpCount");
            serializer.endTag("", "MetaProperties");

            serializer.startTag("", "BackUpList");
            for (int i = 0; i < componentList.size(); i++) {
                serializer.startTag("", "BackUpItem");

                // The Type text comes from nameToTypeMap, keyed by the component's name attribute.
                serializer.startTag("", "Type").text(nameToTypeMap.get(componentList.get(i).getName())).endTag("", "Type");
                serializer.startTag("", "Size").text(getSize(composerList, componentList.get(i).getName())).endTag("", "Size");
                serializer.startTag("", "Number").text(componentList.get(i).getCount()).endTag("", "Number");
                // Each item is stamped with the current time when it is written, not with a time
                // read from the file.
                serializer.startTag("", "Time").text(getTime()).endTag("", "Time");
                serializer.startTag("", "Available").text(getAvailable()).endTag("", "Available");
                serializer.startTag("", "Url").text(componentList.get(i).getFolder()).endTag("", "Url");

                serializer.endTag("", "BackUpItem");
            }
            serializer.endTag("", "BackUpList");
            serializer.endTag("", "BackupListResult");
            serializer.endDocument();

            xml = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return xml;
    }

    private String getSwV() {
        return "1.0";
    }

    private String getResultCode() {
        return "200";
    }

    /**
     * Formats the current local time with four spaces between the date part and the time part.
     */
    private String getTime() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        StringBuffer strDate = new StringBuffer();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd    HH:mm:ss");
        strDate.append(formatter.format(date));
        return strDate.toString();
    }

    private String getAvailable() {
        return "Y";
    }

    /**
     * Scans the composers for the first one whose type maps through dataTypeToNameMap to this name
     * and returns its size. No match gives "0".
     */
    private String getSize(List<Composer> composerList, String name) {
        long size = 0;
        for (int i = 0; i < composerList.size(); i++) {
            Composer composer = composerList.get(i);
            if (name.equals(dataTypeToNameMap.get(composer.getType()))) {
                size = composer.getSize();
                break;
            }
        }
        return Long.toString(size);
    }
}
