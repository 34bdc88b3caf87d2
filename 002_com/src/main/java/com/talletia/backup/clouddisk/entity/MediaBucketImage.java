/*
 * Collects the MediaImage entries of one image folder along with its path, name and cover image
 * path. Count and size are derived from the list, not stored separately.
 */
package com.talletia.backup.clouddisk.entity;

import java.util.ArrayList;
import java.util.List;

public class MediaBucketImage {
	private String bucketPath;
	private String bucketName;
	private String displayImagePath;
	private long bucketSize;
	/**
	 * getImageList returns this same list, so items added through it change getNumber and
	 * getBucketSize.
	 */
	List<MediaImage> imageList = new ArrayList<MediaImage>();
	
	public MediaBucketImage(String imagePath, String name) {
		this.bucketPath = imagePath;
		this.bucketName = name;
	}
	public void add(MediaImage mediaImage) {
		imageList.add(mediaImage);
	}
	public String getBucketPath() {
		return bucketPath;
	}
	public String getDisplayImagePath() {
		return displayImagePath;
	}
	public void setDisplayImagePath(String displayImagePath) {
		this.displayImagePath = displayImagePath;
	}
	/**
	 * Recomputed from the image list on every call, e.g. sizes 1500 and 2500 give 4000.
	 */
	public long getBucketSize() {
		this.bucketSize = 0;
		for (MediaImage m:imageList) {
			bucketSize += m.getSize();
		}
		return bucketSize;
	}
	public int getNumber() {
		return imageList.size();
	}
	public String getBucketName() {
		return bucketName;
	}
	public List<MediaImage> getImageList() {
		return imageList;
	}
}
