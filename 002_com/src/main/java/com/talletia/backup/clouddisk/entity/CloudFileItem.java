/*
 * Plain holder for a cloud file's name, size and modified time, each readable and replaceable
 * through its getter and setter.
 */
package com.talletia.backup.clouddisk.entity;

public class CloudFileItem {
	private String name;
	private long size;
	private long modifiedTime;
	
	/**
	 * The two-argument form leaves modifiedTime at 0.
	 */
	public CloudFileItem(String n, long s) {
		this.name = n;
		this.size = s;
	}
	public CloudFileItem(String n, long s, long t) {
		this.name = n;
		this.size = s;
		this.modifiedTime = t;
	}
	
	public long getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getSize() {
		return size;
	}
}
