package com.talletia.backup.format.td;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One note of a TD phone's Notepad.xml: title, note text and the created / modified times.
 */
public class Notepad extends SuperNode {
	private String title = "";
	private String created = "";
	private String note = "";
	private String modified = "";

	public String getTitle() {
		return title;
	}

	public String getCreated() {
		return created;
	}

	public String getNote() {
		return note;
	}

	public String getModified() {
		return modified;
	}

	/**
	 * Returns a new Notepad built from the child nodes; unmatched names are ignored.
	 */
	public Notepad getNotepadList(NodeList itemAttr) {
		Notepad notepad = new Notepad();
		for (int v = 0; v < itemAttr.getLength(); v++) {
			Node nodeAttr = itemAttr.item(v);
			String name = nodeAttr.getNodeName();
			String value = nodeAttr.getTextContent();
			if (name.equals("title")) {
				notepad.title = value;
			} else if (name.equals("created")) {
				notepad.created = value;
			} else if (name.equals("note")) {
				notepad.note = value;
			} else if (name.equals("modified")) {
				notepad.modified = value;
			}
		}
		return notepad;
	}
}
