/*
 * Streams a zip file to a cloud transmitter and reduces the outcome to one long: the file's byte
 * length on success, the transmitter's own status on a reported failure, or a fixed negative code
 * for I/O, authorization or network exceptions. The input stream is closed on every path.
 */
package com.talletia.backup.cloudbackup.config;

import android.util.Log;

import com.talletia.backup.cloudbackup.CloudTransmitter;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupAuthException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CloudZipUploader
{
    private final String TAG = "CloudZipUploader";

    private InputStream openInputStream(String zipPath) throws FileNotFoundException
    {
        File file = new File(zipPath);
        return new FileInputStream(file);
    }

    /**
     * The transmitter signals success with -1, and in that case the file length is returned. Any
     * other status is returned unchanged; for example, status 7 returns 7 in place of the length.
     */
    private long checkResult(long streamTotal, long resultStatus)
    {
        final int OK = -1;
        if (OK == resultStatus)
        {
            Log.v(TAG, "Backup success");
        }
        else
        {
            Log.v(TAG, "sendBackupRequest return false, network err");
            streamTotal = resultStatus;
        }
        return streamTotal;
    }

    public long uploadZip(String zipPath, CloudTransmitter transmitter)
    {
        // These codes tell the caller the kind of failure: -5 for I/O error, -4 for a network
        // exception (logged as a cancel), -3 for an auth failure.
        final long BACKUP_IOEXCEPTION = -5;
        final long BACKUP_CANCELELED = -4;
        final long BACKUP_PERMISSION_DENIED = -3;

        long streamTotal = -1L;
        InputStream iStream = null;

        try
        {
            iStream = openInputStream(zipPath);
            // The file's size is the full byte count handed to uploadStream.
            long fileTotalLenint = new File(zipPath).length(); // get the input stream total length
            
            long startTm = System.currentTimeMillis();
            Log.v("LJM", "Trans BK start time =" + startTm);
            // Blocks until the transmitter finishes; the time before and after the call is logged
            // only for timing.
            long resultStatus = transmitter.uploadStream(iStream, fileTotalLenint);
            long endTm = System.currentTimeMillis();
            Log.v("LJM", "Trans  BK end time =" + endTm);
            Log.v("LJM", "Trans BK use time =" + (endTm - startTm));
            streamTotal = checkResult(fileTotalLenint, resultStatus);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            streamTotal = BACKUP_IOEXCEPTION;
        }
        catch (CloudBackupAuthException e)
        {
            e.printStackTrace();
            streamTotal = BACKUP_PERMISSION_DENIED;
        }
        catch (CloudBackupNetworkException e)
        {
            e.printStackTrace();
            Logger.error("Cloud backup canceled:" + e.getMessage());
            streamTotal = BACKUP_CANCELELED;
        }
        finally
        {
            // Runs on success as well as on failure, so the file handle is always released; a
            // failed close is only printed.
            Logger.info("cloud backup clearBackupTmpFile");
            if (null != iStream)
            {
                try
                {
                    iStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return streamTotal;
    }
}
