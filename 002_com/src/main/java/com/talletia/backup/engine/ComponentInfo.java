/*
 * Mutable holder of one manifest component's name, id, folder and count, all as strings;
 * BackupListManifest builds one per backup list item and later overwrites its count.
 */
package com.talletia.backup.engine;

public class ComponentInfo {
	private String name;
	private String id;
	private String folder;
	private String count;

	public ComponentInfo(String n, String id, String f, String c) {
		name = n;
		this.id = id;
		folder = f;
		count = c;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
