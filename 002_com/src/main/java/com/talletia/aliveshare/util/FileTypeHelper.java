package com.talletia.aliveshare.util;

import java.util.Locale;

/**
 * File name extensions and the kind of file they stand for.
 */
public final class FileTypeHelper {
	/** Kinds, as ReceiveHandler sorts them into folders. */
	private static final int OTHER = 0;
	private static final int BACKUP = 1;
	private static final int MUSIC = 2;
	private static final int PHOTO = 3;
	private static final int VIDEO = 4;
	private static final int ARCHIVE = 5;
	private static final int APP = 6;

	private FileTypeHelper() {
	}

	/** The extension without its dot, or null when the name has none. */
	public static String getExtension(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		int slash = name.lastIndexOf('/');
		if (dot <= slash + 1 || dot == name.length() - 1) {
			return null;
		}
		return name.substring(dot + 1);
	}

	public static int getCategory(String name) {
		String ext = getExtension(name);
		if (ext == null) {
			return OTHER;
		}
		ext = ext.toLowerCase(Locale.US);
		if (ext.matches("vcf|vcs|xml|db|txt")) {
			return BACKUP;
		}
		if (ext.matches("mp3|wav|amr|ogg|aac|m4a|mid|wma|flac")) {
			return MUSIC;
		}
		if (ext.matches("jpg|jpeg|png|bmp|gif|webp")) {
			return PHOTO;
		}
		if (ext.matches("mp4|3gp|avi|mkv|rmvb|wmv|mov|flv")) {
			return VIDEO;
		}
		if (ext.matches("zip|rar|7z|tar|gz")) {
			return ARCHIVE;
		}
		if (ext.equals("apk")) {
			return APP;
		}
		return OTHER;
	}
}
