/*
 * Restores pictures from picture.zip under the composer path into a folder below the SD root's
 * Pictures directory, named after the directory two levels above the archive. compose walks the
 * archive entries and skips directories and any entry whose resolved path would leave that folder.
 * Each new file is written through restorePic and added to the external image table by insert2DB.
 * A name set by setCryptPakName is held statically, and checkRestoreDir uses it once in place of a
 * fixed marker folder name.
 */
package com.talletia.backup.composer.gallery;

import com.talletia.backup.composer.DataType;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GalleryRestoreComposer extends Composer {
	private static String crypt_pak_name=null;
	public GalleryRestoreComposer(Context context) {
		super(context);
		this.type = DataType.GALLERY;
		this.totalNum = CommonFunctions.getItemCountFromBackupXml(type);
	}

	@Override
	public boolean init() {
		File f = new File(getPath() + "picture.zip");
		// size is the archive length; File.length gives 0 when the archive is missing.
		size = f.length();
		return true;
	}

	@Override
	public int compose() {
		int nResult = CommDefine.OKB_TASK_SUCCESS;
		ZipFile zipPic = null;
		File srcFile = new File(getPath() + "picture.zip");
		if (!srcFile.exists() || !srcFile.isFile()) {
			return CommDefine.OKB_TASK_NODATA;
		}

		// For /sd/backup/Set1/Pictures/picture.zip this takes Set1.
		String srcParentPath = srcFile.getParentFile().getParentFile().getName();
		String dstPath = checkRestoreDir(srcParentPath);
		String dstDir = dstPath + File.separator;

		// The result starts as failure, so an archive with no restorable file entries returns
		// OKB_TASK_FAIL.
		nResult = CommDefine.OKB_TASK_FAIL;
		try {
			zipPic = new ZipFile(srcFile.getAbsoluteFile());
			Enumeration<?> en = zipPic.entries();
			while (en.hasMoreElements()) {
				if (isCancel()) {
					nResult = CommDefine.OKB_TASK_CANCEL;
					break;
				}
				ZipEntry tmpEntry = (ZipEntry) en.nextElement();
				if (tmpEntry.isDirectory()) {
					continue;
				}

				if (!isInsideDir(dstPath, tmpEntry.getName())) {
					continue;
				}

				String dstPicFile = dstDir + tmpEntry.getName();
				nResult = restorePic(dstPicFile, zipPic.getInputStream(tmpEntry));
				if (nResult != CommDefine.OKB_TASK_SUCCESS) {
					break;
				}
				this.increaseComposed();
			}
		} catch (Exception e) {
			nResult = CommDefine.OKB_TASK_FAIL;
			e.printStackTrace();
		}

		if (zipPic != null) {
			try {
				zipPic.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return nResult;
	}

	private static boolean isInsideDir(String dirPath, String entryName) throws IOException {
		String baseDir = new File(dirPath).getCanonicalPath();
		String target = new File(baseDir, entryName).getCanonicalPath();
		// Canonical paths resolve ".." and links, and the appended separator keeps a sibling such
		// as Set10 from matching Set1. For example, entry ../x.jpg under /sd/Pictures/Set1
		// resolves to /sd/Pictures/x.jpg and is skipped.
		return target.startsWith(baseDir + File.separator);
	}

	private int restorePic(String dstPicPath, InputStream in) throws IOException {
		int nRet = CommDefine.OKB_TASK_SUCCESS;
		File fDst = new File(dstPicPath);
		// An existing file is left as it is and still counted as restored; the stream is closed on
		// every branch.
		if (fDst.exists()) {
			in.close();
		} else {
			if (FileHelper.writeInputStreamToFile(in, dstPicPath)) {
				in.close();
				nRet = insert2DB(dstPicPath);
			} else {
				in.close();
				nRet = CommDefine.OKB_TASK_FAIL;
			}
		}
		return nRet;
	}

	private int insert2DB(String dstPicPath) {
		int nRet = CommDefine.OKB_TASK_SUCCESS;

		try {
			File fDst = new File(dstPicPath);
			ContentValues v = new ContentValues();
			v.put(Media.SIZE, fDst.length());
			v.put(Media.DATA, fDst.getAbsolutePath());
			Uri tmpUri = context.getContentResolver().insert(
					Media.EXTERNAL_CONTENT_URI, v);

			if (tmpUri == null) {
				nRet = CommDefine.OKB_TASK_FAIL;
			}
		} catch (Exception e) {
			nRet = CommDefine.OKB_TASK_SUCCESS;
			e.printStackTrace();
		}

		return nRet;
	}

	public static void setCryptPakName(String str) {
		int length = str.length();
		// Drops the last CommDefine.ALLEXTENSLENGTH characters; a shorter string throws.
		crypt_pak_name = str.substring(0, length - CommDefine.ALLEXTENSLENGTH);
	}

	private String checkRestoreDir(String srcParentPath) {
		String dstPath = PathInfo.getRootSDPath() + File.separator + "Pictures";

		// The stored name is cleared after use, so only the next matching restore takes it.
		if (crypt_pak_name != null && "hippopotomonstrosesquippedaliophobia".equals(srcParentPath)) {
			srcParentPath = crypt_pak_name;
			crypt_pak_name = null;
		}

		String dstPicDir = dstPath + File.separator + srcParentPath;
		File fDir = new File(dstPicDir);

		FileHelper fh = new FileHelper();
		// The target directory is created before any entry is written into it.
		fh.creatDir(fDir.getAbsolutePath());
		return fDir.getAbsolutePath();
	}

	@Override
	public String getFolderDir() {
		return "Pictures";
	}

}
