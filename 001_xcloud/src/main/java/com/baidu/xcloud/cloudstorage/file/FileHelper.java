/*
 * Local file helpers for the transfer code: they add and strip the ".xcloudpcs" temporary suffix,
 * split paths on '/', check read or write access for a transfer, test whether external storage is
 * mounted, create directories, compute an MD5 hex string and extract zip archives. Extraction
 * reports failure by setting an error code and message on the SimpleResponse passed in rather than
 * by throwing.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.os.Environment;

import com.baidu.xcloud.cloudstorage.base.PCSLog;
import com.baidu.xcloud.pluginCloudStorage.bean.FileUpDownloadInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.SimpleResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileHelper {

	private static final String TAG = "FileHelper";

	private static final String TMP_FILEEXTNAME = ".xcloudpcs";

	private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * The mask keeps only the byte's own bits after sign extension, so byte -1 (0xFF) gives
	 * indices 15 and 15 and appends "ff"; 0x0A appends "0a".
	 */
	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		char highDigit = hexDigits[(bt & 0xf0) >> 4];
		char lowDigit = hexDigits[bt & 0xf];
		stringbuffer.append(highDigit);
		stringbuffer.append(lowDigit);
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	/**
	 * offset is the start offset and length the byte count; the output is 2*length characters.
	 */
	private static String bufferToHex(byte bytes[], int offset, int length) {
		PCSLog.d(TAG,
				"bufferToHex params m:" + offset + "n:"
						+ length);
		// Each byte becomes exactly two chars, e.g. bytes {0x01, 0xAB} give "01ab".
		StringBuffer stringbuffer = new StringBuffer(2 * length);
		int end = offset + length;
		for (int i = offset; i < end; i++) {
			appendHexPair(bytes[i], stringbuffer);
		}
		return stringbuffer.toString();
	}

	/**
	 * The suffix is removed only when the path ends with it, so "a.txt.xcloudpcs" becomes "a.txt"
	 * while "a.xcloudpcs.txt" is unchanged; null is returned as is.
	 */
	public static String changeToFormalPath(String localPath) {
		PCSLog.d(TAG,
				"changeToFormalPath");

		if (localPath == null) {
			return localPath;
		}

		if (localPath.endsWith(TMP_FILEEXTNAME)) {
			// 去掉.xcloudpcs后缀
			localPath = localPath.substring(0,
					localPath.lastIndexOf(TMP_FILEEXTNAME));
		}

		return localPath;
	}

	/**
	 * Type 0 requires the source file to be readable and type 1 requires the target to be
	 * writable; any other type gives false.
	 */
	public static boolean checkPermission(FileUpDownloadInfo fileInfo) {
		boolean isValid = false;

		if (fileInfo.getType() == 0) {
			File sourceFile = new File(fileInfo.getSource());
			if (sourceFile.canRead()) {
				isValid = true;
			}
		} else if (fileInfo.getType() == 1) {
			File targetFile = new File(fileInfo.getTarget());
			if (targetFile.canWrite()) {
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * Inverse of changeToFormalPath: "a.txt" becomes "a.txt.xcloudpcs".
	 */
	public static String createTempPath(String localPath) {

		PCSLog.d(TAG,
				"createTempPath");

		return localPath + TMP_FILEEXTNAME;

	}

	/**
	 * The result keeps the trailing slash, e.g. "/sdcard/dl/a.zip" gives "/sdcard/dl/"; a path
	 * without '/' gives an empty string.
	 */
	public static String getFileDirectory(String filePath) {
		PCSLog.d(TAG,
				"getFileDirectory");
		String fileDir = "";
		// 获得文件目录
		int index = filePath.lastIndexOf('/');
		if (index != -1) {
			fileDir = filePath.substring(0, index + 1);
		}
		return fileDir;
	}

	/**
	 * Maps the whole file read-only and digests it, returning 32 lowercase hex characters; a
	 * missing file or any exception returns null.
	 */
	public static String getFileMD5String(String fileName) {
		PCSLog.d(TAG,
				"getFileMD5String params fileName:"
						+ fileName);
		try {
			File file = new File(fileName);
			if (file != null && file.exists()) {
				FileInputStream in = new FileInputStream(file);
				try {
					FileChannel ch = in.getChannel();
					MappedByteBuffer byteBuffer = ch.map(
							FileChannel.MapMode.READ_ONLY, 0,
							file.length());
					MessageDigest messagedigest = MessageDigest.getInstance("MD5");
					messagedigest.update(byteBuffer);
					return bufferToHex(messagedigest.digest());
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			PCSLog.e(TAG,
					"abort getFileMD5String failed : " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the part after the last '/' and drops the temporary suffix, e.g. "/dl/b.txt.xcloudpcs"
	 * gives "b.txt".
	 */
	public static String getFileName(String localPath) {

		PCSLog.d(TAG, "getFileName");

		String fileName = localPath;
		int index = localPath.lastIndexOf('/');
		if (index != -1) {
			fileName = localPath.substring(index + 1);
		}

		// 去掉临时文件名后缀
		if (fileName.endsWith(TMP_FILEEXTNAME)) {
			fileName = changeToFormalPath(fileName);
		}

		return fileName;
	}

	public static boolean isSDCardReady() {
		PCSLog.d(TAG,
				"isSDCardReady");
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * True only when the path contains the external storage directory and that storage is not
	 * mounted.
	 */
	public static boolean isSdcradPath(String filePath) {
		return filePath.contains(Environment.getExternalStorageDirectory()
				.getPath()) && !isSDCardReady();
	}

	/**
	 * Returns false for a null or empty path, and for a path under the external storage directory
	 * while that storage is unmounted; every other path gives true. Unlike isSdcradPath, it
	 * appends a separator before matching.
	 */
	public static boolean loadFileSuccess(String filepath) {
		boolean isValidate = false;

		PCSLog.d(TAG,
				"loadFileSuccess filepath:" + filepath);

		if (filepath == null || filepath.equals("")) {
			PCSLog.i(TAG, "filePath is null or empty");
			return isValidate;
		}

		String sd_path = Environment.getExternalStorageDirectory()
				+ File.separator;

		PCSLog.d(TAG, "sd_path:" + sd_path);

		if (filepath.contains(sd_path) && !isSDCardReady()) {
			PCSLog.i(TAG, "sdcard is not ready");
		} else {
			isValidate = true;
		}

		return isValidate;
	}

	public static boolean mkDirs(String path) throws Exception {

		PCSLog.d(TAG,
				"mkDirs params dir:" + path);

		boolean mkSuccess = false;

		if (path == null || path.equals("")) {
			return false;
		}

		File file = new File(path);

		// Any existing path counts as success, whether it is a directory or a file.
		if (file.exists()) {
			mkSuccess = true;
			return mkSuccess;
		}

		mkSuccess = file.mkdirs();

		return mkSuccess;
	}

	/**
	 * 解压缩
	 */
	public static void unZip(String zipFileAbsolutePath, String currentfilePath,
			SimpleResponse simpleResponse) {
		PCSLog.d(TAG, "unZip");
		ZipFile zipFile = null;
		try {
			// Entry names are decoded as GBK.
			zipFile = new ZipFile(zipFileAbsolutePath, "gbk");
			String targetDir = new File(currentfilePath).getCanonicalPath() + File.separator;
			Enumeration entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// skip entries that would end up outside the target directory
				if (!new File(currentfilePath + File.separator + entry.getName())
						.getCanonicalPath().startsWith(targetDir)) {
					continue;
				}
				if (entry.isDirectory()) {
					// A directory entry name ends with '/', which is cut off before the
					// directories are created, e.g. "img/" creates currentfilePath + "/img".
					mkDirs(currentfilePath + File.separator
							+ entry.getName().substring(0, entry.getName().length() - 1));
					continue;
				}
				// For a file entry such as "img/a.png", the parent "img" is created first so the
				// output stream can open.
				int slashIndex = entry.getName().lastIndexOf("/");
				if (slashIndex != -1) {
					mkDirs(currentfilePath + File.separator
							+ entry.getName().substring(0, slashIndex));
				}
				File file = new File(currentfilePath + File.separator + entry.getName());
				file.createNewFile();
				InputStream in = zipFile.getInputStream(entry);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int readLength = 0;
					while ((readLength = in.read(buffer)) != -1) {
						out.write(buffer, 0, readLength);
					}
				} finally {
					// The nested finally closes the entry's input stream even when closing the
					// output stream throws.
					try {
						if (out != null) {
							out.close();
						}
					} finally {
						in.close();
					}
				}
			}
		} catch (Exception e) {
			// The first failing entry stops extraction. Entries already written stay on disk, and
			// the error code is set as for a missing archive.
			PCSLog.e(TAG, "abort unZip faild:" + e.getMessage());
			simpleResponse.setErrorCode(31066);
			simpleResponse.setMessage(e.getMessage());
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					// Close failures are only printed, so they never change the response.
					zipFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解压缩
	 */
	public static void unZipToCurrentPath(String zipFileAbsolutePath,
			SimpleResponse simpleResponse) {
		// Extracts into the archive's own directory, e.g. "/sdcard/dl/a.zip" into "/sdcard/dl/". A
		// missing path or a directory sets error 31066 without extracting.
		File file = new File(zipFileAbsolutePath);
		if (file.exists() && file.isFile()) {
			String currentfilePath = getFileDirectory(file.getAbsolutePath());
			unZip(zipFileAbsolutePath, currentfilePath, simpleResponse);
		} else {
			PCSLog.e(TAG,
					"get File info error with " + zipFileAbsolutePath);
			simpleResponse.setErrorCode(31066);
			simpleResponse.setMessage("get File info error with "
					+ zipFileAbsolutePath);
		}
	}
}
