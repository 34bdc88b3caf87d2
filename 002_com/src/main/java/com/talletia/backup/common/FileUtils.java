/*
 * Static file helpers for backup: storage space and directory size queries, file reading and
 * copying, zip entry extraction, and the paired zipAndEncrypt and decryptAndUnzip, which turn a
 * directory into a password-encrypted archive and back. Space queries first check that the SD card
 * is ready and report 0 otherwise. Most methods log failures and return null, false or zero;
 * decryptAndUnzip instead throws IOException when decryption fails.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.talletia.backup.cloudbackup.archive.AesCrypto;
import com.talletia.backup.cloudbackup.archive.ZipHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileUtils {

	/**
	 * Bytes free on the SD card path; 0 when the card is not ready or StatFs rejects the path.
	 */
	public static long getSdAvailableSize() {
		long availableSize = 0;
		if (BackupCommonUtils.isSdcardReady(BackupApplication.getAppContext())) {
			String path = StoragePaths.getSdcardPath();
			File SDFile = new File(path);
			String SDPath = SDFile.getAbsolutePath();
			try {
				StatFs fileStats = new StatFs(SDPath);
				long blockSize = fileStats.getBlockSize();
				// getAvailableBlocks returns an int, but multiplying it by the long block size
				// computes the product as a long, so large cards do not overflow.
				availableSize = fileStats.getAvailableBlocks() * blockSize;
			} catch (IllegalArgumentException e) {
				Log.e("SDPath", "SDFile.getPath()=" + SDPath);
			}

		}
		return availableSize;
	}

	public static long getSdTotalSize() {
		long totalSize = 0;
		if (BackupCommonUtils.isSdcardReady(BackupApplication.getAppContext())) {
			String path = StoragePaths.getSdcardPath();
			File SDFile = new File(path);
			String SDPath = SDFile.getAbsolutePath();
			try {
				StatFs fileStats = new StatFs(SDPath);
				long blockSize = fileStats.getBlockSize();
				totalSize = fileStats.getBlockCount() * blockSize;
			} catch (IllegalArgumentException e) {
				Log.e("SDPath", "SDFile.getPath()=" + SDPath);
			}
		}
		return totalSize;

	}

	/**
	 * Sums file lengths recursively through subdirectories; listFiles returns null for a
	 * non-directory or an unreadable directory, which counts as 0.
	 */
	public static long getDirSize(File dir)  {
		long size =0;
		File[] flist = dir.listFiles();

		if (flist != null && flist.length != 0) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {

					size = size + getDirSize(flist[i]);

				} else {

					size = size + flist[i].length();
				}
			}
		}

		return size;
	}

	public static long getDataSize()  {
		long dataSize = 0;
		String dataPath = StoragePaths.getDataPath();
		File dataDir = new File(dataPath);
		if (BackupCommonUtils.isSdcardReady(BackupApplication.getAppContext())) {
			dataSize = getDirSize(dataDir);
		}
		return dataSize;
	}

	/**
	 * Returns the file's contents decoded as UTF-8, or null when the name is null or the file
	 * cannot be opened.
	 */
	public static String readFileToString(String filename) {
		String xml = null;
		if (null == filename) {
			Log.v("client", "backupInfoParser is null");
		} else {
			FileInputStream fis = null;
			byte[] buffer = null;
			try {
				fis = new FileInputStream(filename);
				buffer = new byte[fis.available()];
				fis.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				if (buffer != null) {
					xml = new String(buffer, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return xml;

	}

	public static NodeList getElementsByTag(Document doc, String tagName) {
		Element listElement = doc.getDocumentElement();
		NodeList list = listElement.getElementsByTagName(tagName);

		return list;
	}

	/**
	 * True when the path ends in "crypt", checked against two suffix lengths taken from
	 * CommDefine; the path must be at least two characters longer than the suffix length being
	 * tested.
	 */
	public static boolean isEncryptedFile(File file) {
		String tmpstr = file.getAbsolutePath();
		int nFileNameLen = tmpstr.length();
		if (nFileNameLen - CommDefine.LENTHOFCOMEX > 1) {
			String tmpstrexx = tmpstr.substring(nFileNameLen
					- CommDefine.LENTHOFCOMEX, nFileNameLen);
			if (tmpstrexx != null && tmpstrexx.equals("crypt")) {
				return true;
			}
		}
		if (nFileNameLen - CommDefine.LENGTHOFDECOMPATH > 1) {
			String tmpstrexx = tmpstr.substring(nFileNameLen
					- CommDefine.LENGTHOFDECOMPATH, nFileNameLen);
			if (tmpstrexx != null && tmpstrexx.equals("crypt")) {
				return true;
			}
		}
		return false;
	}

	public static String getFileModifiedTime(String filePath) {
		// A missing file has a lastModified of 0, so it formats as the epoch in the device's time
		// zone.
		long modifiedTime = new File(filePath).lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		return formatter.format(modifiedTime);
	}

	/**
	 * Copies a raw resource into an app-private file in 2 KB chunks; mode goes to openFileOutput
	 * unchanged, and failures are only logged.
	 */
	public static void copyRawResourceToFile(Context context, String dstFileName, int rawResId, int mode) {
		InputStream in = context.getResources().openRawResource(rawResId);
		FileOutputStream out = null;

		try {
			out = context.openFileOutput(dstFileName, mode);

			byte[] buffer = new byte[2048];
			int len = -1;

			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return;
	}




	/**
	 * Returns true only when the entry exists, is not a directory and was copied fully; a missing
	 * entry, a bad zip or an I/O error all give false.
	 */
	public static boolean extractZipEntry(String zipFilePath, String entryName,
			String outFilePath) {
		boolean bRet = false;
		ZipFile zipFile = null;
		InputStream in = null;
		FileOutputStream fos = null;

		try {
			zipFile = new ZipFile(zipFilePath);
			ZipEntry zipEntry = zipFile.getEntry(entryName);
			if (zipEntry != null && !zipEntry.isDirectory()) {
				File outFile = new File(outFilePath);
				boolean bCreat =outFile.createNewFile();
				Logger.d("bCreat:"+bCreat);
				in = zipFile.getInputStream(zipEntry);
				// Opening the stream truncates any existing file, so the createNewFile result
				// above is only logged.
				fos = new FileOutputStream(outFile);
				byte[] buffer = new byte[1024];
				int readByte = in.read(buffer);

				while (readByte != -1) {
					fos.write(buffer, 0, readByte);
					readByte = in.read(buffer);
				}
				fos.close();
				in.close();
				bRet = true;
			} else {
				bRet = false;
			}

			zipFile.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bRet;
	}



	/**
	 * Zips dirPath into dirPath.zip, encrypts that into dirPath.zip.crypt, deletes the plain zip
	 * and returns the .crypt path, or returns null if zipping or encrypting throws.
	 */
	public static String zipAndEncrypt(Context context, String dirPath,
			String pwd) {
		if (null == dirPath) {
			throw new IllegalArgumentException("dirPath must not be null.");
		}
		String zipFilePath = dirPath + ".zip";
		String encryptZipFilePath = dirPath + ".zip.crypt";

		ZipHelper zip = new ZipHelper();
		// pad the password to a 16-byte AES key
		String password = (pwd + "PASSWORD_PAD_00PASSWORD_PAD_00").substring(0, 16);
		byte[] aesKeyBytes = null;
		try {
			// The padded password is cut to 16 characters, so "abc" becomes "abc" followed by the
			// first 13 pad characters, and any part of pwd past 16 characters is ignored.
			aesKeyBytes = password.getBytes("utf-8");
			zip.zipDirectoryPath(dirPath, zipFilePath);
			AesCrypto.encryptFile(zipFilePath, encryptZipFilePath,
					aesKeyBytes);
		} catch (IOException e) {
			Log.v("encodeData", String.valueOf(e.getMessage()));
			return null;
		} catch (Exception e) {
			Log.v("encodeData", e.getMessage());
			return null;
		}

		File origZipFile = new File(zipFilePath);
		
		if(origZipFile.exists())
		{
			boolean bDel = origZipFile.delete();
			Logger.d("bDel:"+bDel);
		}

		return encryptZipFilePath;

	}

	/**
	 * Reverses zipAndEncrypt: it expects dirPath.zip.crypt, decrypts it to temp.zip inside
	 * uzipDir, then unpacks that zip into uzipDir and returns uzipDir. The key must be padded the
	 * same way as in zipAndEncrypt.
	 */
	public static String decryptAndUnzip(String dirPath, String pwd,
			String uzipDir) throws IOException {
		if (null == dirPath || null == uzipDir) {
			throw new IllegalArgumentException("dirPath must not be null.");
		}
		String encryptZipFilePath = dirPath + ".zip.crypt";
		String zipFilePath = uzipDir + "/temp.zip";
		Log.v("decodeData", "zipFilePath=" + zipFilePath);
		boolean isSuccess = true;

		// pad the password to a 16-byte AES key
		String password = (pwd + "PASSWORD_PAD_00PASSWORD_PAD_00").substring(0, 16);
		isSuccess = AesCrypto.decryptFile(encryptZipFilePath, zipFilePath,
				password.getBytes());
		if (!isSuccess) {
			throw new IOException("AES decrypt failed.");
		}

		ZipHelper zip = new ZipHelper();
		zip.unzip(zipFilePath, uzipDir);
		Log.v("decodeData", "uzipDir: " + uzipDir);
		return uzipDir;

	}
	/**
	 * Creates each missing directory along the path one level at a time; for /sdcard/a/b the
	 * prefixes are "/", "/sdcard/", "/sdcard/a/" and "/sdcard/a/b/". Returns false on the first
	 * failed mkdir and leaves the levels created before it in place.
	 */
	public static boolean makeDirs(String filePath) {
		String[] folders = filePath.split("/");
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < folders.length; i++) {
			path.append(folders[i] + "/");
			File f = new File(path.toString());
			if (!f.exists()) {
				if (!f.mkdir()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Any child counts, including text and whitespace nodes, so an element with only a line break
	 * between its tags returns true.
	 */
	public static boolean hasChildren(Node node) {
	    NodeList list = node.getChildNodes();
	    if( list.getLength() == 0 ) return false;
	    return true;
	}

}
