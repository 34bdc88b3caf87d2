/*
 * Manages the local files of a cloud backup: fixed directories under the app or SD root, packing a
 * directory into a zip with optional AES encryption, storing downloaded data, and unpacking it
 * into the restore directory. One shared instance is exposed through getInstance, and all its
 * fields are static final constants; every method works from the FileHelper or paths passed in.
 * Encoding zips into an encode directory. Restoring writes the download to
 * decode/backup.zip.crypt, decrypts it to decode/backup.zip and unzips it into restore. The del
 * methods remove these same directories and files under the app path.
 */
package com.talletia.backup.cloudbackup.codec;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.cloudbackup.utils.http.HttpResult;
import com.talletia.backup.common.Logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class CloudBackupDataCodec {
    private static final String TAG = "CloudBackupDataCodec";
    /**
     * Created eagerly when the class loads; no field ever changes, so the shared instance carries
     * no state between calls.
     */
    private static CloudBackupDataCodec mInstance = new CloudBackupDataCodec();
    public static final String BACKUP_DATA_PATH = "backup";
    private static final String BACKUP_ENCODE_PATH = "cloudbackup/encode";
    private static final String BACKUP_DECODE_PATH = "cloudbackup/decode";
    private static final String BACKUP_RESTORE_PATH = "restore";
    private static final String BACKUP_FILE_ZIP = "backup.zip";
    private static final String BACKUP_FILE_CRYPT = "backup.zip.crypt";
    public static final String BACKUP_OKBCONFIG = "backup/okbConfig.txt";
    public static final String BACKUP_OKBNOTES = "backup/okbNotes.txt";
    
    public static CloudBackupDataCodec getInstance() {
        return mInstance;
    }

    /**
     * Each directory getter appends its relative path to the FileHelper root with no separator
     * added, asks creatDir to create the directory, and returns the path. The SD variants use
     * getSDPATH; the others use getAppPath.
     */
    public String getBackupDataSDDir(FileHelper fh) {
        if(fh == null) {
            throw new IllegalArgumentException("fh must not be null.");
        }
        String dirPath = fh.getSDPATH() + BACKUP_DATA_PATH;
        fh.creatDir(dirPath);
        return dirPath;
    }
    
    public String getBackupDataDir(FileHelper fh) {
        if(fh == null) {
            throw new IllegalArgumentException("fh must not be null.");
        }
        String dirPath = fh.getAppPath() + BACKUP_DATA_PATH;
        fh.creatDir(dirPath);
        return dirPath;
    }
    
    private String getRestoreDataDir(FileHelper fh) {
        if(fh == null) {
            throw new IllegalArgumentException("fh must not be null.");
        }
        String dirPath = fh.getAppPath() + BACKUP_RESTORE_PATH;
        fh.creatDir(dirPath);
        return dirPath;
    }
    
    public String getEncodeSDDir(FileHelper fh) {
        if(fh == null) {
            throw new IllegalArgumentException("fh must not be null.");
        }
        String dirPath = fh.getSDPATH() + BACKUP_ENCODE_PATH;
        fh.creatDir(dirPath);
        return dirPath;
    }
    
    public String getEncodeDir(FileHelper fh) {
        if(fh == null) {
            throw new IllegalArgumentException("fh must not be null.");
        }
        String dirPath = fh.getAppPath() + BACKUP_ENCODE_PATH;
        fh.creatDir(dirPath);
        return dirPath;
    }
    
    public String getDecodeSDDir(FileHelper fh) {
        if(fh == null) {
            throw new IllegalArgumentException("fh must not be null.");
        }
        String dirPath = fh.getSDPATH() + BACKUP_DECODE_PATH;
        fh.creatDir(dirPath);
        return dirPath;
    }
    
    public String getDecodeDir(FileHelper fh) {
        if(fh == null) {
            throw new IllegalArgumentException("fh must not be null.");
        }
        String dirPath = fh.getAppPath() + BACKUP_DECODE_PATH;
        fh.creatDir(dirPath);
        return dirPath;
    }
    
    /**
     * zip the data, and store it in the encodePath
     * 
     * @return encode file path, or null on failure
     */
    public String encodeData(Context context, String dirPath, String encodePath) {
        // The zip always lands at encodePath/backup.zip. filePath is set only after zip returns,
        // so any exception, checked or not, is logged and the method returns null.
        if(dirPath == null || encodePath == null) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }
        String zipFilePath = encodePath + "/" + BACKUP_FILE_ZIP;
        String filePath = null;
        Zip zip = new Zip();
        try {
            zip.zip(dirPath, zipFilePath);
            filePath = zipFilePath;
        } catch (IOException e) {
            Log.v(TAG, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            Log.v(TAG, String.valueOf(e.getMessage()));
        }
        return filePath;
    }
    
    /**
     * Zips to backup.zip, then encrypts that file into backup.zip.crypt in the same directory and
     * returns the encrypted path. If zipping succeeds but encryption throws, the result is still
     * null and backup.zip stays behind until delEncodeTmpData removes the encode directory.
     */
    public String encodeDataEx(Context context, String dirPath, String encodePath) {
        if(dirPath == null || encodePath == null) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }
        String zipFilePath = encodePath + "/" + BACKUP_FILE_ZIP;
        String cryptFilePath = encodePath + "/" + BACKUP_FILE_CRYPT;
        String filePath = null;
        Zip zip = new Zip();
        byte[] key = "REPLACE_WITH_KEY".getBytes(Charset.defaultCharset());
        try {
            zip.zip(dirPath, zipFilePath);
            AES.aesEncryptEx(zipFilePath, cryptFilePath, key);
            filePath = cryptFilePath;
        } catch (IOException e) {
            Log.v(TAG, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            Log.v(TAG, String.valueOf(e.getMessage()));
        }
        return filePath;
    }
    
    /**
     * unzip the file to restore dir
     * 
     * @param context
     * @param filePath
     * @param key
     * @param fh
     * @return restore dir path
     * 
     * @throws IOException
     */
    public String decodeData(Context context, String filePath, byte[] key, FileHelper fh) throws IOException {
        // Treats filePath as a plain zip. The decode path is computed and logged, which also
        // creates the decode directory, but unzipping reads filePath itself. The restore directory
        // is returned, and unzip failures propagate to the caller.
        if(filePath == null || fh == null) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }

        String zipFilePath = getDecodeDir(fh) + "/" + BACKUP_FILE_ZIP;
        Log.v(TAG, "zipFilePath=" + zipFilePath);
        // the file is not encrypted, so it is unzipped directly
        zipFilePath = filePath;
        String uzipDir = getRestoreDataDir(fh);
        Zip zipFile = new Zip();
        zipFile.unzip(zipFilePath, uzipDir);
        Log.v(TAG, "uzipDir: " + uzipDir);
        return uzipDir;
    }

    /**
     * decrypt the file with the provided key and unzip it to restore dir.
     * @param context
     * @param filePath
     * @param key
     * @param fh
     * @return restore dir path
     * @throws IOException
     */
    public String decodeDataEx(Context context, String filePath, byte[] key, FileHelper fh) throws IOException {
        // Decrypts filePath with key into decode/backup.zip, then unzips that file into the
        // restore directory. The order matters because unzip reads the decrypted file; errors from
        // either step are not caught here.
        if(filePath == null || fh == null) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }

        String zipFilePath = getDecodeDir(fh) + "/" + BACKUP_FILE_ZIP;
        Log.v(TAG, "zipFilePath=" + zipFilePath);
        AES.aesDecrypt(filePath, zipFilePath, key);
        String uzipDir = getRestoreDataDir(fh);
        Zip zipFile = new Zip();
        zipFile.unzip(zipFilePath, uzipDir);
        Log.v(TAG, "uzipDir: " + uzipDir);
        return uzipDir;
    }

    /**
     * store the server data to local tmp file
     * 
     * @param fh
     * @param httpResult
     * @return tmp file path
     * 
     * @throws IOException
     */
    public String saveServerData2TmpFile(FileHelper fh, HttpResult httpResult) throws IOException {
        // The download always ends up at decode/backup.zip.crypt, the file decodeDataEx can take
        // as filePath. Large responses already sit in a temporary file and are moved by rename;
        // smaller ones are streamed from the response content.
        if (httpResult == null || fh == null) {
            throw new IllegalArgumentException("Error, can not receive data from server.");
        }

        String filePaht = getDecodeDir(fh) + "/" + BACKUP_FILE_CRYPT;
        File outFile = new File(filePaht);
        if (httpResult.isLargeContent()) {
            Log.v(TAG, "filePaht=" + filePaht);
            File tmpFile = httpResult.getTmpFile();
            moveData2TmpFile(tmpFile, outFile);
            // renameTo removes the source only when it succeeds, so a source file that still
            // exists means the move failed, and this is reported as IOException.
            if (tmpFile.exists()) {
                throw new IOException("Could not move the downloaded data to " + filePaht);
            }
        } else {
            writeBuffer2TmpFile(httpResult, outFile);
        }
        
        return filePaht;
    }
    
    /**
     * move the source tmp file to destination tmp file
     * 
     * @param srcFile
     * @param destFile
     * 
     */
    private void moveData2TmpFile(File srcFile, File destFile) {
        // The rename outcome is only logged here. saveServerData2TmpFile checks whether the
        // source file is still in place.
        boolean bRet = srcFile.renameTo(destFile);
        Logging.i("renameTo result = " + bRet);
    }
    
    /**
     * write the response content to tmp file
     * 
     * @param httpResult
     * @param outFile
     * 
     * @throws IOException
     * @throws FileNotFoundException
     */
    private void writeBuffer2TmpFile(HttpResult httpResult, File outFile) throws IOException, FileNotFoundException {
        // A negative length means the size is unknown, and the loop reads until end of stream;
        // otherwise it stops after length bytes. Each read asks for no more than the bytes still
        // owed, so with length 10000 the reads ask for 8192 and then 1808. A stream that ends
        // early leaves a shorter file and raises no error.
        long length = httpResult.getLength();
        InputStream in = httpResult.getContent();
        byte[] buffer = new byte[8192];
        long total = 0;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            while (length < 0 || total < length) {
                int toRead = buffer.length;
                if (length >= 0 && length - total < toRead) {
                    // The cast cannot overflow, because at this point the remaining count is
                    // smaller than the 8192-byte buffer.
                    toRead = (int) (length - total);
                }
                int iRet = in.read(buffer, 0, toRead);
                if (iRet == -1) {
                    break;
                }
                fos.write(buffer, 0, iRet);
                total += iRet;
            }
            Logging.d("number of bytes is " + total);
            fos.flush();
        } finally {
            // The output stream is closed even when a read or write throws.
            if(fos != null) {
                fos.close();
            }
        }
    }
    
    /**
     * Deletes the two text files inside the app backup directory and leaves the rest of that
     * directory in place.
     */
    public void delBackupConfigFile(FileHelper fh) {
        String configPath = fh.getAppPath() + BACKUP_OKBCONFIG;
        String notesPath = fh.getAppPath() + BACKUP_OKBNOTES;
        
        fh.delFile(configPath);
        fh.delFile(notesPath);
    }
    
    /**
     * The del methods clear only the app-path copies; the directories that the SD getters create
     * are not touched.
     */
    public void delBackupTmpData(FileHelper fh) {
        String backupDir = fh.getAppPath() + BACKUP_DATA_PATH;
        fh.delDir(backupDir);
    }
    
    public void delEncodeTmpData(FileHelper fh) {
        String encodeDir = fh.getAppPath() + BACKUP_ENCODE_PATH;
        fh.delDir(encodeDir);
    }
    
    public void delRestoreTmpData(FileHelper fh) {
        String restoreDir = fh.getAppPath() + BACKUP_RESTORE_PATH;
        fh.delDir(restoreDir);
    }
    
    public void delDecodeTmpData(FileHelper fh) {
        String decodeDir = fh.getAppPath() + BACKUP_DECODE_PATH;
        fh.delDir(decodeDir);
    }
}
