/*
 * Stores a list of APK file names as one text file, named by FILE_LIST_NAME, inside a directory
 * the caller gives, and reads it back. writeAppList creates the directory and file through
 * ensureListFile when they are missing, joins the names with SEPARATOR and overwrites the file.
 * readAppList reads the whole file and splits it on the same separator. Both methods append
 * FILE_LIST_NAME directly to the directory string, so the directory argument must already end with
 * a path separator.
 */
package com.talletia.backup.application;

import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;

public class AppFileListStore
{
    private static final String FILE_LIST_NAME = "apps_file_list";
    
    private static final String SEPARATOR = ";";
    
    /**
     * Every name is followed by SEPARATOR, the last one included, so ["a.apk", "b.apk"] becomes
     * "a.apk;b.apk;". A name that itself contains SEPARATOR would be read back as two entries.
     */
    private String join(ArrayList appFileNamesList)
    {
        StringBuffer content = new StringBuffer();
        Iterator iter = appFileNamesList.iterator();
        while (iter.hasNext())
        {
            String appFileName = (String)iter.next();
            content.append(appFileName);
            content.append(SEPARATOR);
        }
        
        return content.toString();
    }
    
    /**
     * Returns the list file, creating first the directory and then the empty file if either is
     * missing. Returns null when the directory is null or file creation throws. Directory and file
     * creation results are only logged, so a false result still returns the File object.
     */
    private File ensureListFile(String listFileDir)
    {
        if (null == listFileDir)
        {
            Logger.log("input desPath is null");
            return null;
        }
        
        try
        {
            File tmpFile = new File(listFileDir);
            if (!tmpFile.exists())
            {
                Logger.log("Create the path:" + listFileDir + "result is " + FileUtils.makeDirs(listFileDir));// 建立文件夹
            }
            
            File listFile = new File(listFileDir + FILE_LIST_NAME);
            if (!listFile.exists())
            {
                
                Logger.log("Create the path:" + listFileDir + FILE_LIST_NAME + "result is "
                        + listFile.createNewFile());
            }
            
            return listFile;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public ArrayList readAppList(String listFileDir)
    {
        ArrayList appFileNames = new ArrayList();
        
        File file = new File(listFileDir + FILE_LIST_NAME);
        if (!file.exists())
        {
            return appFileNames;
        }
        
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            String fileNameString = EncodingUtils.getString(buffer, "UTF-8");
            // String.split drops trailing empty strings, so the separator written after the last
            // name adds no empty entry: "a.apk;b.apk;" gives two names. An existing empty file
            // gives a list holding one empty string, while a missing file gives an empty list.
            String[] fileNames = fileNameString.split(SEPARATOR);
            for (int i = 0; i < fileNames.length; i++)
            {
                appFileNames.add(fileNames[i]);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException io)
        {
            io.printStackTrace();
        }
        finally
        {
            if (null != fis)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return appFileNames;
    }
    
    public boolean writeAppList(String listFileDir, ArrayList appFileNames)
    {
        boolean ret = false;
        File file = ensureListFile(listFileDir);
        if (null == file)
        {
            return ret;
        }
        
        String appList = join(appFileNames);
        
        FileOutputStream fos = null;
        
        try
        {
            // Opening the stream truncates the file, so the new list replaces the previous one
            // instead of being appended to it.
            fos = new FileOutputStream(file);
            fos.write(appList.getBytes());
            fos.flush();
            ret = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != fos)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    // A failed close reports failure even when the write itself succeeded.
                    ret = false;
                }
            }
        }
        
        return ret;
    }
}
