/*
 * Static and instance file utilities used by the backup code: recursive copy and delete of
 * directories, stream and file copying, text writing in the platform default charset, file and
 * directory creation, and media scanning. The static helpers report failure by returning false or
 * null rather than throwing, while createFile and writeFile let IOException through. Each instance
 * carries a root directory chosen by which constructor was used, plus the external storage path
 * captured when the object is built.
 */
package com.talletia.backup.cloudbackup.config;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class FileHelper
{

    private String rootDir;

    /**
     * Captured per instance at construction, with a trailing slash so file names can be appended
     * directly.
     */
    private String sdcardPath = Environment.getExternalStorageDirectory()
            .getPath() + "/";

    private static final String ROOT_PATH = "/data/data/com.talletia.backup.mmi/";

    public static String getRootPath()
    {
        return ROOT_PATH;
    }

    public FileHelper()
    {
        rootDir = StoragePaths.getDefaultRootDir();
    }

    /**
     * Picking this overload selects the context-based root dir rather than the default one.
     */
    public FileHelper(Context context)
    {
        rootDir = StoragePaths.getContextRootDir();
    }

    /**
     * Deletes files first and recurses into subdirectories, then deletes the directory itself,
     * because a non-empty directory cannot be removed. It returns true whenever dir was an
     * existing directory, even if some deletes failed, since those results are only logged. A
     * null, missing or non-directory argument returns false.
     */
    private static boolean deleteDirectory(File dir)
    {
        boolean rst = false;
        if (dir != null && dir.exists() && dir.isDirectory())
        {
            File[] file = dir.listFiles();

            for (File f : file)
            {
                if (f.isFile())
                {
                    boolean result = f.delete();
                    Logger.debug("delete result =" + result);
                }
                else if (f.isDirectory())
                {
                    deleteDirectory(f);
                }
            }
            boolean result = dir.delete();
            Logger.debug("dir.delete result =" + result);
            rst = true;
        }
        return rst;
    }

    /**
     * Copies in 1 KB chunks until read returns -1, and any exception yields false. Only the output
     * stream is closed here; the input stream is left to the caller.
     */
    public static boolean copyStreamToFile(InputStream inputStream, String to)
    {
        FileOutputStream fos = null;
        try
        {
            File file = new File(to);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int index = -1;
            while ((index = inputStream.read(buffer)) != -1)
            {
                fos.write(buffer, 0, index);
            }
            fos.flush();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The copy stops at the first failed file or subdirectory and returns false, leaving whatever
     * was already copied in place. The source must be an existing directory, and the target must
     * be creatable through FileUtils.makeDirs.
     */
    public static boolean copyDirectory(String fromDir, String toDir)
    {
        File dir = new File(fromDir);
        if (!dir.exists())
        {
            return false;
        }

        if (!dir.isDirectory())
        {
            return false;
        }

        if (!FileUtils.makeDirs(toDir))
        {
            return false;
        }

        for (File f : dir.listFiles())
        {
            String temp = toDir + File.separator + f.getName();
            if (f.isDirectory())
            {
                if (!copyDirectory(f.getAbsolutePath(), temp))
                {
                    return false;
                }
            }
            else if (f.isFile())
            {
                if (!copyFile(f.getAbsolutePath(), temp))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true whenever a non-directory file existed, whether or not the delete itself
     * succeeded; a null path or a directory gives false.
     */
    public static boolean deleteFile(String filePath)
    {
        boolean rst = false;
        if (null != filePath)
        {
            File file = new File(filePath);
            if (null != file && file.exists() && !file.isDirectory())
            {
                boolean bDel = file.delete();
                Logger.debug("bDel:" + bDel);
                rst = true;
            }
        }

        return rst;
    }

    /**
     * Returns false if the source is missing or is not a regular file, and on any exception. In
     * finally, the output stream is closed before the input stream.
     */
    public static boolean copyFile(String fromPath, String toPath)
    {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try
        {
            File fromFile = new File(fromPath);
            File toFile = new File(toPath);
            if (fromFile.exists() && fromFile.isFile())
            {
                inStream = new FileInputStream(fromFile);
                outStream = new FileOutputStream(toFile);
                byte[] buffer = new byte[1024];
                int index = -1;
                while ((index = inStream.read(buffer)) != -1)
                {
                    outStream.write(buffer, 0, index);
                }
                outStream.flush();
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (outStream != null)
            {
                try
                {
                    outStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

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
            }
        }
        return false;
    }

    /**
     * Turns any runtime exception from the recursive delete into false.
     */
    public static boolean deleteDirectoryByPath(String dirPath)
    {
        File dir = new File(dirPath);
        try
        {
            return deleteDirectory(dir);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens a file for reading (BufferedReader), or returns null if it
     * does not exist or cannot be opened.
     */
    public static BufferedReader openReader(String sfile)
    {
        File file = new File(sfile);
        BufferedReader bReader = null;
        if (file.exists())
        {
            try
            {
                FileInputStream is = new FileInputStream(file);
                bReader = new BufferedReader(new InputStreamReader(is,
                        Charset.defaultCharset()));
            }
            catch (IOException e)
            {
                Logger.error(e.getMessage());
            }
        }

        // The returned reader holds an open file stream that the caller must close.
        return bReader;
    }

    /**
     * createNewFile does nothing when the file already exists, so an existing file is returned
     * untouched. A missing parent directory makes it throw IOException.
     */
    public File createFile(String backupFilePath) throws IOException
    {
        File file = new File(backupFilePath);
        boolean rst = file.createNewFile();
        Logger.debug("createNewFile result =" + rst);
        return file;
    }

    /**
     * Does nothing for a null context or an empty path; otherwise it hands the single path to the
     * platform media scanner with no callback.
     */
    public void scanMedia(String strFilePath, Context context)
    {
        if (null == context || TextUtils.isEmpty(strFilePath))
            return;
        MediaScannerConnection.scanFile(context, new String[] { strFilePath },
                null, null);
    }

    /**
     * A null file or null text returns false without touching the disk, and with append false the
     * file is truncated first. The catch blocks only rethrow. The finally block closes the writer
     * and then the stream, and an exception from either close also propagates.
     */
    public boolean writeFile(File file, String p2store, boolean append)
            throws IOException
    {
        if (p2store == null || file == null)
        {
            return false;
        }

        OutputStream os = null;
        OutputStreamWriter osw = null;

        try
        {
            os = new FileOutputStream(file, append);
            osw = new OutputStreamWriter(os, Charset.defaultCharset());
            osw.write(p2store);

            osw.flush();
            return true;
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            if (null != osw)
            {
                osw.close();
            }
            if (null != os)
            {
                os.close();
            }
        }
    }

    public String getSdcardPath()
    {
        return sdcardPath;
    }

    /**
     * Creates any missing parent directories. The File is returned whether or not mkdirs
     * succeeded; its result is only logged.
     */
    public File makeDirectory(String dirPath)
    {
        File file = new File(dirPath);
        if (!file.exists())
        {
            boolean rst = file.mkdirs();
            Logger.debug("bMkdirs:" + rst);
        }
        return file;
    }

    public String getRootDir()
    {
        return rootDir;
    }
}
