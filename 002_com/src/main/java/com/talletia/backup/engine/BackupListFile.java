/*
 * Reads a backup's description XML into a device type, a platform and component entries. It can
 * then serialise these, with per-component sizes taken from a list of composers, into a
 * BackupListResult document. readBackupInfo fills the fields that buildXml reads, so it has to
 * succeed first. Code and name lookups come from the BackupConstants maps.
 */
package com.talletia.backup.engine;

import android.util.Xml;

import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class BackupListFile extends BackupConstants {
	private String deviceType = null;

	private String platform = null;

	/**
	 * Holds the ComponentInfo entries appended by readBackupInfo; the list is never cleared, so
	 * repeated reads add duplicates.
	 */
	private ArrayList components = new ArrayList();

	private String getSwVersion() {
		return "1.0";
	}

	/**
	 * Each component gives one BackUpItem, in read order. Fixed values fill SwV, ResultCode and
	 * Available, while Time is formatted anew for each item, so items may differ by a second. Any
	 * serializer exception yields null instead of partial XML.
	 */
	private String buildXml(List data) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String xml = null;
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "BackupListResult");
			serializer.startTag("", "MetaProperties");
			serializer.startTag("", "Device").text(deviceType)
					.endTag("", "Device");
			serializer.startTag("", "Platform").text(platform)
					.endTag("", "Platform");
			serializer.startTag("", "SwV").text(getSwVersion())
					.endTag("", "SwV");
			serializer.startTag("", "ResultCode").text(getResultCode())
					.endTag("", "ResultCode");
			// BackUpCount counts the components read from the file, not the composers in data.
			serializer.startTag("", "BackUpCount")
					.text(Integer.toString(components.size()))
					.endTag("", "BackUpCount");
			serializer.endTag("", "MetaProperties");

			serializer.startTag("", "BackUpList");
			for (int i = 0; i < components.size(); i++) {
				serializer.startTag("", "BackUpItem");
				serializer
						.startTag("", "Type")
						.text((String) NAME_TO_CODE.get(((ComponentInfo) components
								.get(i)).getName())).endTag("", "Type");
				serializer
						.startTag("", "Size")
						.text(getComponentSize(data, ((ComponentInfo) components
								.get(i)).getName())).endTag("", "Size");
				serializer.startTag("", "Number")
						.text(((ComponentInfo) components.get(i)).getCount())
						.endTag("", "Number");
				serializer.startTag("", "Time").text(getBackupTime())
						.endTag("", "Time");
				serializer.startTag("", "Available").text(getAvailable())
						.endTag("", "Available");
				serializer
						.startTag("", "Url")
						.text(((ComponentInfo) components.get(i)).getFolder())
						.endTag("", "Url");
				serializer.endTag("", "BackUpItem");
			}

			serializer.endTag("", "BackUpList");
			serializer.endTag("", "BackupListResult");

			serializer.endDocument();
			xml = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * Expects data to hold Composer objects. The first composer whose type maps through
	 * DATA_TYPE_TO_NAME to the given name supplies the size; when none matches, the text is "0".
	 */
	private String getComponentSize(List data, String name) {
		long size = 0L;
		for (int i = 0; i < data.size(); i++) {
			Composer com = (Composer) data.get(i);
			if (name.equals(DATA_TYPE_TO_NAME.get(com.getType()))) {
				size = com.getSize();
				break;
			}
		}
		return Long.toString(size);
	}

	private String getResultCode() {
		return "200";
	}

	private String getBackupTime() {
		Calendar date = Calendar.getInstance();
		// The pattern puts four spaces between the date and the time.
		SimpleDateFormat fmtdate = new SimpleDateFormat(
				"yyyy.MM.dd    HH:mm:ss");
		StringBuffer datestr = new StringBuffer();
		datestr.append(fmtdate.format(date.getTime()));
		return datestr.toString();
	}

	private String getAvailable() {
		return "Y";
	}

	@Override
	public boolean readBackupInfo(String path) {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		Element root;
		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			Document doc = dombuilder.parse(new File(path));
			doc.normalize();
			root = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// devicetype and system are both required, and only the first match's first child text is
		// used. If either is missing, the method returns false before components are read.
		NodeList item = root.getElementsByTagName("devicetype");
		if (item != null && item.getLength() > 0) {
			deviceType = item.item(0).getFirstChild().getNodeValue();
			Logger.debug(deviceType);
		} else {
			return false;
		}
		item = root.getElementsByTagName("system");
		if (item != null && item.getLength() > 0) {
			platform = item.item(0).getFirstChild().getNodeValue();
			Logger.debug(platform);
		} else {
			return false;
		}
		item = root.getElementsByTagName("component");
		// Components are optional, but each needs folder and count children; otherwise the
		// exception returns false, and entries added before it remain.
		if (item != null && item.getLength() > 0) {
			try {
				for (int i = 0; i < item.getLength(); i++) {
					Element c = (Element) item.item(i);
					Element folder = (Element) c.getElementsByTagName("folder")
							.item(0);
					Element count = (Element) c.getElementsByTagName("count")
							.item(0);
					String name = c.getAttribute("name");
					String id = c.getAttribute("id");
					String folderStr = folder.getFirstChild().getNodeValue();
					String countStr = count.getFirstChild().getNodeValue();
					Logger.debug(name);
					Logger.debug(id);
					Logger.debug(folderStr);
					Logger.debug(countStr);
					components.add(new ComponentInfo(name, id, folderStr,
							countStr));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

}
