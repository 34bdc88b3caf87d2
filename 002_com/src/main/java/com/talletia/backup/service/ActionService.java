/*
 * Runs package installs through the pm shell command and keeps a small integer bit mask in a
 * BackupNotify file inside the app's service folder. installAPK starts the process, drains its
 * error output and then its normal output into one buffer, and judges success from that text.
 * getInitBits and setInitBits share the file under serviceDir() and the same range check. A value
 * that fails the check is never written, and a stored value that fails it is deleted and read as
 * 0. The class is one eagerly built instance reached through getInstance.
 */
package com.talletia.backup.service;

import android.util.Log;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ActionService
{
    private final static ActionService mInstance = new ActionService();
    
    public final static String TempDataDir = "/data/data/com.talletia.backup.mmi/service/";
    
    private static final String BACKUPNOTIFYPATH = "/data/data/com.talletia.backup.mmi/service/BackupNotify";
    
    /**
     * Number of backup items the mask covers; the range check accepts values from 0 up to 2 to
     * this power, i.e. 0 to 2048 inclusive.
     */
    private static final int BACKUPITEMCOUNTS = 11;
    
    /** The service folder beside the app's files folder (TempDataDir on the phone). */
    static String serviceDir()
    {
        return new File(BackupApplication.getContext().getFilesDir().getParentFile(), "service").getPath() + "/";
    }
    
    public static ActionService getInstance()
    {
        return mInstance;
    }
    
    private ActionService()
    {
        
    }
    
    public boolean installAPK(final String apkAbsolutePath)
    {
        Log.i("RestoreAppService", "installAPK:" + apkAbsolutePath);
        boolean bRet = false;
        // The -r option asks pm to replace an installed package of the same name.
        String[] args = {"pm", "install", "-r", apkAbsolutePath};
        String strResult = "";
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        try
        {
            Log.i("RestoreAppService", "installAPK--1:" + apkAbsolutePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int read = 0;
            process = processBuilder.start();
            errIs = process.getErrorStream();
            // Error output is read to its end before normal output, so both streams land in one
            // buffer, errors first.
            while ((read = errIs.read()) != -1)
            {
                baos.write(read);
            }
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1)
            {
                baos.write(read);
            }
            
            byte[] data = baos.toByteArray();
            strResult = new String(data, Charset.defaultCharset());
        }
        catch (IOException e)
        {
            Log.d("RestoreAppService", "IOException1:" + e.toString());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            Log.d("RestoreAppService", "IOException2:" + e.toString());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (errIs != null)
                {
                    errIs.close();
                }
                if (inIs != null)
                {
                    inIs.close();
                }
            }
            catch (IOException e)
            {
                Log.d("RestoreAppService", e.toString());
                e.printStackTrace();
            }
            if (process != null)
            {
                process.destroy();
            }
        }
        
        Log.d("RestoreAppService", "installAPK end:" + strResult);
        // Success rests only on the word Success appearing anywhere in the combined output; an
        // exception leaves the text empty, so the method returns false.
        if (strResult.contains("Success"))
        {
            bRet = true;
        }
        return bRet;
    }
    
    public int getInitBits() throws IOException
    {
        FileInOutUtil util = new FileInOutUtil();
        // Ensures the service folder exists before the file is checked.
        util.createTmpDataDir();
        File file = new File(serviceDir(), "BackupNotify");
        int value = 0;
        if (!file.exists())
        {
            //不存在文件时，默认这个标识位为FALSE，即没有notify
            Log.d("RestoreAppService", "BACKUPNOTIFYPATH not exist");
            value = 0;
        }
        else
        {
            value = util.readIntDataFromFile(file);
        }
        
        // A stored value outside 0..2048, e.g. 5000, deletes the file and is reported as 0, the
        // same as when no file exists.
        if (ValueInvaildCheck(value))
        {
            boolean bDel = file.delete();
            Logging.d("BACKUPNOTIFYPATH invalid del invalid file result =" + bDel);
            value = 0;
        }
        
        return value;
    }
    
    public boolean setInitBits(int data) throws IOException
    {
        boolean bRet;
        if (ValueInvaildCheck(data))
        {
            Log.d("RestoreAppService", " setInitBits: vaulue invalid");
            bRet = false;
            return bRet;
        }
        File file = new File(serviceDir(), "BackupNotify");
        if (!file.exists())
        {
            Log.d("RestoreAppService", " setInitBits: file not exist");
            // If the file cannot be created, nothing is written and false is returned.
            if (!file.createNewFile())
            {
                return false;
            }
        }
        FileInOutUtil util = new FileInOutUtil();
        // Stores the value as decimal text, e.g. 37 becomes "37".
        bRet = util.writeStrToFile(file, String.valueOf(data), false);
        Log.d("RestoreAppService", " setInitBits: " + bRet);
        return bRet;
    }
    
    private boolean ValueInvaildCheck(int data)
    {
        final int minValue = 0;
        final double base = 2;
        int maxValue = (int)Math.pow(base, BACKUPITEMCOUNTS);
        if (data > maxValue || data < minValue)
        {
            return true;
        }
        return false;
    }
}
