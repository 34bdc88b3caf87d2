/*
 * Mutable record of one file transfer: sizes, state, path, name, type, two checksum strings, a
 * resume flag, a retry count and a free-form extra string. It does no validation and is the object
 * handed to the transfer and receive listeners.
 */
package com.talletia.aliveshare.util;

public class TransferParams {

	/**
	 * Defaults are zeros and empty strings, except type "file" and resumable "yes"; a new instance
	 * carries these until set.
	 */
	private long totalSize = 0;
	private long transferredSize = 0;
	private int state = 0;
	private String filePath = "";
	private String fileType = "file";
	private String fileName = "";
	private String checksum = "";
	private String md5 = "";
	private String resumable = "yes";
	private int retryCount = 0;
	private String extra = "";

	public TransferParams() {
	}

	/**
	 * Field-by-field copy; strings are immutable, so later setters on either object leave the
	 * other unchanged. A null source throws NullPointerException.
	 */
	public TransferParams(TransferParams source) {
		this.totalSize = source.totalSize;
		this.transferredSize = source.transferredSize;
		this.state = source.state;
		this.filePath = source.filePath;
		this.fileType = source.fileType;
		this.fileName = source.fileName;
		this.checksum = source.checksum;
		this.md5 = source.md5;
		this.resumable = source.resumable;
		this.retryCount = source.retryCount;
		this.extra = source.extra;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * No bound against totalSize is enforced.
	 */
	public void setTransferredSize(long transSize) {
		this.transferredSize = transSize;
	}

	public long getTransferredSize() {
		return transferredSize;
	}

	public void setChecksum(String chechsum) {
		this.checksum = chechsum;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMd5() {
		return md5;
	}

	/**
	 * Kept as a string, not a boolean, and any value may be stored.
	 */
	public void setResumable(String resumable) {
		this.resumable = resumable;
	}

	public String getResumable() {
		return resumable;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}

}
