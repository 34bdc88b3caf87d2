/*
 * Restores the wallpaper either from a backup folder or from a zip archive. setInPath picks the
 * mode and must run before compose. An existing regular file whose name ends in ".zip" sets
 * fromZip and keeps path as the archive. Any other input makes path the "Desktop" subfolder of it.
 * compose either extracts desktop/wallpaper.png next to the archive and restores from that folder,
 * or restores straight from path.
 */
package com.talletia.backup.composer.favorites;

import android.content.Context;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.wallpaper.WallpaperBackup;

import java.io.File;

public class WallpaperComposer extends Composer {
    boolean fromZip = false;
    private WallpaperBackup favoritesFormat;

    public WallpaperComposer(Context context) {
        super(context);
        this.type = DataType.FAVORITES;
        // totalNum becomes 1 only when BackupCommonUtils reports FAVORITES items; otherwise the
        // value set by Composer is kept.
        if (BackupCommonUtils.getItemCount(this.type) != 0) {
            this.totalNum = 1;
        }
        this.favoritesFormat = new WallpaperBackup(this);
    }

    /**
     * The match ignores case but needs this exact entry name with forward slashes, so
     * "Desktop/Wallpaper.PNG" matches while "/desktop/wallpaper.png" does not.
     */
    public static boolean isWallpaperPath(String path) {
        return path.equalsIgnoreCase("desktop/wallpaper.png");
    }

    public boolean init() {
        return true;
    }

    public void setInPath(String inPath) {
        File inputFile = new File(inPath);
        // For example, the directory "/sdcard/bk" becomes "/sdcard/bk/Desktop/", while an existing
        // file "/sdcard/bk.zip" is kept as is. A ".zip" path that does not exist also falls into
        // folder mode.
        if (!inputFile.exists() || !inputFile.isFile() || !inPath.endsWith(".zip")) {
            this.path = inPath + "/" + getFolderDir() + "/";
        } else {
            this.path = inPath;
            this.fromZip = true;
        }
    }

    public int compose() {
        int result;
        if (this.fromZip) {
            // The parent of the archive, e.g. "/sdcard/bk.zip" gives "/sdcard/" and the extract
            // target "/sdcard/wallpaper.png".
            String folderName = new File(this.path).getParent() + File.separator;
            String wallpaperPath = folderName + "wallpaper.png";
            // The entry is extracted next to the archive, and path is switched to that folder so
            // processWallpapersRestore() finds wallpaper.png there. The extracted copy is deleted afterwards,
            // whatever processWallpapersRestore() returned.
            if (FileUtils.extractZipEntry(this.path, "desktop/wallpaper.png", wallpaperPath)) {
                this.path = folderName;
                result = this.favoritesFormat.processWallpapersRestore();
                Logger.info("bDel:" + new File(wallpaperPath).delete());
            } else {
                // If the entry cannot be extracted, the restore is not attempted at all and
                // compose reports failure.
                result = CommDefine.OKB_TASK_FAIL;
            }
        } else {
            result = this.favoritesFormat.processWallpapersRestore();
        }
        return result;
    }

    public String getFolderDir() {
        return "Desktop";
    }
}
