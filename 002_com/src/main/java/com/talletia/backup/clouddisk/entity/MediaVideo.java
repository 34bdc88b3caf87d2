package com.talletia.backup.clouddisk.entity;

/**
 * A video file on the phone: path, title and size in bytes.
 */
public class MediaVideo {
	private String path;
	private String name;
	private int size;

	public MediaVideo(String path, String name, int size) {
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

	public int getSize() {
		return size;
	}
}
