/*
 * Packs a directory for cloud backup and unpacks a downloaded one. For upload, a directory is
 * zipped to backup.zip in a caller-given encode directory and may then be encrypted with AesCrypto
 * into backup.zip.crypt. For restore, saveResponseFile writes the server body to backup.zip.crypt
 * in the root decode directory. decryptAndUnzipDirectory then decrypts a given file to backup.zip
 * in that same directory and unzips it into the root restore directory. Every working directory is
 * a FileHelper root or sdcard path plus a fixed relative name, and the delete methods remove those
 * same paths.
 */
package com.talletia.backup.cloudbackup.archive;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.cloudbackup.http.HttpResponse2;
import com.talletia.backup.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class CloudBackupManager {
	private static final String LOG_TAG = "CloudBackupDataCodec";
	public static final String BACKUP_DIR = "backup";

	/**
	 * Both paths are relative to a FileHelper base path, and deleteBackupFiles removes exactly
	 * these two files.
	 */
	public static final String CONFIG_FILE = BACKUP_DIR + "/okbConfig.txt";
	public static final String NOTES_FILE = BACKUP_DIR + "/okbNotes.txt";

	private static final String ENCODE_DIR = "cloudbackup/encode";
	private static final String DECODE_DIR = "cloudbackup/decode";

	private static final String RESTORE_DIR = "restore";
	private static final String ZIP_FILE = "backup.zip";
	/**
	 * The encrypted archive's name, used both for the upload output and for the saved server
	 * response.
	 */
	private static final String CRYPT_FILE = ZIP_FILE + ".crypt";

	/**
	 * The class holds no fields except this shared instance, so each call's outcome depends only
	 * on its arguments and the file system.
	 */
	public static CloudBackupManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Zips path into encodeDir/backup.zip, then encrypts that zip into encodeDir/backup.zip.crypt.
	 * Returns the .crypt path, or null if either step throws; the exception message is only
	 * logged. The plain zip stays in encodeDir. Null arguments fail fast with
	 * IllegalArgumentException instead.
	 */
	public String encryptAndZipDirectory(Context context, final String path,
			final String encodeDir) {
		if (path == null || encodeDir == null) {
			throw new IllegalArgumentException("dirPath must not be null.");
		}
		String retPath = null;
		ZipHelper ziper = new ZipHelper();
		final String zipFilePath = encodeDir + "/" + ZIP_FILE;
		final String cryptoFilePath = encodeDir + "/" + CRYPT_FILE;
		final String pwd = "";
		byte[] key = pwd.getBytes(Charset.defaultCharset());

		try {
			ziper.zipDirectoryPath(path, zipFilePath);
			AesCrypto.encryptFile(zipFilePath, cryptoFilePath,
					key);
			retPath = cryptoFilePath;
		} catch (IOException e) {
			Log.v(LOG_TAG, String.valueOf(e.getMessage()));
		} catch (Exception e) {
			Log.v(LOG_TAG, String.valueOf(e.getMessage()));
		}
		return retPath;
	}

	/**
	 * 打包file
	 * 
	 * @param context
	 * @param path
	 * @param encodeDir
	 * @return encodeDir/backup.zip，失败时返回 null
	 */
	public String zipDirectory(Context context, final String path,
			final String encodeDir) {
		if (path == null || encodeDir == null) {
			throw new IllegalArgumentException("dirPath must not be null.");
		}
		String retPath = null;
		ZipHelper ziper = new ZipHelper();
		final String zipFilePath = encodeDir + "/" + ZIP_FILE;

		try {
			ziper.zipDirectoryPath(path, zipFilePath);
			retPath = zipFilePath;
		} catch (IOException e) {
			Log.v(LOG_TAG, String.valueOf(e.getMessage()));
		} catch (Exception e) {
			Log.v(LOG_TAG, String.valueOf(e.getMessage()));
		}
		return retPath;
	}

	/**
	 * Decrypts the file at path with key into backup.zip in the root decode directory, then unzips
	 * it into the root restore directory and returns that directory. Unzip errors propagate as
	 * IOException, while decryptFile reports its own failures only through its printed trace.
	 */
	public String decryptAndUnzipDirectory(Context context, final String path,
			byte[] key, FileHelper fh) throws IOException {
		if (path == null || fh == null) {
			throw new IllegalArgumentException("dirPath must not be null.");
		}
		final String encodeInfo = getRootDecodeDir(fh);

		final String zipFilePath = encodeInfo + "/" + ZIP_FILE;

		Log.v(LOG_TAG, "zipFilePath=" + zipFilePath);

		AesCrypto.decryptFile(path, zipFilePath, key);
		final String outDir = getRestoreDir(fh);

		ZipHelper ziper = new ZipHelper();
		ziper.unzip(zipFilePath, outDir);
		Log.v(LOG_TAG, "" + outDir);
		return outDir;
	}

	/**
	 * 解压缩file
	 * @param context
	 * @param path
	 * @param key
	 * @param fh
	 * @return 解压目录
	 * @throws IOException
	 */
	public String unzipDirectory(Context context, final String path,
			byte[] key, FileHelper fh) throws IOException {
		if (path == null || fh == null) {
			throw new IllegalArgumentException("dirPath must not be null.");
		}
		final String encodeInfo = getRootDecodeDir(fh);

		final String zipFilePath = encodeInfo + "/" + ZIP_FILE;
		Log.v(LOG_TAG, "zipFilePath=" + zipFilePath);

		final String outDir = getRestoreDir(fh);
		ZipHelper ziper = new ZipHelper();
		ziper.unzip(path, outDir);
		Log.v(LOG_TAG, "" + outDir);
		return outDir;

	}

	/**
	 * Each make/get helper joins the fh base path with a fixed name and adds no separator. A base
	 * of "/x/" therefore yields "/x/backup", so the base is used exactly as fh returns it.
	 */
	public String makeSdcardBackupDir(FileHelper fh) {
		if (fh == null) {
			throw new IllegalArgumentException("fh must not be null.");
		}
		final String dirPath = fh.getSdcardPath() + BACKUP_DIR;
		fh.makeDirectory(dirPath);
		return dirPath;
	}

	public String makeRootBackupDir(FileHelper fh) {
		if (fh == null) {
			throw new IllegalArgumentException("fh must not be null.");
		}
		final String dirPath = fh.getRootPath() + BACKUP_DIR;
		fh.makeDirectory(dirPath);
		return dirPath;
	}

	public String makeRootEncodeDir(FileHelper fh) {
		if (fh == null) {
			throw new IllegalArgumentException("fh must not be null.");
		}
		final String dirPath = fh.getRootPath() + ENCODE_DIR;
		fh.makeDirectory(dirPath);
		return dirPath;
	}

	public String makeSdcardEncodeDir(FileHelper fh) {
		if (fh == null) {
			throw new IllegalArgumentException("fh must not be null.");
		}
		final String dirPath = fh.getSdcardPath() + ENCODE_DIR;
		fh.makeDirectory(dirPath);
		return dirPath;
	}

	public String makeSdcardDecodeDir(FileHelper fh) {
		if (fh == null) {
			throw new IllegalArgumentException("fh must not be null.");
		}
		final String dirPath = fh.getSdcardPath() + DECODE_DIR;
		fh.makeDirectory(dirPath);
		return dirPath;
	}

	/**
	 * saveResponseFile, decryptAndUnzipDirectory and unzipDirectory all go through this method, so
	 * they share one decode directory.
	 */
	public String getRootDecodeDir(FileHelper fh) {
		if (fh == null) {
			throw new IllegalArgumentException("fh must not be null.");
		}
		final String dirPath = fh.getRootPath() + DECODE_DIR;
		fh.makeDirectory(dirPath);
		return dirPath;
	}

	/**
	 * Writes the response body to backup.zip.crypt in the root decode directory, truncating any
	 * earlier file, and returns that path. If the response wraps an inner response, only the inner
	 * one's stream is written. Read and write errors propagate.
	 */
	public String saveResponseFile(FileHelper fh, HttpResponse2 response)
			throws IOException {
		if (response == null || fh == null) {
			throw new IllegalArgumentException(
					"Error, can not receive data from server.");
		}
		final String outDir = getRootDecodeDir(fh);
		final String filePath = outDir + "/" + CRYPT_FILE;
		final File outFileZipPath = new File(filePath);

		if (response.hasInnerResponse()) {
			Log.v(LOG_TAG, "filePaht=" + filePath);
			final HttpResponse2 resp = response.getInnerResponse();
			writeResponseToFile(resp, outFileZipPath);
		} else {
			writeResponseToFile(response, outFileZipPath);
		}
		return filePath;
	}

	/**
	 * Unlike the make helpers, the delete methods don't check fh, so a null fh raises
	 * NullPointerException.
	 */
	public void deleteBackupFiles(FileHelper fh) {
		final String configPath = fh.getRootPath() + CONFIG_FILE;
		final String notesPath = fh.getRootPath() + NOTES_FILE;

		FileHelper.deleteFile(configPath);
		FileHelper.deleteFile(notesPath);
	}

	public void deleteBackupDir(FileHelper fh) {
		final String dirPath = fh.getRootPath() + BACKUP_DIR;
		FileHelper.deleteDirectoryByPath(dirPath);
	}

	public void deleteEncodeDir(FileHelper fh) {
		final String dirPath = fh.getRootPath() + ENCODE_DIR;
		FileHelper.deleteDirectoryByPath(dirPath);
	}

	public void deleteRestoreDir(FileHelper fh) {
		final String dirPath = fh.getRootPath() + RESTORE_DIR;
		FileHelper.deleteDirectoryByPath(dirPath);
	}

	public void deleteDecodeDir(FileHelper fh) {
		final String dirPath = fh.getRootPath() + DECODE_DIR;
		FileHelper.deleteDirectoryByPath(dirPath);
	}

	/**
	 * 将远端请求的result写到本地文件
	 * 
	 * @param respFile
	 * @param outFileZipPath
	 * @throws IOException
	 */
	private void writeResponseToFile(HttpResponse2 respFile, File outFileZipPath)
			throws IOException {
		// Copies in 8 KB chunks until read returns -1. Only the file stream is closed here; the
		// response stream is left open.
		final InputStream input = respFile.getInputStream();
		final byte[] buffer = new byte[8192];
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(outFileZipPath);
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private void renameFile(File from, File to) {
		boolean rn = from.renameTo(to);
		Logger.info("renameTo result = " + rn);

	}

	/**
	 * The restore directory that both unzip methods write into; deleteRestoreDir targets the same
	 * path.
	 */
	private String getRestoreDir(FileHelper fh) {
		if (fh == null) {
			throw new IllegalArgumentException("fh must not be null.");
		}
		final String outDir = fh.getRootPath() + RESTORE_DIR;
		fh.makeDirectory(outDir);
		return outDir;
	}

	private static CloudBackupManager INSTANCE = new CloudBackupManager();
}
