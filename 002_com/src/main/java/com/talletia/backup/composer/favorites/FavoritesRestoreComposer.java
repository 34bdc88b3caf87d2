/*
 * Restores the wallpaper from either a backup folder or a zip archive, chosen by setInPath, which
 * must run before compose. For a folder, path becomes the folder plus "/Desktop/" and the
 * WallpaperBackup helper restores directly. For an existing .zip file, isU960S3 is set. compose
 * then extracts desktop/wallpaper.png next to the archive, repoints path to that directory,
 * restores, and deletes the extracted copy.
 */
package com.talletia.backup.composer.favorites;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.wallpaper.WallpaperBackup;

import java.io.File;

public class FavoritesRestoreComposer extends Composer
{
    private WallpaperBackup wallpaper;
    boolean isU960S3 = false;

    public FavoritesRestoreComposer(Context context)
    {
        super(context);
        this.type = DataType.FAVORITES;
        // The total is 1 whenever the backup XML lists any favorites item, because the wallpaper
        // counts as one unit.
        if (CommonFunctions.getItemCountFromBackupXml(this.type) != 0)
        {
            this.totalNum = 1;// 壁纸文件夹不统计文件个数
        }

        wallpaper = new WallpaperBackup(this);
    }

    public boolean init()
    {

        return true;
    }

    public int compose()
    {
        int iRet = CommDefine.OKB_TASK_FAIL;
        if (isU960S3)
        {
            // 从步骤中获取路径
            File fl = new File(path);
            // 数据文件解压到的目录
            String backupUnZipPath = fl.getParent() + File.separator;
            // For path /sdcard/bk/data.zip this gives /sdcard/bk/wallpaper.png, and path later
            // becomes /sdcard/bk/ with the trailing separator.
            String wallpaperFile = backupUnZipPath + "wallpaper.png";
            String wallpaperdb = backupUnZipPath ;
            // 从zip文件解压出壁纸到升级目录下，然后从升级目录下恢复
            if (!CommonFunctions.unZipFile(path, "desktop/wallpaper.png",
                    wallpaperFile))
            {

                iRet = CommDefine.OKB_TASK_FAIL;
            }
            else
            {
                path = wallpaperdb;
                iRet = wallpaper.processWallpapersRestore();
                File del = new File(wallpaperFile);
                // The extracted copy is temporary; the delete result is only logged and does not
                // change the returned code.
                boolean bDel = del.delete();
                Logging.i("bDel:"+bDel);
            }

        }
        else
        {
            iRet = wallpaper.processWallpapersRestore();
        }
        return iRet;
    }

    @Override
    public String getFolderDir()
    {
        return "Desktop";
    }

    public static boolean isU960S3Favorites(String zipName)
    {
        // Case-insensitive match of a zip entry name against the one wallpaper entry this class
        // extracts.
        if (zipName.equalsIgnoreCase("desktop/wallpaper.png"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void setInPath(String path)
    {
        File fl = new File(path);
        if (fl.exists() && fl.isFile() && path.endsWith(".zip"))
        {
            this.path = path;
            isU960S3 = true;
        }
        else
        {
            this.path = path + "/" + this.getFolderDir() + "/";
        }
    }

}
