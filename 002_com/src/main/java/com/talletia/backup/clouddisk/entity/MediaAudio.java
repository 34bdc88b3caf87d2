package com.talletia.backup.clouddisk.entity;

/**
 * A music file on the phone: path, title, artist and size in bytes.
 */
public class MediaAudio {
	private String path;
	private String name;
	private String artist;
	private long size;

	public MediaAudio(String path, String name, String artist, long size) {
		this.path = path;
		this.name = name;
		this.artist = artist;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getArtist() {
		return artist;
	}

	public long getSize() {
		return size;
	}
}
