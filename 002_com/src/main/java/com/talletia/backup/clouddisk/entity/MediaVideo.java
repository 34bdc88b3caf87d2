package com.talletia.backup.clouddisk.entity;

/**
 * A video file on the phone: path, title and size in bytes.
 */
public class MediaVideo {
	private String path;
	private String name;
	private long size;

	public MediaVideo(String path, String name, long size) {
		this.path = path;
		this.name = name;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
