/*
 * Copies one file into a target directory under a new name, either blocking (copyFile,
 * copyFileCancelable) or on a CopyThread (copyFileAsync). Each copy first calls prepareCopy, which
 * stores the source and target File objects in instance fields that the copy loop then reads.
 * copyFileCancelable polls a Composer between chunks and deletes the partial target when the copy
 * was cancelled. Asynchronous results are reported only through the static succeeded flag, which
 * every instance shares.
 */
package com.talletia.backup.application;

import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier
{
    /**
     * Shared by all instances and threads. Within these classes only CopyThread writes it, and
     * only to false.
     */
    public static boolean succeeded = true;
    
    private File sourceFile = null;
    
    private File targetFile = null;
    
    /**
     * 准备复制:检查源文件,并创建目标文件夹和目标文件
     * 
     * @param sourcePath 源文件路径
     * @param targetPath 目标文件夹
     * @param targetName 目标文件名
     * @return 源文件存在且目标文件准备成功时返回true
     */
    private boolean prepareCopy(String sourcePath, String targetPath, String targetName)
    {
        boolean result = false;
        sourceFile = new File(sourcePath);
        if (!sourceFile.exists())
        {
            // 如果源文件不存在
            return result;
        }
        
        result = true;
        File tmpFile = new File(targetPath);
        // targetName is appended directly, so targetPath must end with a separator: "/sdcard/bk/"
        // plus "a.apk" gives "/sdcard/bk/a.apk".
        targetFile = new File(targetPath + targetName);
        
        try
        {
            // The results of makeDirs and createNewFile are only logged, and only a thrown
            // exception turns the result false. A directory that failed to be created shows up
            // later, when opening the output stream throws and the copy returns false.
            if (!tmpFile.exists())
            {
                Logger.log("Create the path:" + targetPath + "result is "
                        + FileUtils.makeDirs(targetPath));// 建立文件夹
            }
            if (!targetFile.exists())
            {
                Logger.log("Create the path:" + targetPath + "result is " + targetFile.createNewFile());
            }
        }
        catch (Exception e)
        {
            // 假如出现异常,返回false
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    /**
     * 简单复制并重命名文件
     * 
     * @param sourcePath 需要拷贝的源文件路径
     * @param targetPath 需要拷贝出去的文件夹
     * @param targetName 需要拷贝出去的文件名
     * @return 是否成功
     */
    public boolean copyFile(String sourcePath, String targetPath, String targetName)
    {
        boolean ok = false;
        
        // Any null argument returns false before the file system is touched.
        if (sourcePath == null || targetPath == null || targetName == null)
        {
            return ok;
        }
        
        if (!prepareCopy(sourcePath, targetPath, targetName))
        {
            return ok;
        }
        
        // 准备复制文件
        ok = true;
        FileInputStream in = null;
        FileOutputStream out = null;
        
        try
        {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(targetFile);
            
            byte[] buffer = new byte[1024];
            
            int readLen = 0;
            // read returns -1 only at end of file, so each chunk of up to 1024 bytes is written
            // exactly as read.
            while ((readLen = in.read(buffer)) > -1)
            {
                out.write(buffer, 0, readLen);
            }
            out.flush();
        }
        catch (Exception e)
        {
            // 出错误异常
            ok = false;
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // A failed close marks the copy as failed even if every write succeeded.
                    ok = false;
                }
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    ok = false;
                }
            }
        }
        
        return ok;
    }
    
    /**
     * 异步复制文件至指定文件夹并重命名
     * 
     * @param sourcePath 需要拷贝的源文件路径
     * @param targetPath 需要拷贝出去的文件夹
     * @param targetName 需要拷贝出去的文件名
     * @param composer 处理类
     * @return 总是返回true
     */
    public boolean copyFileAsync(String sourcePath, String targetPath, String targetName, Composer composer)
    {
        // Returns at once with true. The copy result is not returned and shows only as
        // FileCopier.succeeded turning false on failure.
        new CopyThread(this, sourcePath, targetPath, targetName, composer).start();
        
        return true;
    }
    
    /**
     * 复制文件到指定文件夹并重命名
     * 
     * @param sourcePath 需要拷贝的源文件路径
     * @param targetPath 需要拷贝出去的文件夹
     * @param targetName 需要拷贝出去的文件名
     * @param composer 处理类
     * @return 是否成功
     */
    public boolean copyFileCancelable(String sourcePath, String targetPath, String targetName, Composer composer)
    {
        boolean ok = false;
        
        if (sourcePath == null || targetPath == null || targetName == null)
        {
            return ok;
        }
        
        if (!prepareCopy(sourcePath, targetPath, targetName))
        {
            return ok;
        }
        
        // 准备复制文件
        ok = true;
        FileInputStream in = null;
        FileOutputStream out = null;
        
        try
        {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(targetFile);
            
            // The buffer is 5 KB and cancellation is checked once per chunk, so the copy stops
            // within one read of the cancel request.
            byte[] buffer = new byte[5 * 1024];
            
            int readLen = 0;
            while ((readLen = in.read(buffer)) > -1)
            {
                if (composer != null)
                {
                    if (composer.isCancel()) // 如果中途取消了
                    {
                        // Breaking leaves ok true; the cancel is handled after the streams are
                        // closed.
                        break;
                    }
                }
                out.write(buffer, 0, readLen);
            }
            out.flush();
        }
        catch (Exception e)
        {
            // 出错误异常
            ok = false;
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    ok = false;
                }
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    ok = false;
                }
            }
        }
        
        // isCancel is asked again after the streams close, so a cancel raised after the last chunk
        // also deletes the finished target. Deleting only after close means the file is no longer
        // open. The return value still follows ok, which is true for a cancelled copy unless an
        // exception or a close failure occurred.
        if ((composer != null) && (composer.isCancel()))
        {
            // 如果是取消的操作,删除不完整的目标文件
            if (targetFile != null && targetFile.exists())
            {
                boolean result = targetFile.delete();
                Logger.log("delete file result = " + result);
            }
        }
        
        return ok;
    }
    
}
