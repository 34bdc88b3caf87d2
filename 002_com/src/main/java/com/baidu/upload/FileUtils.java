package com.baidu.upload;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Path and checksum helpers of the transfer tasks.
 */
class FileUtils {
	static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Hex md5 of the file's bytes, or null when it cannot be read.
	 */
	static String getFileMd5(String path) {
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
