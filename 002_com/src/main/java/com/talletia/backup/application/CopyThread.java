/*
 * Runs FileCopier.copyFileCancelable on a separate thread and records a failure in the static
 * FileCopier.succeeded flag.
 */
package com.talletia.backup.application;

import com.talletia.backup.composer.Composer;

/**
 * 异步复制文件的线程
 * 
 */
class CopyThread extends Thread
{
    final FileCopier owner;
    
    final String sourcePath;
    
    final String targetPath;
    
    final String targetName;
    
    final Composer composer;
    
    /**
     * 构造函数
     */
    CopyThread(FileCopier fc, String sourcePath, String targetPath, String targetName, Composer composer)
    {
        super();
        this.owner = fc;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.targetName = targetName;
        this.composer = composer;
    }
    
    @Override
    public void run()
    {
        // The flag is only ever set to false here, never back to true, so one failed copy stays
        // visible until other code resets it.
        if (!owner.copyFileCancelable(sourcePath, targetPath, targetName, composer))
        {
            FileCopier.succeeded = false;
        }
    }
}
