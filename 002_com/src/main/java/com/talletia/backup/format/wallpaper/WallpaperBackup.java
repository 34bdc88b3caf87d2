/*
 * Backs up and restores the current static wallpaper and the SINGLE_WALLPAPER_KEY system setting,
 * using files in the composer's directory. Backup writes the wallpaper bitmap to wallpaper.png and
 * then writes the setting as one character, 0 or 1, to a file named wallpaper with no suffix.
 * Restore first reads that state file into the isWallpaperStateMove field and writes it back into
 * system settings. It then decodes wallpaper.png, or a legacy wallpaper.jpg, sets it as the
 * wallpaper and suggests dimensions from the same field. Both flows check the composer's cancel
 * flag between steps and report their result as CommDefine codes.
 */
package com.talletia.backup.format.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 处理壁纸信息的备份与恢复
 *@ClassName: WallpaperBackup
 */
public class WallpaperBackup
{
    public static final String LOG_TAG = "WallpaperBackup";
    
    //壁纸信息
    public static final String wallPaperInfo = "wallpaper_info.xml";

    /**
     * Shared base name: the image file appends a suffix to it, and the state file uses it
     * unchanged, so both live side by side under composer.getPath().
     */
    private static final String wallPaperFile = "wallpaper";
    
    private static final String WallpaperSuffix = ".png";
    
    private static final String OldVersionWallpaperSuffix = ".jpg";
    
    /**
     * Key of the Settings.System entry that is saved on backup and inserted again on restore.
     */
    private static final String WALLPAPER_STATE_KEY = "SINGLE_WALLPAPER_KEY";
    
    private Context context;

    private Composer composer = null;
    
    /**
     * Only readWallpaperStateFromFile sets this field. Restore then uses it both for the settings
     * insert and for setDimensions.
     */
    private boolean isWallpaperStateMove;//壁纸铺满/居中保存状态，true为铺满，false为居中
    
    // 构造函数
    public WallpaperBackup(Composer composer)
    {
        this.composer = composer;
        this.context = composer.getContext();
    }
    
