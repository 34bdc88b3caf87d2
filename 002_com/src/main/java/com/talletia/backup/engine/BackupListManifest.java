/*
 * Turns a backup list file into a backupinfo.xml manifest. readBackupInfo parses each BackUpItem
 * into a ComponentInfo and appends it to the components list. saveToFile copies item counts from a
 * list of BackupItemEntry objects onto matching components, serializes the device type, system
 * type and components as xml, and writes the result to a file. readBackupInfo must fill the
 * components list first, or the written component_list is empty.
 */
package com.talletia.backup.engine;

import android.util.Xml;

import com.talletia.backup.common.Logger;
import com.talletia.backup.restore.BackupItemEntry;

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

public class BackupListManifest extends BackupConstants {
	/**
	 * readBackupInfo is the only place that sets these two fields, and it sets both to a fixed
	 * placeholder.
	 */
	private String deviceType = null;
	private String systemType = null;
	// <component_list>
	private ArrayList components = new ArrayList();

	/**
	 * For each entry, translates its tag through TAG_TO_NAME and sets the count on the first
	 * component whose folder equals that name. For example, an Sms entry with 12 items sets count
	 * "12" on the component with folder sms. Entries matching no component are ignored.
	 */
	private void applyCounts(List backupInfo) {
		for (int i = 0; i < backupInfo.size(); i++) {
			BackupItemEntry info = (BackupItemEntry) backupInfo.get(i);
			String name = (String) TAG_TO_NAME.get(info.backupName);
			int itemCount = info.itemCount;
			for (int j = 0; j < components.size(); j++) {
				ComponentInfo item = (ComponentInfo) components.get(j);
				if (name.equals(item.getFolder())) {
					item.setCount(Integer.toString(itemCount));
					break;
				}
			}
		}
	}

	/**
	 * Returns the manifest as an xml string declared UTF-8 and standalone, or null if
	 * serialization throws; applyCounts runs first so the counts appear in the output.
	 */
	private String toXml(List backupInfo) {
		String xmlInfo = null;

		applyCounts(backupInfo);

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", ROOT_TAG);

			// <devicetype>
			serializer.startTag("", DEVICE_TYPE_TAG).text(deviceType)
					.endTag("", DEVICE_TYPE_TAG);
			// <system>
			serializer.startTag("", SYSTEM_TAG).text(systemType)
					.endTag("", SYSTEM_TAG);

			// <component_list>
			serializer.startTag("", COMPONENT_LIST_TAG);
			for (int i = 0; i < components.size(); i++) {
				serializer.startTag("", COMPONENT_TAG);
				serializer.attribute("", NAME_ATTR, ((ComponentInfo) components
						.get(i)).getName());
				serializer.attribute("", ID_ATTR, ((ComponentInfo) components
						.get(i)).getId());

				serializer
						.startTag("", FOLDER_TAG)
						.text(((ComponentInfo) components.get(i)).getFolder())
						.endTag("", FOLDER_TAG);
				serializer.startTag("", COUNT_TAG)
						.text(((ComponentInfo) components.get(i)).getCount())
						.endTag("", COUNT_TAG);
				// </component>
				serializer.endTag("", COMPONENT_TAG);
			}
			// </component_list>
			serializer.endTag("", COMPONENT_LIST_TAG);

			// </root>
			serializer.endTag("", ROOT_TAG);
			serializer.endDocument();
			xmlInfo = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlInfo;
	}

	public void saveToFile(String filePath, List backupInfo) {
		String xmlInfo = null;
		FileOutputStream stream = null;
		try {
			xmlInfo = toXml(backupInfo);

			// The file is opened even when toXml returned null, which leaves an empty file that
			// replaces any earlier one.
			stream = new FileOutputStream(filePath);
			if (xmlInfo != null) {
				stream.write(xmlInfo.getBytes(Charset.defaultCharset()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/*
	 * Reads the <BackUpItem> entries (Type, Url, Number) of a backup list
	 * file into the component list.
	 */
	@Override
	public boolean readBackupInfo(String file) {
		// Get the document builder
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// Keep external entities from being resolved
		docBuilderFactory.setExpandEntityReferences(false);
		try {
			// Rejecting DOCTYPE declarations keeps the parser from loading DTDs or external
			// entities named in the file.
			docBuilderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// The parser does not know this feature; go on with its defaults
		}

		Document doc = null;
		Element root = null;
		try {
			// build document
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// A missing or malformed file returns false before any component is added.
			doc = docBuilder.parse(new File(file));
			// Normalize the XML structure
			doc.normalize();
			root = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Device and system type are not read from the file
		deviceType = "unkown";
		systemType = "unkown";

		// Get childNodes
		NodeList childNodes = root.getElementsByTagName(BACKUP_ITEM_TAG);
		// A file with no BackUpItem elements still returns true and adds nothing.
		if (childNodes != null && childNodes.getLength() > 0) {
			try {
				for (int i = 0; i < childNodes.getLength(); i++) {
					Element node = (Element) childNodes.item(i);

					Element type = (Element) node.getElementsByTagName(TYPE_TAG)
							.item(0);
					Element url = (Element) node.getElementsByTagName(URL_TAG)
							.item(0);

					Element number = (Element) node.getElementsByTagName(
							NUMBER_TAG).item(0);

					// Name and id both come from the Type code, e.g. Type 2 gives sms for each; an
					// unknown code gives null.
					String name = (String) CODE_TO_NAME.get(type
							.getFirstChild().getNodeValue());
					String id = (String) CODE_TO_NAME.get(type.getFirstChild()
							.getNodeValue());
					// Url text is read as a tag, e.g. Url Sms gives folder sms, which applyCounts
					// later matches.
					String folder = (String) TAG_TO_NAME.get(url
							.getFirstChild().getNodeValue());
					String count = number.getFirstChild().getNodeValue();

					Logger.debug(name);
					Logger.debug(id);
					Logger.debug(folder);
					Logger.debug(count);
					// Add component
					components.add(new ComponentInfo(name, id, folder, count));
				}
			} catch (Exception e) {
				// An item missing Type, Url or Number, or holding an empty one, throws and returns
				// false here, keeping the components added before it.
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
}
