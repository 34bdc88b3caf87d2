/*
 * Static helpers for the backup's file work. encodeData zips a directory and encrypts the zip.
 * decodeData decrypts into a temp.zip under the output directory and unzips it there. Both build
 * the key from the first 16 characters of the password followed twice by a fixed filler string.
 * The other helpers measure storage through StatFs or a recursive walk, copy a raw resource into
 * private app files, create directory chains, read XML text, extract one zip entry, and recognise
 * encrypted files by their path suffix.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.talletia.backup.cloudbackup.archive.AesCrypto;
import com.talletia.backup.cloudbackup.archive.ZipHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommonFunctionsFile {

    /**
     * Returns the path of the encrypted archive, or null if zipping or encryption throws; both
     * failure paths return before the intermediate zip is deleted.
     */
    public static String encodeData(Context context, String dirPath, String password) {
        if (dirPath == null) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }

        String zipFilePath = dirPath + ".zip";
        String cryptFilePath = dirPath + ".zip.crypt";

        ZipHelper zip = new ZipHelper();
        byte[] key;
        // pad the password up to a 16-byte key
        String ends = "ztebackuptocard";
        // The filler is appended twice, so the text is always at least 30 characters and
        // substring(0, 16) cannot throw; for example, the password "abc" becomes "abc" followed by
        // the first 13 filler characters. A password longer than 16 characters is cut to its first
        // 16, and a null password is concatenated as the text "null".
        String strKey = (password + ends + ends).substring(0, 16);
        try {
            key = strKey.getBytes("utf-8");
            // The zip must be complete before encryption reads it; the encrypted copy is written
            // to dirPath.zip.crypt beside the directory.
            zip.zipDirectoryPath(dirPath, zipFilePath);
            AesCrypto.encryptFile(zipFilePath, cryptFilePath, key);
        } catch (IOException e) {
            Log.v("encodeData", String.valueOf(e.getMessage()));
            return null;
        } catch (Exception e) {
            Log.v("encodeData", e.getMessage());
            return null;
        }

        // Reached only after both steps succeed, so only the plaintext zip is removed and the
        // .crypt file remains as the result.
        File file = new File(zipFilePath);
        if (file.exists()) {
            boolean bDel = file.delete();
            Logging.i("bDel:" + bDel);
        }
        return cryptFilePath;

    }

    /**
     * Expects filePath without an extension: it reads filePath.zip.crypt, writes the decrypted zip
     * to outPath/temp.zip, extracts that into outPath, and returns outPath.
     */
    public static String decodeData(String filePath, String password, String outPath) throws IOException {
        if (filePath == null || outPath == null) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }

        String srcFilePath = filePath + ".zip.crypt";
        String zipFilePath = outPath + "/temp.zip";
        byte[] key;

        Log.v("decodeData", "zipFilePath=" + zipFilePath);

        String ends = "ztebackuptocard";
        String strKey = (password + ends + ends).substring(0, 16);
        // Same 16-character key text as in encodeData, but turned into bytes with the platform
        // default charset.
        key = strKey.getBytes(Charset.defaultCharset());

        // A false result from decryption is raised as IOException, so callers never get an output
        // path for a failed decrypt.
        boolean bRet= AesCrypto.decryptFile(srcFilePath, zipFilePath, key);
        if (!bRet) {
            throw new IOException("AES decrypt failed.");
        }

        ZipHelper zip = new ZipHelper();
        zip.unzip(zipFilePath, outPath);

        Log.v("decodeData", "uzipDir: " + outPath);

        return outPath;

    }

    /**
     * Free bytes on the storage root from PathInfo, or 0 when sDcardJudge reports no card or
     * StatFs rejects the path.
     */
    public static long getSdCardAvailLongSpace() {
        long availableBlock = 0;
        if (CommonFunctions.sDcardJudge(BackupApplication.getContext()) != true) {
            return 0;
        }
        String sTcardExtName = PathInfo.getRootPath();
        File SDFile = new File(sTcardExtName);
        String path = SDFile.getAbsolutePath();
        try {
            StatFs statfs = new StatFs(path);
            long blocSize = statfs.getBlockSize();
            availableBlock = statfs.getAvailableBlocks();
            // The product is computed in long, so large volumes do not overflow int; for example,
            // 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes.
            availableBlock *= blocSize;
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot query; availableBlock
            // then keeps its initial 0.
            Log.e("SDPath", "SDFile.getPath()=" + path);
        }
        return availableBlock;
    }

    /**
     * Works like getSdCardAvailLongSpace but counts all blocks, giving the volume's total capacity
     * in bytes.
     */
    public static long getSdCardTotalLongSpace() {
        long availableBlock = 0;
        if (CommonFunctions.sDcardJudge(BackupApplication.getContext()) != true) {
            return 0;
        }
        String sTcardExtName = PathInfo.getRootPath();
        File SDFile = new File(sTcardExtName);
        String path = SDFile.getAbsolutePath();
        try {
            StatFs statfs = new StatFs(path);
            long blocSize = statfs.getBlockSize();
            availableBlock = statfs.getBlockCount();
            availableBlock *= blocSize;
        } catch (IllegalArgumentException e) {
            Log.e("SDPath", "SDFile.getPath()=" + path);
        }
        return availableBlock;
    }

    /**
     * Total bytes of all files under the backup folder, summed through dirSize, or 0 when no card
     * is reported.
     */
    public static long getBackupFileSpace() {
        String path = PathInfo.getFolderPath();
        long space = 0;
        File file = new File(path);
        if (CommonFunctions.sDcardJudge(BackupApplication.getContext()) == true) {
            space = dirSize(file);
        }
        return space;
    }

    // raw文件拷到data/data
    public static void copyRawToFiles(Context c, String DestName, int resID, int FileMode) {
        // Streams a raw resource in 2048-byte chunks into the app's private file DestName, opened
        // with FileMode; I/O errors are printed and the method returns normally with whatever was
        // written.
        InputStream in = c.getResources().openRawResource(resID);
        FileOutputStream out = null;
        try {
            out = c.openFileOutput(DestName, FileMode);
            byte[] buffer = new byte[2048];
            int byteread = -1;
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so an exception mid-copy does not leave them
            // open.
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
    }

    /**
     * Creates each missing level of the path in turn and returns false at the first mkdir that
     * fails; for example, "/a/b" splits into "", "a" and "b", and the prefixes "/", "/a/" and
     * "/a/b/" are checked.
     */
    public static boolean mkSdDir(String path) {
        String[] fileList = path.split("/");
        StringBuffer sdPath = new StringBuffer();
        for (int i = 0; i < fileList.length; i++) {
            sdPath.append(fileList[i] + "/");
            File file = new File(sdPath.toString());
            if (!file.exists()) {
                boolean bRet = file.mkdir();
                if (!bRet) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns every element with the given tag name below the document root, in document order.
     */
    public static NodeList getNodeListByName(Document doc, String name) {
        Element root = doc.getDocumentElement();
        return root.getElementsByTagName(name);
    }

    /**
     * Counts child nodes of every kind, so whitespace text or comments also make this true.
     */
    public static boolean nodelistHaveChildren(Node node) {
        int leng = node.getChildNodes().getLength();
        return (leng != 0);
    }

    /**
     * Returns the whole file as UTF-8 text, or null when the path is null or the file cannot be
     * opened.
     */
    public static String readXmlFile(String xmlPath) {
        if (xmlPath == null) {
            Log.v("client", "backupInfoParser is null");
            return null;
        }

        byte[] res = null;

        FileInputStream in = null;
        try {
            in = new FileInputStream(xmlPath);
            // The buffer is sized from available() and filled by a single read call.
            res = new byte[in.available()];
            in.read(res);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String strRes = null;
        if (res == null) {
            return strRes;
        }

        try {
            strRes = new String(res, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strRes;
    }

    /**
     * Sums file lengths recursively; an empty or unreadable directory, or a path that is not a
     * directory, gives 0, because listFiles returns null or an empty array.
     */
    public static long dirSize(File dir) {
        long result = 0;

        File[] fileList = dir.listFiles();
        if (fileList == null || (0 == fileList.length)) {
            return 0;
        }

        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                result += dirSize(fileList[i]);
            } else {
                result += fileList[i].length();
            }
        }

        return result;
    }

    /**
     * Extracts the single entry srcFile from the archive to desFile. Returns true only when that
     * entry exists, is not a directory and is copied without an exception; any exception is
     * printed and yields false.
     */
    public static boolean unZipFile(String zipFileName, String srcFile, String desFile) {
        boolean bResult = false;
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            zipFile = new ZipFile(zipFileName);
            ZipEntry zipEntry = zipFile.getEntry(srcFile);
            if (zipEntry != null && !zipEntry.isDirectory()) {
                File f = new File(desFile);

                // createNewFile returns false when the file already exists, but the stream below
                // overwrites it either way.
                boolean bCreat = f.createNewFile();
                Logging.i("bCreat:" + bCreat);

                in = zipFile.getInputStream(zipEntry);

                out = new FileOutputStream(f);

                int c;
                byte[] by = new byte[1024];
                while ((c = in.read(by)) != -1) {
                    out.write(by, 0, c);
                }
                out.close();
                in.close();
                bResult = true;
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes whatever the try block left open when an exception interrupted it.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bResult;
    }

    /**
     * Formats the modification time in the default time zone; a missing file reports 0, which
     * formats as the epoch.
     */
    public static String lastModifyDate(String name) {
        File f = new File(name);
        long date = f.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return formatter.format(Long.valueOf(date));

    }
    /**
     * Determine whether it contains a custom encryption tail
     * @param file
     * @return  true:  file which contains a custom encryption tail
     * 			false: file which doesn't contain a custom encryption tail
     */
    public static boolean isEncrptFile(File file) {
    	String pathStr = file.getAbsolutePath();
    	int lengPath = pathStr.length();
    	// Each check requires the path to be at least two characters longer than the suffix
    	// length, so the substring start stays positive; the suffix can equal "crypt" only when
    	// that CommDefine length is 5.
    	if(lengPath - CommDefine.LENTHOFCOMEX > 1) {
    		String temp = pathStr.substring(lengPath - CommDefine.LENTHOFCOMEX, lengPath);
    		if(temp != null && temp.equals("crypt")) { 
    			return true;
    		}
    	} 
    	// A second suffix length from CommDefine is tried the same way, so a match on either one
    	// marks the file as encrypted.
    	if(lengPath - CommDefine.LENGTHOFDECOMPATH > 1){
    		String tempT = pathStr.substring(lengPath - CommDefine.LENGTHOFDECOMPATH, lengPath);
        	if ((tempT != null && tempT.equals("crypt"))) {
        		return true;
        	}
    	}
		return false;
    }
}
