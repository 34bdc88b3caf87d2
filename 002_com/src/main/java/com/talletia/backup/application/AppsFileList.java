/*
 * Saves a list of strings as one file named apps_file_list inside a caller-given directory and
 * reads it back. writeAppsFile first calls createAppsListFile to make sure the directory and the
 * file exist, then overwrites the file with the string built by createAppsListString. readAppsFile
 * reads the whole file and splits it on the same ";" separator. The file name is appended to the
 * directory string directly, so the directory argument is expected to end with a path separator.
 */
package com.talletia.backup.application;

import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class AppsFileList
{
    private static final String APPS_FILE_NAME = "apps_file_list";
    private static final String SPLIT_STRING = ";";
    
    /**
     * Returns an empty list when the file does not exist or reading fails, and I/O errors are
     * printed rather than thrown. String.split drops trailing empty strings, so "a;b;" reads back
     * as [a, b]. An empty file gives a list with one empty string, because splitting "" yields
     * [""].
     */
    public ArrayList<String> readAppsFile(String srcPath)
    {
        ArrayList<String> appsList = new ArrayList<String>();
        File readFile = new File(srcPath + APPS_FILE_NAME);
        if (readFile.exists())
        {
            FileInputStream inStream = null;
            try
            {
                inStream = new FileInputStream(readFile);
                int length = inStream.available();
                byte[] buffer = new byte[length];
                inStream.read(buffer);
                
                String res = EncodingUtils.getString(buffer, "UTF-8");
                String[] appsStrArray = res.split(SPLIT_STRING);
                for (int i = 0; i < appsStrArray.length; i++)
                {
                    appsList.add(appsStrArray[i]);
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (inStream != null)
                {
                    try
                    {
                        inStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    inStream = null;
                }
            }
        }
        return appsList;
    }

    /**
     * Returns true only when the file was found or created, the whole string was written and
     * flushed, and the stream closed without error. Any earlier content is replaced, because the
     * stream is not opened in append mode.
     */
    public boolean writeAppsFile(String desPath, ArrayList<String> appsWtrList)
    {
        boolean status = false;
        File writeFile = createAppsListFile(desPath);
        if (writeFile != null)
        {
            String wtrStr = createAppsListString(appsWtrList);
            FileOutputStream outStream = null;
            try
            {
                outStream = new FileOutputStream(writeFile);
                byte[] buffer = wtrStr.getBytes();
                outStream.write(buffer);
                outStream.flush();
                status = true;
            }
            catch (Exception e)
            {
                status = false;
                e.printStackTrace();
            }
            finally
            {
                if (null != outStream)
                {
                    try
                    {
                        outStream.close();
                    }
                    catch (IOException e)
                    {
                        // A failed close turns an otherwise successful write into a false result.
                        status = false;
                    }
                    outStream = null;
                }
            }
        }
        return status;
    }

    /**
     * Every entry is followed by the separator, the last one included. For example, [a, b] becomes
     * "a;b;" and an empty list becomes "".
     */
    private String createAppsListString(ArrayList<String> appsWtrList)
    {
        StringBuffer string = new StringBuffer();
        for (String app : appsWtrList)
        {
            string.append(app).append(SPLIT_STRING);
        }
        return string.toString();
    }

    /**
     * Returns null for a null path or when createNewFile throws IOException. The result of mkSdDir
     * is only logged, so a failed directory creation is not reported here and shows up only if
     * creating the file then fails.
     */
    private File createAppsListFile(String desPath)
    {
        if (null == desPath)
        {
            Logging.d("input desPath is null");
            return null;
        }
        File appsFile = null;
        try
        {
            File path = new File(desPath);
            if (!path.exists())
            {
                boolean result = CommonFunctionsFile.mkSdDir(desPath);
                Logging.d("Create the path:" + desPath + "result is " + result);
            }
            appsFile = new File(desPath + APPS_FILE_NAME);
            if (!appsFile.exists())
            {
                boolean result = appsFile.createNewFile();
                Logging.d("Create the path:" + desPath + APPS_FILE_NAME
                        + "result is " + result);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            appsFile = null;
        }
        return appsFile;
    }
}
