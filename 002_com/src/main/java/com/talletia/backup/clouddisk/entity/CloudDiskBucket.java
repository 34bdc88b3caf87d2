package com.talletia.backup.clouddisk.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudDiskBucket {

	private String key;
	private String path;
	private int totalSize;
	private String label;
	/**
	 * Only addItem fills this with MediaImage. Anything added through getItems must also be a
	 * MediaImage or computeTotalSize fails on the cast.
	 */
	List items = new ArrayList();
	
	
	public CloudDiskBucket(String key, String path) {
		this.key = key;
		this.path = path;
	}

	public String getKey() {
		return key;
	}
	
	public void addItem(MediaImage item) {
		items.add(item);
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel(){
		return this.label;
	}
	
	/**
	 * Starts from zero on every call, so an empty bucket gives 0.
	 */
	public int computeTotalSize() {
		totalSize = 0;
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			MediaImage f = (MediaImage)iter.next();
			totalSize += f.getSize();
		}
		return totalSize;
	}
	
	
	public int getItemCount() {
		return items.size();
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List getItems() {
		return items;
	}
}
