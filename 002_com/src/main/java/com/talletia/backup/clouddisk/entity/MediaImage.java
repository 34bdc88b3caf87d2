/*
 * Record of one image's path, bucket, name and int size; only size and path can be read back.
 */
package com.talletia.backup.clouddisk.entity;

public class MediaImage {
	private String mediaPath;
	private String bucket;
	private int size;
	private String name;
	/**
	 * The name argument comes before size, unlike the field order.
	 */
	public MediaImage(String mediaPath, String bucket, String name, int size) {
		this.mediaPath = mediaPath;
		this.bucket = bucket;
		this.size = size;
		this.name = name;
	}
	public int getSize() {
		return size;
	}
	public String getMediaPath() {
		return mediaPath;
	}
}
