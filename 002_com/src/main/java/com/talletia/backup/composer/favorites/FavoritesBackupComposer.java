/*
 * Backs up the device's static wallpaper through a WallpaperBackup helper bound to this composer,
 * and treats it as at most one item. getTotalNum and getSize both ask the helper whether static
 * wallpaper info exists, so without it both report zero. compose returns no-data early, calls
 * onStart, then runs the helper. Success counts one composed item; any other result removes the
 * whole output folder at path.
 */
package com.talletia.backup.composer.favorites;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.wallpaper.WallpaperBackup;

import java.io.File;

public class FavoritesBackupComposer extends Composer
{
    private WallpaperBackup wallpaper;

    public FavoritesBackupComposer(Context context)
    {
        super(context);
        this.type = DataType.FAVORITES;
        wallpaper = new WallpaperBackup(this);
    }

    public boolean init()
    {
        return false;
    }

    public int compose()
    {
        int totalItem=wallpaper.getBackupCount();
        if(totalItem==0){
            return CommDefine.OKB_TASK_NODATA;
        }
        onStart();
        int iRet = wallpaper.processWallpapersBackup();
        if (CommDefine.OKB_TASK_SUCCESS == iRet)
        {
            this.increaseComposed();
        }
        else
        {
            // A partial wallpaper backup is not left behind: the folder at path is deleted with
            // everything in it.
            deleteBackupFilesFailed();
        }
        return iRet;
    }
    
    public String getFolderDir() {
        return "Desktop";
    }

    private void deleteBackupFilesFailed()
    {
        File fileTmp = new File(this.path);
        if (fileTmp.exists())
        {
            CommonFunctions.deleteDirRecursion(this.path);
        }
    }

    @Override
    public long getSize()
    {
        long lFileSize = 0;
        if (wallpaper.isStaticWallpaperInfo())
        {
            lFileSize = wallpaper.getStaticImageSize();
        }
        return lFileSize;
    }

    @Override
    public int getTotalNum() {
        int nTotalNum = 0;
        if (wallpaper.isStaticWallpaperInfo())
        {
            nTotalNum = 1;// 只有0或1两种情况
        }

        return nTotalNum;
    }

}
