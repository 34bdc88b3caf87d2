/*
 * Provides file-system helpers for the backup code: writing text to files, creating files and
 * directories, deleting single files and whole directory trees, copying directory trees and files,
 * saving an input stream to a file, opening buffered readers and asking the media scanner to index
 * a path. Most helpers report their outcome as a boolean and catch exceptions themselves, but
 * writeStrToFile and creatFile let IOExceptions reach the caller. Directory copying recurses
 * through copyDirToDir and copyFileToFile. Tree deletion recurses through the private
 * delDir(File), which the public String overload wraps so exceptions become false.
 */
package com.talletia.backup.cloudbackup.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileHelper {
    private static final String DEFAULT_FILEPATH = "/data/data/com.talletia.backup.mmi/";

    public static String getDefaultFilepath() {
        return DEFAULT_FILEPATH;
    }

    /**
     * Root of external storage with a trailing slash, computed when each instance is created.
     */
    private String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";
    /**
     * Set by the constructor used: PathInfo.getFILESPATH() for the no-argument form,
     * PathInfo.getDataFullPath() for the Context form.
     */
    private String FILESPATH;

    public String getSDPATH() {
        return SDPATH;
    }

    public String getAppPath() {
        return FILESPATH;
    }


    public FileHelper() {
        FILESPATH = PathInfo.getFILESPATH();
    }

    /**
     * Uses the full data path as the application path.
     *
     * @param context unused
     */
    public FileHelper(Context context) {
        FILESPATH = PathInfo.getDataFullPath();
    }

    /**
     * Null file or message returns false without touching disk. Otherwise the text is encoded with
     * the platform default charset and either appended or replaces the file's content, depending
     * on isAppend. Open and write failures propagate to the caller, and true means the flush
     * succeeded. The finally block closes the writer before the underlying stream.
     */
    public boolean writeStrToFile(File file, String message, boolean isAppend)
            throws FileNotFoundException, IOException {

        FileOutputStream out = null;
        OutputStreamWriter osw = null;

        if (message == null || file == null) {
            return false;
        }

        try {
            out = new FileOutputStream(file, isAppend);
            osw = new OutputStreamWriter(out, Charset.defaultCharset());
            osw.write(message);
            osw.flush();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (osw != null) {
                osw.close();
            }

            if (out != null) {
                out.close();
            }
        }

        return true;

    }

    /**
     * Creates the file if it does not exist yet.
     *
     * @throws IOException
     */
    public File creatFile(String fileName) throws IOException {
        File file = new File(fileName);
        // createNewFile returns false when the file already exists, so an existing file is
        // returned with its content intact. A missing parent directory makes it throw IOException
        // instead.
        boolean bRet = file.createNewFile();
        Logging.i("createNewFile result =" + bRet);

        return file;
    }

    /**
     * Returns false for a null path, a missing path or a directory. Otherwise it returns true even
     * if delete() failed, because that result is only logged.
     */
    public static boolean delFile(String filePath) {
        boolean isOk = false;
        if (filePath == null) {
            return isOk;
        }

        File file = new File(filePath);
        if (file == null || !file.exists() || file.isDirectory()) {
            return isOk;
        }

        boolean bDel = file.delete();

        Logging.i("bDel:" + bDel);

        return true;
    }

    /**
     * Creates the directory and any missing parents.
     */
    public File creatDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            boolean bMkdirs = file.mkdirs();
            Logging.i("bMkdirs:" + bMkdirs);
        }

        return file;
    }


    /**
     * Produces a 14-digit local-time stamp, year first down to seconds, used to prefix log
     * entries.
     */
    private static String getTimeTxt() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        StringBuffer strDate = new StringBuffer();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        strDate.append(formatter.format(date));
        return strDate.toString();
    }
    /**
     * Writes nothing once the target is gone, so it only records a directory that still exists
     * when called.
     */
    private static void writeDelDirLog(String deletFile) {
        if ( !(new File(deletFile)).exists())
            return;
        Context cx = BackupApplication.getContext();
        String f = PathInfo.getRootPhonePath()+ "/a_backup_delete_log.txt";
        // When the phone root is null, the path built above would start with "null", so the SD
        // root is used instead.
        if ( PathInfo.getRootPhonePath() == null )
            f = PathInfo.getRootSDPath()+ "/a_backup_delete_log.txt";

        Writer next = null;
        try {
            // creatFile keeps an existing log, and the append-mode stream adds each entry after
            // the earlier ones.
            File file = new FileHelper(cx).creatFile(f);
            next = new OutputStreamWriter(new FileOutputStream(file, true), "utf-8");
            String b = getTimeTxt() + " delete dir:" + deletFile + "\r\n";

            next.write(b);
            System.out.println("ZY:" + b);

            // A fresh Throwable's stack trace records the chain of calls that reached this point,
            // written after the timestamped line.
            b = Log.getStackTraceString(new Throwable());
            if ( b != null && b.length() > 0 ) {
                next.write(b + "\r\n");
                System.out.println("ZY:" + b);
            }

        } catch (Exception e) {
            // Any failure here is printed and swallowed, so logging never interrupts the caller.
            e.printStackTrace();
        } finally {
            if (next != null) {
                try {
                    next.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static boolean delDir(String dirPath) {
        File file = new File(dirPath);
        boolean bDelOk = false;
        try {
            // Exceptions thrown during the recursive delete, including one raised by a null
            // directory listing, are printed and reported as false.
            bDelOk = delDir(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bDelOk;
    }

    /**
     * Returns null when the file is missing or cannot be opened. Otherwise the caller owns the
     * reader and must close it.
     */
    public static BufferedReader getFileReader(String path) {
        File file = new File(path);

        BufferedReader mBufRead = null;

        if (!file.exists()) {
            mBufRead = null;
        } else {
            try {
                FileInputStream fsi = new FileInputStream(file);
                mBufRead = new BufferedReader(new InputStreamReader(fsi, Charset.defaultCharset()));
            } catch (IOException e) {
                mBufRead = null;
                Logging.e(e.getMessage());
            }
        }

        return mBufRead;
    }

    private static boolean delDir(File file) {
        boolean bDel = false;
        // Only an existing directory proceeds; null, missing or plain-file arguments return false.
        if (null == file || !file.exists() || !file.isDirectory()) {
            return bDel;
        }

        File[] fileList = file.listFiles();
        for (File f : fileList) {
            if (f.isFile()) {
                boolean bRet = f.delete();
                Logging.i("delete result =" + bRet);
            } else if (f.isDirectory()) {
                // Subdirectories are emptied and removed depth-first, and their results are
                // ignored.
                delDir(f);
            }
        }

        boolean bDirRet = file.delete();
        Logging.i("dir.delete result =" + bDirRet);

        // Returns true even when this directory's own delete failed, for example because a child
        // could not be removed.
        return true;
    }

    /**
     * copy srcPath to dstPath.
     */
    public static boolean copyDirToDir(String srcPath, String dstPath) {
        // Returns false if the source is not a directory or the destination cannot be created. The
        // copy is depth-first and stops at the first failing entry, leaving whatever was already
        // copied in place. Example: src containing x.txt and sub/y.txt yields dst/x.txt and
        // dst/sub/y.txt.
        boolean bCopyOk = false;
        File srcDir = new File(srcPath);
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            return bCopyOk;
        } else {
            if (!CommonFunctionsFile.mkSdDir(dstPath)) {
                return bCopyOk;
            }
        }

        File[] fileList = srcDir.listFiles();
        if (fileList == null) {
            return false;
        }
        for (File file : fileList) {
            // Each entry keeps its name under the destination, joined with the platform separator.
            String curDstPath = dstPath + File.separator + file.getName();
            if (file.isDirectory()) {
                bCopyOk = copyDirToDir(file.getAbsolutePath(), curDstPath);
                if (!bCopyOk) {
                    return bCopyOk;
                }
            } else if (file.isFile()) {
                bCopyOk = copyFileToFile(file.getAbsolutePath(), curDstPath);
                if (!bCopyOk) {
                    return bCopyOk;
                }
            }
        }

        return true;
    }

    /**
     * Returns false if the source is missing or not a regular file, or if any I/O error occurs.
     * The destination's parent directory must already exist.
     */
    public static boolean copyFileToFile(String srcPath, String dstPath) {
        boolean bCopyOk = false;

        File srcFile = null;
        File dstFile = null;
        FileInputStream srcIputStream = null;
        FileOutputStream dstOutStream = null;

        try {
            srcFile = new File(srcPath);
            dstFile = new File(dstPath);
            if ((!srcFile.exists()) || !srcFile.isFile()) {
                return bCopyOk;
            }

            srcIputStream = new FileInputStream(srcFile);
            // Opened without append, so an existing destination is truncated before copying.
            dstOutStream = new FileOutputStream(dstFile);

            byte[] buf = new byte[1024];
            int iReaded = 0;

            // Only the bytes actually read are written. A 2500-byte file goes out as chunks of
            // 1024, 1024 and 452 bytes.
            while ((iReaded = srcIputStream.read(buf)) != -1) {
                dstOutStream.write(buf, 0, iReaded);
            }

            dstOutStream.flush();
            bCopyOk = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != dstOutStream) {
                try {
                    dstOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != srcIputStream) {
                try {
                    srcIputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bCopyOk;
    }


    /**
     * The input stream is read to its end but never closed here, so the caller keeps ownership of
     * it. Null input or any I/O error is caught and yields false.
     */
    public static boolean writeInputStreamToFile(InputStream inputStream, String dstPath) {
        boolean bCopyOk = false;

        File dstFile = null;
        FileOutputStream dstOutStream = null;

        try {
            dstFile = new File(dstPath);
            dstOutStream = new FileOutputStream(dstFile);

            byte[] buf = new byte[1024];
            int iReaded = 0;

            while ((iReaded = inputStream.read(buf)) != -1) {
                dstOutStream.write(buf, 0, iReaded);
            }

            dstOutStream.flush();
            bCopyOk = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != dstOutStream) {
                try {
                    dstOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bCopyOk;
    }

    /**
     * Does nothing for a null context or an empty path. Null MIME types let the scanner infer the
     * type, and a null callback means no completion notice is delivered.
     */
    public void scanPathforMediaStore(String path, Context mContext) {
        if (mContext == null) {
            return;
        }
        if (!TextUtils.isEmpty(path)) {

            String[] paths = new String[]{
                    path
            };

            MediaScannerConnection.scanFile(mContext,
                paths, null, null);
        }
    }
}