    /**
     * 
     * 方法: processWallpaperBackup 
     * 描述: 备份流程，壁纸图片的备份、壁纸状态的备份 
     * 参数:@return 
     * 返回类型:int  备份的步骤的结果
     * @see
     */
    public int processWallpapersBackup()
    {
        // composer.getPath() is concatenated directly, so it must already end with a separator;
        // for example "/sdcard/bk/" gives "/sdcard/bk/wallpaper.png".
        String desStaticImage = composer.getPath() + wallPaperFile + WallpaperSuffix;
        if (!composer.isCancel())
        {
            FileOutputStream imgStream = null;
            try
            {
                // For a live wallpaper no image is written, but control still falls through to the
                // state backup and the method returns success.
                if (isStaticWallpaperInfo())
                {
                    WallpaperManager wManager = WallpaperManager.getInstance(context);
                    Drawable wallpaperDrawable = wManager.getDrawable();
                    // The cast assumes the system drawable is a BitmapDrawable; any other type
                    // throws ClassCastException, which the catch below turns into OKB_TASK_FAIL.
                    Bitmap bitMap = ((BitmapDrawable)wallpaperDrawable).getBitmap();
                    
                    File desFile = new File(desStaticImage);
                     
                    imgStream = new FileOutputStream(desFile);
                    // The cancel returns inside the try still run the finally block, so the stream
                    // is closed, but the state file is not written.
                    if (composer.isCancel())
                    {
                        return CommDefine.OKB_TASK_CANCEL;
                    }
                    // PNG is lossless, so the quality argument 100 is ignored by the encoder and
                    // the restored image matches the saved pixels.
                    bitMap.compress(Bitmap.CompressFormat.PNG, 100, imgStream);
                    if (composer.isCancel())
                    {
                        return CommDefine.OKB_TASK_CANCEL;
                    }
                    imgStream.flush();
                }
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "backupWallpapers copy Image failed " + e.getMessage());
                return CommDefine.OKB_TASK_FAIL;
            }
            finally
            {                
                try
                {
                    if(imgStream != null)
                    {
                        imgStream.close();   
                    }
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            
            //备份壁纸当前壁纸的状态
            backupWallpaperState();
            // Reached even when the state write failed, because writeWallpaperStateToFile only
            // logs its errors.
            return CommDefine.OKB_TASK_SUCCESS;
        }
        
        // Cancellation before any work returns at once, so no file is created.
        return CommDefine.OKB_TASK_CANCEL;
    }
    private void backupWallpaperState()
    {
        // Returns null when the key was never set, and writeWallpaperStateToFile then records it
        // as 0.
        String wallpaperState = Settings.System.getString(context.getContentResolver(),
                WALLPAPER_STATE_KEY);
        String wallpaperStatePath = composer.getPath() + wallPaperFile;//壁纸状态的文件路径
        writeWallpaperStateToFile(wallpaperStatePath,wallpaperState);
    }
    
    /**
     * 把壁纸状态写入文件中
     *@param path 壁纸状态文件的路径
     *@param state 壁纸状态文件的状态 true铺满，false居中
     */
    private void writeWallpaperStateToFile(String path,String state)
    {
        File WallpaperStateFile = new File(path);
        OutputStreamWriter outputStreamWriter = null;
        try
        {
            if (!WallpaperStateFile.exists())
                {
                    WallpaperStateFile.createNewFile();
                }
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(path));
            // Boolean.parseBoolean is true only for "true", ignoring case; null, "1" or "yes" all
            // give 0.
            int isWallpaperExpanded = Boolean.parseBoolean(state)?1:0;//壁纸铺满  1，不铺满 0
             // write(int) emits the character with code 0 or 1, not the digits '0' or '1'.
             // readWallpaperStateFromFile compares against those same raw codes.
             outputStreamWriter.write(isWallpaperExpanded);
        }
        catch (FileNotFoundException e)
        {
            // Failures are only logged, so a backup can succeed without a usable state file;
            // restore then skips the state steps.
            Logging.d(e.getMessage());
        }
        catch (IOException e)
        {
            Logging.d(e.getMessage());
        }finally
        {
            if(outputStreamWriter != null)
            {
                try
                {
                    outputStreamWriter.close();
                }
                catch (IOException e)
                {
                    Logging.d(e.getMessage());
                }
            }
        }
    }
    /**
     * 读取当前备份恢复文件中的壁纸状态
     *@param path 壁纸状态的文件的路径
     *@return true读取成功，false读取失败或内容错误
     */
    private boolean readWallpaperStateFromFile(String path)
    {
        InputStreamReader inputStreamReader = null;
        Logging.d("wallpaperstate file Path:"+path);
        try
        {
            inputStreamReader = new InputStreamReader( new FileInputStream(path));
            // read() returns -1 for an empty file, which fails the check below just like any
            // character other than code 0 or 1.
            int isWallpaperExpanded =  inputStreamReader.read(); //0 or 1
            if(isWallpaperExpanded != 0 && isWallpaperExpanded != 1)
            {
                Logging.d("restoreWallpaperState content error");
                return false;
            }
            // A value of 0 leaves the field unchanged; on a fresh instance that is its default,
            // false.
            if(isWallpaperExpanded == 1)
            {
                isWallpaperStateMove = true;
            }
            return true;
            
        }
        catch (FileNotFoundException e)
        {
            Logging.d(e.getMessage());
            return false;
        }
        catch (IOException e)
        {
            Logging.d(e.getMessage());
            return false;
        }
        finally
        {
            if(inputStreamReader != null)
            {
                try
                {
                    inputStreamReader.close();
                }
                catch (IOException e)
                {
                    Logging.d(e.getMessage());
                }
            }
        }
    }
    
    /**
     * 
     * 方法: isStaticWallpaperInfo
     * 描述: 判断壁纸是否为静态壁纸 
     * 参数:@return 
     * 返回类型:boolean 
     * @see
     */
    
    public boolean isStaticWallpaperInfo()
    {
        boolean isStaticWallpaper = false;
        
        if(context != null)
        {
            WallpaperManager manager = WallpaperManager.getInstance(context);
            WallpaperInfo wallpaperInfo = manager.getWallpaperInfo();
            
            // WallpaperManager.getWallpaperInfo returns null when no live wallpaper component is
            // active, which is the only case treated as static. A null context also yields false.
            if(wallpaperInfo == null)
            {
                isStaticWallpaper = true;
            }
        }
        return isStaticWallpaper;
    }
    
