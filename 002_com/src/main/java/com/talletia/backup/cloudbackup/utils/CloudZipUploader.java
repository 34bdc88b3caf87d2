/*
 * Uploads a finished backup zip through a CBTransModule and reduces the outcome to a single long.
 * On success the value is the file's byte length; otherwise it is the module's own status or a
 * CBCommonDefInterface code. An IOException maps to CB_STATUS_DBERR, a CBTransModuleException to
 * CB_STATUS_NET_ERR and a CancelException to CB_STATUS_CANCEL. The input stream is closed in
 * finally on every path.
 */
package com.talletia.backup.cloudbackup.utils;

import android.util.Log;

import com.talletia.backup.cloudbackup.CBCommonDefInterface;
import com.talletia.backup.cloudbackup.CBTransModule;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBTransModuleException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.common.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CloudZipUploader {
    private final String TAG = "CloudZipUploader";
    /**
     * For example, a 1048576-byte file with a CB_STATUS_OK response returns 1048576; any other
     * response code is returned unchanged in place of the length.
     */
    private long processBackupResponse(long streamLenLong, long sendResult) throws CancelException {
        long result = streamLenLong;
        if (CBCommonDefInterface.CB_STATUS_OK == sendResult) {
            Log.v(TAG, "Backup success");
        } else {
            Log.v(TAG, "sendBackupRequest return false, network err");
            result = sendResult;
        }
        return result;
    }

    private InputStream readDataFromFile(String zipName) throws IOException {
        File fileTemp = new File(zipName);       

        return new FileInputStream(fileTemp);
    }

    public long uploadZip2Cloud(String zipFilePath, CBTransModule mTransModule) {
        long result = -1;
        InputStream backupDataStream = null;
        try
        {
            // A missing or unreadable file throws here and ends up as CB_STATUS_DBERR.
            backupDataStream  = readDataFromFile(zipFilePath);  

            // The length is the file's size; available() would stop at the int maximum.
            long streamallLen = new File(zipFilePath).length();
            long startTime = System.currentTimeMillis();
            Log.v("LJM", "Trans BK start time =" + startTime);
            // The module receives the stream and the expected total length, and it may throw for
            // network failures or cancellation.
            long sendResult = mTransModule.sendBackupRequest(backupDataStream, streamallLen);
            long endTime = System.currentTimeMillis();
            Log.v("LJM", "Trans  BK end time =" + endTime);

            Log.v("LJM", "Trans BK use time =" + (endTime - startTime));
            result = processBackupResponse(streamallLen,sendResult);
            
        } catch (IOException e) {

            e.printStackTrace();

            result = CBCommonDefInterface.CB_STATUS_DBERR;

        } catch (CBTransModuleException e) {
            e.printStackTrace();
            result = CBCommonDefInterface.CB_STATUS_NET_ERR;
        } catch (CancelException e) {
            e.printStackTrace();
            Logging.e("Cloud backup canceled:" + e.getMessage());
            result = CBCommonDefInterface.CB_STATUS_CANCEL;
        } finally {

            // A failure while closing is only printed, so it never replaces the result already
            // chosen.
            Logging.d("cloud backup clearBackupTmpFile");

            if (backupDataStream != null) {
                try {
                    backupDataStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }
}
