/*
 * Parses a backup-history XML file when constructed. The text of the first "Type" element becomes
 * the type, and each "BackupInfoDataItem" element supplies Date, FolderName, Number and Size
 * strings for one HistoryDataListStruct. Any read or parse failure, a missing type or zero items
 * set the list to null, so callers must check getList for null. getElementsByTagName searches all
 * descendants, not only direct children.
 */
package com.talletia.backup.presenter;

import com.talletia.backup.common.Logging;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HistoryDataListProcess {

    private static final String TYPE = "Type";
    private static final String BACKUPINFODATAITEM = "BackupInfoDataItem";
    private static final String DATE = "Date";
    private static final String FOLDERNAME = "FolderName";
    private static final String NUMBER = "Number";
    private static final String SIZE = "Size";

    private String type = null;
    private ArrayList<HistoryDataListStruct> componentList = new ArrayList<HistoryDataListStruct>();

    public HistoryDataListProcess(String pathStr) {
	// The type is read first and may stay set even when the item parse then fails and the list is
	// dropped.
	if (!parse(pathStr)) {
	    componentList = null;
	}
    }

    public ArrayList<HistoryDataListStruct> getList() {
	return componentList;
    }

    public String getType() {
	return type;
    }

    private boolean parse(String pathStr) {
	boolean ret = false;
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// reject DOCTYPE declarations where the parser supports it
	try {
	    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	} catch (ParserConfigurationException ignored) {
	}
	Document doc = null;
	Element docEle = null;
	DocumentBuilder builder = null;

	try {

	    builder = factory.newDocumentBuilder();
	    doc = builder.parse(new File(pathStr));
	    // normalize text representation
	    doc.normalize();
	    // Get Root Element
	    docEle = doc.getDocumentElement();
	} catch (Exception ex) {
	    // An unreadable file or malformed XML ends the parse here, and the result is false.
	    ex.printStackTrace();
	    return ret;
	}
	// Start parse
	if (getHistoryDataType(docEle)) {
	    if (getHistoryDataItems(docEle)) {
		ret = true;
	    } else {
		ret = false;
	    }
	} else {
	    ret = false;
	}
	return ret;
    }

    private boolean getHistoryDataItems(Element docEle) {
	boolean ret = false;
	NodeList nList = docEle.getElementsByTagName(BACKUPINFODATAITEM);
	// No items at all counts as failure, so a file with a type but no entries gives a null list.
	if ((nList != null) && (nList.getLength() > 0)) {
	    ret = true;
	    try {
		for (int i = 0; i < nList.getLength(); i++) {
		    Element eComponent = ((Element) nList.item(i));
		    Element eDate = ((Element) eComponent
			    .getElementsByTagName(DATE).item(0));
		    Element eFolderName = ((Element) eComponent
			    .getElementsByTagName(FOLDERNAME).item(0));
		    Element eNumber = ((Element) eComponent
			    .getElementsByTagName(NUMBER).item(0));
		    Element eSize = ((Element) eComponent
			    .getElementsByTagName(SIZE).item(0));
		    // An item missing any of the four child elements, or holding an empty one, throws
		    // here. The catch turns that into false, which discards the items already added.
		    String dateValue = eDate.getFirstChild().getNodeValue();
		    String foldernameValue = eFolderName.getFirstChild()
			    .getNodeValue();
		    String numberValue = eNumber.getFirstChild().getNodeValue();
		    String sizeValue = eSize.getFirstChild().getNodeValue();
		    Logging.d(dateValue);
		    Logging.d(foldernameValue);
		    Logging.d(numberValue);
		    Logging.d(sizeValue);
		    componentList.add(new HistoryDataListStruct(dateValue,
			    foldernameValue, numberValue, sizeValue));
		}
	    } catch (Exception ex) {
		ex.printStackTrace();
		return false;
	    }
	}
	return ret;
    }

    private boolean getHistoryDataType(Element docEle) {
	boolean ret = false;
	NodeList nList = docEle.getElementsByTagName(TYPE);
	// A Type element with no text child is treated as missing.
	if ((nList != null) && (nList.getLength() > 0)
		&& (nList.item(0).getFirstChild() != null)) {
	    type = nList.item(0).getFirstChild().getNodeValue();
	    Logging.d(type);
	    ret = true;
	}
	return ret;
    }

}