    /**
     * 
     * 方法: getStaticImageSize 
     * 描述: 得到静态图的大小，即宽度与高度的乘积 
     * 参数:@return 
     * 返回类型:long 
     * @see
     */
    public long getStaticImageSize()
    {
        // 获得本地壁纸的大小
        WallpaperManager wManager = WallpaperManager.getInstance(context);
        Drawable wallpaperDrawable = wManager.getDrawable();
        Bitmap bitMap = ((BitmapDrawable)wallpaperDrawable).getBitmap();
        // Returns a pixel count, not a byte size; for example 1080 x 1920 gives 2,073,600. The
        // product is computed as int before it is widened to long.
        return bitMap.getHeight() * bitMap.getWidth();
    }
    
    /**
     * 
     * 方法: getBitmapFromFile 
     * 描述: 根据文件路径得到位图对象 
     * 参数:@param dst
     * 参数:@return 
     * 返回类型:Bitmap 
     * @see
     */
    public Bitmap getBitmapFromFile(File dst)
    {
        // Returns null for a null or missing file, and also when decoding runs out of memory,
        // because that error is caught below.
        if (null != dst)
        {
            if (dst.exists())
            {
                String imgPath = dst.getPath();
                try
                {
                    Bitmap bitMap = BitmapFactory.decodeFile(imgPath);
                    
                    return bitMap;
                }
                catch (java.lang.OutOfMemoryError ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        
        return null;
        
    }

    /**
     * Used by restore; decodes through the open file descriptor with default options. It returns
     * null if the file cannot be opened, on I/O error, or if BitmapFactory cannot decode the data.
     */
    private Bitmap getBitmapFormFilePath(File dst)
    {
        Bitmap bitMap = null;
        FileInputStream fin = null;
        
        // 将bitmap文件转化为bitmap对象
        try
        {
            fin = new FileInputStream(dst);
            
            if (fin != null)
            {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                bitMap = BitmapFactory.decodeFileDescriptor(fin.getFD(), null, opts);
            }
        }
        catch (FileNotFoundException ex)
        {
            
            Logging.d(ex.getMessage());
        }
        catch (IOException ex)
        {
            Logging.d(ex.getMessage());
            
        }
        finally
        {
            if (fin != null)
            {
                try
                {
                    fin.close();
                }
                catch (IOException ex)
                {
                    Logging.d(ex.getMessage());
                }
            }
        }
        
        return bitMap;
    }
    
    /**
     * 
     * 方法名称: insertWallpaperState 
     * 功能描述:向数据库中插入当前壁纸状态
     * 参数:@param expansion true为铺满，false为居中
     * 返回类型:boolean
     */
    private boolean insertWallpaperState(boolean expansion)
    {
        ContentValues values = new ContentValues();
        // Writes a name/value row into the system settings provider; the value is the string
        // "true" or "false", which parseBoolean on backup reads back.
        values.put("name", WALLPAPER_STATE_KEY);
        values.put("value", String.valueOf(expansion));
        Uri uri= context.getContentResolver().insert(Uri.parse("content://settings/system"), values);
        // A null Uri means the provider did not accept the row; restore ignores this result and
        // goes on.
        if (uri == null) {
            Logging.d("insert return null");
            return false;
        }
        return true;
    }
    /**
     * 
     * 方法名称: setDimensions 
     * 功能描述:设置壁纸设置屏幕宽度，铺满为2倍宽度
     * 参数:@param expansion true为铺满，false为居中
     * 返回类型:void
     */
    private void setDimensions(boolean expansion)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Fill mode doubles only the width. For a 720 x 1280 display this suggests 1440 x 1280,
        // while center mode suggests 720 x 1280.
        if(expansion)
        {
            width *= 2;
        }
       try {
           WallpaperManager manager = WallpaperManager.getInstance(context);
           manager.suggestDesiredDimensions(width, height);
    } catch (Exception e) {
        Logging.d(e.getMessage());
    }
       
    }
    
    /**
     * 
     * 方法: processWallpapersRestore 
     * 描述: 壁纸还原过程，从备份路径中读取壁纸状态文件和壁纸图片并恢复 
     * 参数:@return 
     * 返回类型:int 
     * @see
     */
    public int processWallpapersRestore()
    {   
       // Starts as failure, so a missing image file or a failed decode returns OKB_TASK_FAIL.
       int resultValue = CommDefine.OKB_TASK_FAIL;
       String srcWallpaperPartPath = composer.getPath() + wallPaperFile;//只到文件名，还未包含文件后缀名
       File file = new File(composer.getPath());
       File[] files = file.listFiles();
       // listFiles returns null when the path is not a readable directory, which is reported as no
       // data rather than as failure.
       if(files == null)
       {
           return CommDefine.OKB_TASK_NODATA;
       }
       
       Bitmap srcSketch = null;
       //壁纸状态文件没有文件名后缀
       boolean isWallpaperStateFileSucc = readWallpaperStateFromFile(composer.getPath() + wallPaperFile);
       try
       {   
           if(isWallpaperStateFileSucc)
           {
               insertWallpaperState(isWallpaperStateMove);//插入当前的壁纸状态，
           }
           // Checks the .png path before the .jpg one and returns null if neither exists.
           String srcStaticImage  = getWallpaperImageSuffixPath(srcWallpaperPartPath);

           if (composer.isCancel())
           {
               return CommDefine.OKB_TASK_CANCEL;
           }

           // 还原静态壁纸
           if (null != srcStaticImage)    
           {
               File sFile = new File(srcStaticImage);
               
               WallpaperManager wManager = WallpaperManager.getInstance(this.context);
               
               
               srcSketch = getBitmapFormFilePath(sFile);
               if (null == srcSketch)
               {
                   
                   return resultValue;
               }
               
               if (composer.isCancel())
               {
                   
                   return CommDefine.OKB_TASK_CANCEL;
               }               
               
               // The progress counter is raised before setBitmap, so it counts even if setting the
               // wallpaper then throws.
               composer.increaseComposed();
               wManager.setBitmap(srcSketch);
               // Dimensions are suggested only after a valid state file; otherwise the system's
               // current dimensions stay as they are.
               if(isWallpaperStateFileSucc)
               {
                   setDimensions(isWallpaperStateMove);
               }
               
               resultValue = CommDefine.OKB_TASK_SUCCESS;
           }
       }
       catch (Exception e)
       {
           Log.d(LOG_TAG, "backupWallpapers failed " + e.getMessage());
           resultValue = CommDefine.OKB_TASK_FAIL;
       }
       finally
       {
           if (null != srcSketch)
           {
               // Runs after setBitmap has used the bitmap, and on every early return after
               // decoding, to free its pixel memory.
               distoryBitmap(srcSketch);
           }
       }
       
       return resultValue;
       
    }

    /**
     * 
     * 方法: distoryBitmap 
     * 描述: 销毁bitmap
     * 参数:@param bitMap 
     * 返回类型:void 
     * @see
     */
    public void distoryBitmap(Bitmap bitMap)
    {
        // Skips null and already recycled bitmaps, so calling it twice is harmless.
        if (null != bitMap && !bitMap.isRecycled())
        {
            bitMap.recycle();
        }
    }
    /**
     * 获取壁纸备份图片的完整路径，新版本的壁纸格式为.png 旧版本的壁纸格式为.jpg，兼容.png和.jpg
     * 方法: getWallpaperImageSuffixPath 
     * 描述: 图片不存在时返回null 
     * 参数:@param path 不含后缀名的壁纸文件路径
     * 参数:@return 
     * 返回类型:String 
     * @see
     */
    private String getWallpaperImageSuffixPath(String path)
    {
        String wallpaperfullPath = null;
        String srcImage  =  path +  WallpaperSuffix;
        String oldVersionsrcImage  =  path +  OldVersionWallpaperSuffix;
        
        // If both files exist, .png wins, so the .jpg is used only when no .png was written.
        if(new File(srcImage).exists())
         {
             wallpaperfullPath = srcImage;
         }
        else if(new File(oldVersionsrcImage).exists())
        {
            wallpaperfullPath = oldVersionsrcImage;
        }
        return wallpaperfullPath;
        
    }

    /**
     * 
     * 方法: getBackupCount 
     * 描述: 得到备份的壁纸个数，如果当前壁纸为静态壁纸，则壁纸个数为1，否则为0 
     * 参数:@return 
     * 返回类型:int 
     * @see
     */
    public int getBackupCount()
    {
        int count = 0;
        
        // Matches the backup flow, which saves an image only for a static wallpaper; a live
        // wallpaper counts as 0.
        if (isStaticWallpaperInfo())
        {
            count = 1;
        }
      
        
        return count;
    }
    
}
