package com.talletia.backup.cloudbackup.archive;

import android.util.Log;

import com.talletia.backup.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Extracts and builds zip archives on disk, and packs a single in-memory payload as a one-entry
 * archive named "0". The file methods are synchronized on the instance.
 */
public class ZipHelper {
	private static final String TAG = "ZIP";
	private static final int BUFFER_SIZE = 1024;

	/**
	 * unzip files
	 * 
	 * @param src
	 *            file path of zip file
	 * @param dest
	 *            path of target folder
	 * @throws IOException
	 */
	public synchronized void unzip(String src, String dest) throws IOException {
		// A failed mkdirs is only logged, so the first extracted file then fails with an
		// IOException.
		File dir = new File(dest);
		if (!dir.exists()) {
			boolean result = dir.mkdirs();
			Logger.log("mkdirs result = " + result);
		}
		ZipFile zf = null;
		try {
			// create zipFile by file path
			zf = new ZipFile(src);
			Enumeration<?> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// Entries are handled in archive order, and extractEntry creates no parent
				// folders. A file entry must therefore follow its directory entry, or its parent
				// must already exist, or createNewFile throws.
				if (entry.isDirectory()) {
					// create folder
					createDirectory(dir, entry);
				} else {
					// unzip file
					extractEntry(dir, zf, entry);
				}
			}

		} finally {
			if (zf != null) {
				zf.close();
			}
		}
	}

	private void createDirectory(File dir, ZipEntry entry) {
		String subDir = entry.getName();
		// Strips the trailing "/" that marks a directory entry, e.g. "a/b/" becomes "a/b".
		String s = subDir.substring(0, subDir.length() - 1);
		File f = new File(dir.getPath() + File.separator + s);
		// A directory entry that resolves outside dest is skipped and logged, while a file entry
		// outside it aborts the whole unzip.
		if (!isInsideDirectory(dir, f)) {
			Logger.log("skip entry outside target folder: " + subDir);
			return;
		}
		boolean result = f.mkdirs();
		Logger.log("mkdirs result = " + result);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator suffix keeps "/x/out2" from
	 * passing as inside "/x/out". The folder itself counts as inside, and any canonicalization
	 * failure counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File f) {
		try {
			String base = dir.getCanonicalPath();
			String target = f.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void extractEntry(File dir, ZipFile zf, ZipEntry entry) throws IOException {
		File f = new File(dir.getPath() + File.separator + entry.getName());
		if (!isInsideDirectory(dir, f)) {
			throw new IOException("entry is outside of the target folder: " + entry.getName());
		}
		boolean result;
		// createNewFile returns false for an existing file, which the stream below then truncates
		// and overwrites.
		result = f.createNewFile();
		Logger.log("createNewFile result = " + result);
		InputStream input = zf.getInputStream(entry);
		FileOutputStream output = new FileOutputStream(f);
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
		} finally {
			output.close();
			input.close();
		}
	}

	/**
	 * Walks the tree recursively. A directory gets an entry ending in "/" and then its children
	 * under "zipPath/". The top call passes "", so the root is written as "/" and children sit at
	 * the archive root, e.g. root/a/b.txt becomes "a/b.txt".
	 */
	private synchronized void addEntry(File dir, ZipOutputStream zipout,
			String zipPath) throws IOException {
		if (dir.isDirectory()) {
			File[] list = dir.listFiles();
			ZipEntry entry = new ZipEntry(zipPath + "/");
			zipout.putNextEntry(entry);
			String subPath = (zipPath.length() == 0) ? ""
					: (zipPath + "/");
			int i = 0;
			for (i = 0; i < list.length; i++) {
				String fsubPath = subPath + list[i].getName();
				addEntry(list[i], zipout, fsubPath);
			}
		} else {
			ZipEntry zipEntry = null;
			if (zipPath.length() > 0) {
				zipEntry = new ZipEntry(zipPath);
			} else {
				// Only reached when the top-level argument is a plain file, which is stored under
				// its own name.
				zipEntry = new ZipEntry(dir.getName());
			}
			zipout.putNextEntry(zipEntry);
			FileInputStream input = new FileInputStream(dir);
			byte[] buffer = new byte[BUFFER_SIZE];
			try {
				int len = 0;
				while ((len = input.read(buffer)) != -1) {
					zipout.write(buffer, 0, len);
				}
			} finally {
				input.close();
			}
		}
	}

	/**
	 * IOExceptions reach the caller through sneakyThrow although none is declared here;
	 * zipDirectoryPath declares them for its callers. A failed run leaves the partial zip file in
	 * place.
	 */
	public synchronized void zipDirectory(File dir, String zipFilePath) {
		try {
			// create zipOutputStream by file output stream
			ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(
					zipFilePath));
			try {
				addEntry(dir, zipout, "");
			} finally {
				// close() writes the central directory and also closes the underlying
				// FileOutputStream.
				zipout.close();
			}
		} catch (IOException e) {
			// passed on to the caller without being declared
			throw ZipHelper.<RuntimeException>sneakyThrow(e);
		}
	}

	public synchronized void zipDirectoryPath(String dirPath, String zipFilePath) throws IOException {
		File dir = new File(dirPath);
		zipDirectory(dir, zipFilePath);
	}

	/**
	 * compress text data by zip
	 * 
	 * @param strData
	 * @return compressed byte data
	 */
	public final byte[] compressString(String strData) {
		// Null input returns null. The text is stored as UTF-8 in entry "0", to be read back by
		// decompressToString.
		byte[] retBuf = null;
		if (strData != null) {
			ByteArrayOutputStream byteArrayOutputStream = null;
			ZipOutputStream zipOutputstream = null;
			try {
				byteArrayOutputStream = new ByteArrayOutputStream();
				zipOutputstream = new ZipOutputStream(byteArrayOutputStream);
				zipOutputstream.putNextEntry(new ZipEntry("0"));
				zipOutputstream.write(strData.getBytes("utf-8"));
				zipOutputstream.closeEntry();
				// The bytes are taken before close(), so they hold the entry data but no central
				// directory. ZipInputStream reads entries sequentially and does not need it.
				retBuf = byteArrayOutputStream.toByteArray();
			} catch (IOException e) {
				// failed, null is returned
			} finally {
				// close streams
				try {
					if (zipOutputstream != null) {
						zipOutputstream.close();
					}
				} catch (IOException e) {
					Log.v(TAG, e.getMessage());
				}
				try {
					if (byteArrayOutputStream != null) {
						byteArrayOutputStream.close();
					}
				} catch (IOException e) {
					Log.v(TAG, e.getMessage());
				}
			}
		}

		return retBuf;
	}

	/**
	 * compress binary data
	 * 
	 * @param dataByte
	 * @return compressed byte data
	 */
	public final byte[] compressBytes(byte[] dataByte) {
		byte[] retBuf = null;
		if (dataByte != null) {
			ByteArrayOutputStream byteArrayOutputStream = null;
			ZipOutputStream zipOutputstream = null;
			try {
				byteArrayOutputStream = new ByteArrayOutputStream();
				zipOutputstream = new ZipOutputStream(byteArrayOutputStream);
				zipOutputstream.putNextEntry(new ZipEntry("0"));
				zipOutputstream.write(dataByte);
				zipOutputstream.closeEntry();
				// Taken before close(), as in compressString, so the result has no central
				// directory.
				retBuf = byteArrayOutputStream.toByteArray();
			} catch (IOException e) {
				// not need to process it.
			} finally {
				try {
					if (zipOutputstream != null) {
						zipOutputstream.close();
					}
				} catch (IOException e) {
					// not need to process it.
				}
				try {
					if (byteArrayOutputStream != null) {
						byteArrayOutputStream.close();
					}
				} catch (IOException e) {
					// not need to process it.
				}
			}
		}

		return retBuf;
	}

	/**
	 * uncompress bytes into string
	 * 
	 * @param compressed
	 *            [compressed data]
	 * @return uncompressed string
	 */
	public final String decompressToString(byte[] compressed) {
		// Null input or any IOException returns null. Only the first entry is read, as UTF-8, and
		// an archive with no entry yields an empty string.
		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;
		ZipInputStream zin = null;
		String decompressedStr = null;
		if (compressed != null) {
			try {
				out = new ByteArrayOutputStream();
				in = new ByteArrayInputStream(compressed);
				zin = new ZipInputStream(in);
				// position the stream at the first entry before reading
				zin.getNextEntry();
				byte[] buffer = new byte[BUFFER_SIZE];
				int offset = -1;
				while ((offset = zin.read(buffer)) != -1) {
					out.write(buffer, 0, offset);
				}
				decompressedStr = out.toString("utf-8");
			} catch (IOException e) {
				// we hide the exception.
				// not need to process it.
			} finally {
				try {
					if (zin != null) {
						zin.close();
					}
				} catch (IOException e) {
					// not need to process it.
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					// not need to process it.
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					// not need to process it.
				}
			}
		}
		return (decompressedStr);
	}

	/**
	 * throws a checked exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception is thrown unchanged. The
		// RuntimeException return type lets callers write "throw", which ends the path for the
		// compiler.
		throw (T) thrown;
	}

}
