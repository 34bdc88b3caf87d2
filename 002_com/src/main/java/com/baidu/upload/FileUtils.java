package com.baidu.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Path and checksum helpers of the transfer tasks.
 */
public class FileUtils {
	private static final String TEMP_SUFFIX = ".tmp";

	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * A remote path with one leading '/' and none at the end.
	 */
	static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		String p = path.trim();
		while (p.endsWith("/") && p.length() > 1) {
			p = p.substring(0, p.length() - 1);
		}
		return p.startsWith("/") ? p : "/" + p;
	}

	/**
	 * Makes the folder the file goes into; false when it cannot be made.
	 */
	static boolean prepareFilePath(String path) {
		if (path == null) {
			return false;
		}
		File parent = new File(path).getAbsoluteFile().getParentFile();
		return parent != null && (parent.isDirectory() || parent.mkdirs());
	}

	/**
	 * The name a finished download gets: the save path without its ".tmp" ending.
	 */
	static String getFinalPath(String savePath) {
		return savePath.endsWith(TEMP_SUFFIX) ? savePath.substring(0, savePath.length() - TEMP_SUFFIX.length())
				: savePath;
	}

	/**
	 * A batch download arrives as one zip: its entries are unpacked next to it and the zip goes.
	 */
	static void handleBatchResult(String savePath, CancelResult result) {
		File zip = new File(savePath);
		File dir = zip.getAbsoluteFile().getParentFile();
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zip));
			byte[] buf = new byte[8192];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream os = new FileOutputStream(out);
				try {
					for (int n; (n = in.read(buf)) > 0;) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
			}
			zip.delete();
		} catch (IOException e) {
			result.errorCode = -1;
			result.message = e.getMessage();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.e("FileUtils", e.getMessage());
				}
			}
		}
	}

	/**
	 * Hex md5 of the file's bytes, or null when it cannot be read.
	 */
	public static String getFileMd5(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				digest.update(buf, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.e("FileUtils", e.getMessage());
				}
			}
		}
	}
}
