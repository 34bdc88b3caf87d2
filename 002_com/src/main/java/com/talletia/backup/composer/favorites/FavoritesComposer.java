/*
 * Backs up the favorites (wallpaper) data through a WallpaperBackup that is handed this composer.
 * compose reports no data when the backup count is zero; otherwise it calls onStart and runs
 * processWallpapersBackup. On success it counts one composed item, and on any other result it
 * removes the folder at path. getSize and getTotalNum report the static image size and one item
 * only when static wallpaper info exists; for anything else they report 0.
 */
package com.talletia.backup.composer.favorites;

import android.content.Context;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.wallpaper.WallpaperBackup;

import java.io.File;

public class FavoritesComposer extends Composer {
    private WallpaperBackup favoritesFormat;

    public FavoritesComposer(Context context) {
        super(context);
        this.type = DataType.FAVORITES;
        this.favoritesFormat = new WallpaperBackup(this);
    }

    public boolean init() {
        return false;
    }

    /**
     * Deletes the whole directory at path, not a single file, so a failed backup leaves no partial
     * output behind; a missing directory is skipped.
     */
    private void deleteTempFile() {
        if (new File(this.path).exists()) {
            FileHelper.deleteDirectoryByPath(this.path);
        }
    }

    public int compose() {
        if (this.favoritesFormat.getBackupCount() == 0) {
            return CommDefine.OKB_TASK_NODATA;
        }
        onStart();
        int result = this.favoritesFormat.processWallpapersBackup();
        if (CommDefine.OKB_TASK_SUCCESS == result) {
            increaseComposed();
            return result;
        }
        deleteTempFile();
        return result;
    }

    /**
     * A wallpaper that is not static reports size 0, which matches getTotalNum reporting no items
     * for it.
     */
    public long getSize() {
        if (this.favoritesFormat.isStaticWallpaperInfo()) {
            return this.favoritesFormat.getStaticImageSize();
        }
        return 0;
    }

    public int getTotalNum() {
        if (this.favoritesFormat.isStaticWallpaperInfo()) {
            return 1;
        }
        return 0;
    }

    public String getFolderDir() {
        return "Desktop";
    }
}
