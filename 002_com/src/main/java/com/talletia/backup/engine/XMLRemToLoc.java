/*
 * Reads a remote backup list into Component entries, overwrites their counts from restore item
 * info, and writes the result in local XML format. parse has to run first to fill componentList.
 * writeFileData then calls getXmlStr, which adjusts the counts and serializes. Every list that
 * parse reads is appended to componentList, and the adjusted counts stay in it after writing.
 */
package com.talletia.backup.engine;

import android.util.Xml;

import com.talletia.backup.common.Logging;
import com.talletia.backup.engine.restore.RestoreEngineCloud.ItemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * @ClassName: XMLRemToLoc
 * @Description: remote XMLparse to get local xml Infomation
 */

public class XMLRemToLoc extends XMLProcess {
    /**
     * parse sets this to the fixed text unkown once the document loads, and it is written as the
     * devicetype text; until then it is null.
     */
    private String deviceValue = null;

    private String systemValue = null;

    /**
     * Only ever appended to, so a second parse adds a second set of entries after the first.
     */
    private ArrayList<Component> componentList;

    public XMLRemToLoc() {
        componentList = new ArrayList<Component>();
    }

    @Override
    public boolean parse(String xmlFilePath) {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        Element docEle = null;
        NodeList nList = null;

        try {
            // Rejecting DOCTYPE declarations and turning off entity expansion stops the parser
            // from resolving entities. When a parser lacks the feature, the exception is swallowed
            // and parsing goes ahead with only the second setting.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // not every parser supports this feature
        }
        factory.setExpandEntityReferences(false);

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Failing to build the parser or read the file returns false before any field changes.
            doc = builder.parse(new File(xmlFilePath));
            doc.normalize();
            docEle = doc.getDocumentElement();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        deviceValue = "unkown";
        systemValue = "unkown";
        // Matches BackUpItem at any depth, in document order; when there are no items the list is
        // unchanged and the result is true.
        nList = docEle.getElementsByTagName(BackUpItem);
        if (null != nList && nList.getLength() > 0) {
            try {
                for (int i = 0; i < nList.getLength(); i++) {
                    Element eComponent = (Element)nList.item(i);
                    // Only the first Type, Url and Number under each item count. A missing or
                    // empty element gives a null, and the resulting exception returns false while
                    // keeping the entries already added.
                    Element eType = (Element)eComponent.getElementsByTagName(Type).item(0);
                    Element eFolder = (Element)eComponent.getElementsByTagName(Url).item(0);
                    Element eCount = (Element)eComponent.getElementsByTagName(Number).item(0);

                    // Name and id both come from the Type text, so they are always equal; for
                    // example, Type 1 with Url Contact gives contacts, contacts, contacts. An
                    // unknown code or url gives null rather than an exception.
                    String nameValue = typeToNameMap.get(eType.getFirstChild().getNodeValue());
                    String idValue = typeToNameMap.get(eType.getFirstChild().getNodeValue());
                    String folderValue = urlToFolderMap.get(eFolder.getFirstChild().getNodeValue());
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
        return true;
    }

    /**
     * For each item, converts its name (a url_ value) to a folder and sets that count on the first
     * component with that folder; items without a matching component are ignored. For example, an
     * item named Sms with count 12 sets the sms component count to 12. A name not in
     * urlToFolderMap gives a null folder, and the NullPointerException from equals reaches
     * writeFileData's catch.
     */
    private void adjustComponentList(List<ItemInfo> itemInfoList) {
        // 遍历mItemInfoList，修改componentList中对应Count
        for (int i = 0; i < itemInfoList.size(); i++) {
            ItemInfo itemInfo = itemInfoList.get(i);
            String folder = urlToFolderMap.get(itemInfo.name); // name为URL，即：url_calendar，url_contact等等
            int count = itemInfo.count;
            for (int j = 0; j < componentList.size(); j++) {
                Component component = componentList.get(j);
                if (folder.equals(component.getFolder())) {// 模块在mItemInfoList和componentList中的
                                                           // Folder均为相同的folder_xxx
                    component.setCount(Integer.toString(count)); // 如果componentList中包含某模块信息，则修改其Count值
                    break; // 找到了就终止循环
                }
            }
        }
    }

    /**
     * Counts are adjusted before serializing, so the output shows itemInfoList's numbers, and
     * componentList keeps them; a serializer failure returns null.
     */
    private String getXmlStr(List<ItemInfo> itemInfoList) {
        adjustComponentList(itemInfoList); // 此处才是真正的修改backupinfo.xml里，各个模块的备份条目数量！！
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", root);
            serializer.startTag("", devicetype).text(deviceValue).endTag("", devicetype);
            serializer.startTag("", system).text(systemValue).endTag("", system);
            serializer.startTag("", component_list);
            for (int i = 0; i < componentList.size(); i++) {
                serializer.startTag("", component);
                serializer.attribute("", name, componentList.get(i).getName());
                serializer.attribute("", id, componentList.get(i).getId());
                serializer.startTag("", folder).text(componentList.get(i).getFolder()).endTag("",
                        folder);
                serializer.startTag("", count).text(componentList.get(i).getCount()).endTag("",
                        count);
                serializer.endTag("", component);
            }
            serializer.endTag("", component_list);
            serializer.endTag("", root);
            serializer.endDocument();

            return writer.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file at path is only created or truncated when an XML string was built, so a null
     * string leaves the file untouched. Errors are logged, not thrown.
     */
    public void writeFileData(String path, List<ItemInfo> itemInfoList) {
        FileOutputStream fout = null;
        try {
            String xmlStr = getXmlStr(itemInfoList);
            if (null == xmlStr) {
                return;
            }
            fout = new FileOutputStream(path);

            if (null != xmlStr) {
                // Android's default charset is UTF-8, which matches the encoding named in the
                // document header.
                byte[] bytes = xmlStr.getBytes(Charset.defaultCharset());
                fout.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released even when the write throws.
            if (null != fout) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
