/*
 * Lists phone-storage photo albums, lets the user select some, and moves their images to a folder
 * under a chosen SD-card path. loadImageListFromInternalSD queries MediaStore and groups images by
 * parent directory into bucketList. getImageBucketMapList then turns each bucket into a display
 * map holding a thumbnail, a selection flag and an "item_index" that points back into bucketList.
 * The selection methods edit those flags, and getAlbumSelectSizeForMB or getImageSelectedList
 * records the selected byte total in imageSelectedSize. startAlbumMoveProcess reads that total for
 * its free-space check before copying, deleting and unregistering each file.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.talletia.backup.activity.AlbumMoveActivity;
import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.clouddisk.entity.MediaBucketImage;
import com.talletia.backup.clouddisk.entity.MediaImage;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumMovePresenter
{
    private Context context;
    /**
     * Map key for each album's Boolean selection flag; getImageBucketMapList, getImageSelectedList
     * and getImageListForAlbum use the literal "item_selected", so both spellings must stay equal.
     */
    private String selectedKey = "item_selected";
    /**
     * Null until startAlbumMoveProcess sets it; handlerImageMoveToSdcard builds every destination
     * path by prefixing this value.
     */
    private String moveDestFolderPath = null; 
    /**
     * One map per bucket that produced a thumbnail, so list positions can differ from bucket
     * positions; "item_index" holds the matching bucketList index. Nothing here clears it, so each
     * call to getImageBucketMapList appends again.
     */
    private List<Map<String, Object>> imageFolderlist = new ArrayList<Map<String, Object>>();

    /**
     * Filled by loadImageListFromInternalSD, which also never clears it; indices stored in
     * imageFolderlist are positions in this list.
     */
    private List<MediaBucketImage> bucketList = new ArrayList<MediaBucketImage>();
    private AlbumMoveActivity activity;
    /**
     * Total bytes of the selected albums, recomputed by getAlbumSelectSizeForMB or
     * getImageSelectedList and compared with SD free space before a move.
     */
    private long imageSelectedSize = 0;
    
    public AlbumMovePresenter(AlbumMoveActivity activity, Context context)
    {
        this.context = context;
        this.activity = activity;
    }
    
    /**
     * Every map must carry a Boolean under selectedKey or the unboxing throws;
     * getImageBucketMapList always stores false initially.
     */
    public int getItemSelectCount()
    {
        int count = 0;
        for (int i = 0; i < imageFolderlist.size(); i++)
        {
            if((Boolean)imageFolderlist.get(i).get(selectedKey))
            {
                count++;
            }
        }
        return count;
        
    }
    
    /**
     * Keeps two totals: exact bytes in imageSelectedSize and a MB sum parsed from each bucket's
     * getUnitMB text. The text before its first "M" must parse as a double; with no "M", indexOf
     * gives -1 and substring throws.
     */
    public double getAlbumSelectSizeForMB()
    {
        double sizeMB = 0;
        imageSelectedSize = 0;
        
        for (int i = 0; i < imageFolderlist.size(); i++)
        {
            // 选中状态，累加所选中的文件夹容量大小
            if ((Boolean) imageFolderlist.get(i).get(selectedKey))
            {
                int albumIndex = Integer.valueOf(imageFolderlist.get(i).get("item_index").toString());
                long imageUnitSize = bucketList.get(albumIndex).getBucketSize();
                imageSelectedSize += imageUnitSize;
                String sizeUnite = CommonFunctions
                        .getUnitMB(imageUnitSize);
                String itemSize = sizeUnite.substring(0,
                        sizeUnite.indexOf("M"));
                sizeMB += Double.valueOf(itemSize);
            }
            
        }   
        return sizeMB;
    }

    /**
     * R.string.SelectedNumber must hold one format specifier that accepts the int count; zero or
     * negative counts show the tap prompt instead.
     */
    public String getTitleSelectString(int selectedCount)
    {
        String buffer;

        if (selectedCount > 0)
        {
            String str = context.getString(R.string.SelectedNumber);
            buffer = String.format(str, selectedCount);
        }
        else
        {
            buffer = context.getString(R.string.TapToSelect);
        }
        
        return buffer;
    }
    
    /**
     * index is a position in imageFolderlist, not a bucket index.
     */
    public void handlerListItemClick(int index)
    {
        boolean selected = (Boolean) imageFolderlist.get(index).get(selectedKey);
        
        imageFolderlist.get(index).put(selectedKey, !selected);
    }
    
    /**
     * Acts as a toggle: if every album is selected all are cleared, otherwise all become selected;
     * an empty list is left unchanged.
     */
    public void handlerMarkAllClick()
    {
        boolean bSelected = isSelectedAll();
        
        for (int i = 0; i < imageFolderlist.size(); i++)
        {
            imageFolderlist.get(i).put(selectedKey, !bSelected);
        }
    }
    
    /**
     * Returns true for an empty list, because the loop finds no unselected item.
     */
    public boolean isSelectedAll()
    {
        for (int i = 0; i < imageFolderlist.size(); i++)
        {
            if (!(Boolean) imageFolderlist.get(i).get(selectedKey))
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Walks the cursor and groups each image under its parent directory. For example,
     * ".../DCIM/Camera/a.jpg" goes to bucket ".../DCIM/Camera", and a new bucket's first image
     * becomes its display image. An IllegalArgumentException from a missing column ends the scan,
     * but buckets built so far are still returned and the cursor is closed.
     */
    public List<MediaBucketImage> loadImageListFromInternalSD()
    {
        Cursor pictureCursor = null;

        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Images.Media.DATA, Images.Media.SIZE, Images.Media.DISPLAY_NAME, "bucket_display_name" };

        try
        {
            pictureCursor = getPictureCur(uri, projection);
            
            if (pictureCursor != null)
            {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                pictureCursor.moveToFirst(); 
                Logging.d("----number:"+pictureCursor.getCount());

                while (!pictureCursor.isAfterLast())
                {
                    int dataColumn = pictureCursor.getColumnIndexOrThrow(Images.Media.DATA);
                    String pathPic = pictureCursor.getString(dataColumn);
                    Logging.d("picPath " + pathPic);
                    // Any "/." in the path means a dot-prefixed directory or file name, and such
                    // images are skipped.
                    boolean hasHiddenPart = pathPic != null && pathPic.contains("/.");
                    if (pathPic != null && pathPic.length() >= 1 && !hasHiddenPart)
                    {
                        // The path is taken to contain "/"; everything before the last one is the
                        // bucket key.
                        int end = pathPic.lastIndexOf("/");
                        Logging.d("picPath " + pathPic + ", end:" + end);
                        String imageBucketPath = pathPic.substring(0, end);
                        int sizeColumn = pictureCursor.getColumnIndexOrThrow(Images.Media.SIZE);
                        // Size is read as an int and then passed to MediaImage.
                        int size = pictureCursor.getInt(sizeColumn);
                        int nameColumn = pictureCursor.getColumnIndexOrThrow(Images.Media.DISPLAY_NAME);
                        String name = pictureCursor.getString(nameColumn); 
                        int bucketColumn = pictureCursor.getColumnIndexOrThrow("bucket_display_name");
                        String bucketName = pictureCursor.getString(bucketColumn); 
                        MediaImage image = new MediaImage(pathPic, bucketName, name, size);
                        boolean bFindSameBucket = false;

                        // Linear search by path, so each image costs one pass over the buckets
                        // found so far.
                        for (MediaBucketImage bucketTemp : bucketList)
                        {
                            if (imageBucketPath.equals(bucketTemp.getBucketPath()))
                            {
                                bucketTemp.add(image);
                                bFindSameBucket = true;
                                break;
                            }
                        }

                        if (!bFindSameBucket)
                        {
                            MediaBucketImage bucketNew = new MediaBucketImage(imageBucketPath, bucketName);
                            bucketNew.setDisplayImagePath(pathPic);
                            bucketNew.add(image);
                            bucketList.add(bucketNew);
                        }
                    }

                    pictureCursor.moveToNext();
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (pictureCursor != null)
            {
                pictureCursor.close();
            }
        }

        return bucketList;
    }
    
    /**
     * The LIKE pattern wraps the SD root plus separator in "%", so any row whose path contains it
     * is excluded and images already on the card are not offered for moving.
     */
    private Cursor getPictureCur(Uri uri, String[] projection)
    {
        Cursor picCur = null;
        
        picCur = context.getContentResolver()
                .query(uri, projection, MediaStore.MediaColumns.DATA + " not like ?",
                new String[] { "%"+PathInfo.getRootSDPath() + File.separator+"%" }, null);
        
        return picCur;
    }

    /**
     * Buckets whose images all fail to decode get no map and do not appear. "item_info" is the
     * bucket's image count as text.
     */
    public List<Map<String, Object>> getImageBucketMapList()
    {
        for (int i = 0; i < bucketList.size(); i++)
        {
            Map<String, Object> map = new HashMap<String, Object>();

            // 记录当前bucketpath下的第一幅imagepath路径，用于提供显示bucket下的首图缩略图
            map.put("item_image_path", bucketList.get(i).getDisplayImagePath());
            map.put("item_index", i);
            Bitmap bitMap = getImageThumbnailForBucket(i);

            if (bitMap != null)
            {
                map.put("item_image_bitmap", bitMap);
                map.put("item_text", bucketList.get(i).getBucketName());
                map.put("item_info", String.valueOf(bucketList.get(i).getNumber()));
                map.put("item_selected", false); // 选择状态

                imageFolderlist.add(map);
            }
        }

        return imageFolderlist;
    }

    /**
     * Tries the bucket's images in order and stops at the first that decodes. The thumbnail is
     * square, with its side set to the grid item height.
     */
    private Bitmap getImageThumbnailForBucket(int index)
    {
        int imageHeight = getImageHeight();
        int imageWidth = imageHeight;
        Bitmap bitMap = null;
        String path = null;

        for (int i = 0; i < bucketList.get(index).getNumber(); i++)
        {
            path = bucketList.get(index).getImageList().get(i).getMediaPath();
            bitMap = getImageThumbnail(path, imageWidth, imageHeight);

            if (bitMap != null)
            {
                break;
            }
        }
        
        return bitMap;
    }
    
    /**
     * Reads view heights, so it gives meaningful values only after the activity's layout has been
     * measured. Example: 1920 px screen, 72 status bar, 150 bottom, 150 top:
     * (1920−72−150−150−10)/3 = 1538/3 = 512.
     */
    public int getImageHeight() {
        //1、获取屏幕分辨率
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels; // 屏幕高度（像素）
        
        //2、获取状态栏高度
        Rect frame = new Rect();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        
        //3、获取底部工具布局高度
        LinearLayout bottomView = (LinearLayout)activity.findViewById(R.id.ll_galleryMoveBottom);
        int bottomHeight = bottomView.getHeight();
        
        //4、获取顶部布局高度
        LinearLayout topView = (LinearLayout)activity.findViewById(R.id.ll_galleryMoveTop);
        int topHeight = topView.getHeight();

        int availHeight = height - statusBarHeight - bottomHeight - topHeight - 10;
        Logging.d("gridview available height: " + availHeight);
        // 展示表格按3行平均
        int gridItemHeight = availHeight / 3;
        Logging.d("gridview item height: " + gridItemHeight);
        return gridItemHeight;
    }

/**
 * The first decode reads only dimensions; the sample factor is the smaller of the two size ratios,
 * floored at 1. For example, 4000×3000 into 512×512 gives ratios 7 and 5, so 5, which the decoder
 * rounds down to a power of two. extractThumbnail then centre-crops to width×height and recycles
 * the intermediate bitmap.
 */
private Bitmap getImageThumbnail(String imagePath, int width, int height)
{
	BitmapFactory.Options options = new BitmapFactory.Options(); // 获取缩略图显示
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(imagePath, options);
	options.inJustDecodeBounds = false;

	int h = options.outHeight;
	int w = options.outWidth;
	int beWidth = w / width;
	int beHeight = h / height;
	int be;

	be = (Math.min(beWidth, beHeight));
	if (be <= 0)
	{
		be = 1;
	}

	options.inSampleSize = be;
	Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
	if(bitmap == null)
	{
		Logging.d("decodeFile fail");
	}
	// When decoding failed, bitmap is null and extractThumbnail returns null, which callers read
	// as no thumbnail.
	return ThumbnailUtils.extractThumbnail(bitmap, width, height,
	        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
}
    
    /**
     * Appends paths of every selected album to the caller's list without clearing it, and resets
     * and recomputes imageSelectedSize along the way.
     */
    public void getImageSelectedList(ArrayList<String> selectedList)
    {
        imageSelectedSize = 0;
        for (int i = 0; i < imageFolderlist.size(); i++)
        {
            // 选中状态，收集所选中文件夹中的图片路径
            if ((Boolean) imageFolderlist.get(i).get("item_selected"))
            {
                int albumIndex = Integer.valueOf(imageFolderlist.get(i).get("item_index").toString());
                imageSelectedSize += bucketList.get(albumIndex).getBucketSize();
                List<MediaImage> mediaList = bucketList.get(albumIndex).getImageList();
                
                for (MediaImage media : mediaList)
                {
                    selectedList.add(media.getMediaPath());
                }
            }
        }
    }
    
    /**
     * Returns an empty list for an unselected album and the full path list for a selected one.
     */
    private ArrayList<String> getImageListForAlbum(Map<String, Object>albumItem)
    {
        int albumIndex = Integer.valueOf(albumItem.get("item_index").toString());
        ArrayList<String>imageList = new ArrayList<String>();
        
        if ((Boolean) albumItem.get("item_selected"))
        {
            List<MediaImage> mediaList = bucketList.get(albumIndex).getImageList();
            
            for (MediaImage media : mediaList)
            {
                imageList.add(media.getMediaPath());
            }

            return imageList;
        }
        return imageList;
    }

    public List<File> getImagePathListInAlbum(ArrayList<String>imageListInAlbum)
    {
        List<File> pathList = new ArrayList<File>();
        
        for (int i = 0; i < imageListInAlbum.size(); i++)
        {
            pathList.add(new File(imageListInAlbum.get(i)));
        }
        return pathList;
    }
    
    /**
     * Moves each album in itemMapList, one file at a time. Each file is copied, its source
     * deleted, and its MediaStore row removed, and per-album status and progress are written back
     * into the map. The space check trusts imageSelectedSize, so one of the size methods must run
     * first.
     */
    private boolean handlerImageMoveToSdcard(List<Map<String,Object>> itemMapList,CallBackInterface callBack)
    {
        boolean fileSuc = false;
        
        boolean blResultCopy = false;
        boolean blResultDel = false;
        boolean allSuc = true;
        
        // If imageSelectedSize exceeds the card's free space, nothing is copied.
        long sdAvailSize = CommonFunctionsFile.getSdCardAvailLongSpace();
        Logging.d("imageSelectedSize = " + imageSelectedSize + "sdAvailSize=" + sdAvailSize);
        if (imageSelectedSize <= sdAvailSize)
        {
            for (Map<String, Object> item : itemMapList)
            {
                ArrayList<String>imageListInAlbum = getImageListForAlbum(item);
                boolean albumSuc = true;
                final List<File> imagePathList = getImagePathListInAlbum(imageListInAlbum);
                // totalFileNum is the divisor for progress, so each passed album is expected to be
                // selected and hold at least one image.
                int totalFileNum = imageListInAlbum.size();
                int iIndex = 0;
                int progressValue = iIndex*100/totalFileNum;
                String progressValueStr = String.valueOf(progressValue);
                
                for (File file : imagePathList)
                {
                    String srcPath = file.getAbsolutePath();
                    // Strips the phone root prefix so the folder layout is kept. For example, root
                    // "/storage/emulated/0" and parent "/storage/emulated/0/DCIM/Camera" give
                    // "/DCIM/Camera" under the destination.
                    String folderName = file.getParent().substring(PathInfo.getRootPhonePath().length());
                    //新建目标文件夹
                    String bucketPath = moveDestFolderPath + folderName;
                    String dstPath = bucketPath + File.separator+file.getName();
                    // If the destination folder cannot be made, the whole move returns false at
                    // once, and the album's "imageState" is not set.
                    if (CommonFunctionsFile.mkSdDir(bucketPath))
                    {
                        blResultCopy = copyImageFileToUpdate(srcPath, dstPath);
                    }
                    else
                    {
                        fileSuc = false;
                        return fileSuc; 
                    }


                    if (blResultCopy)
                    {
                        // 拷贝后若成功,删除源图片文件
                        blResultDel = FileHelper.delFile(srcPath);
                    }
                    
                    // A file counts as moved only when both the copy and the source delete
                    // succeeded; the first failure marks the album failed and skips its remaining
                    // files.
                    fileSuc = blResultCopy && blResultDel;
                    
                    if (!fileSuc)
                    {
                        item.put("imageState", "failed");
                        albumSuc = false;
                        allSuc = false;
                        break;
                    }
                    // 移动成功后，删除指定imagePath的数据库行
                    cleanMovedImageDataBase(imageListInAlbum.get(iIndex));
                    
                    iIndex++;
                    // Integer percentage; for example, 3 of 8 files gives 300/8 = 37.
                    progressValue = iIndex*100/totalFileNum;
                    progressValueStr = String.valueOf(progressValue);
                    Object progess = item.get("progessRatio");
                    
                    // The UI is refreshed only when the map already has a "progessRatio" entry and
                    // the percentage text changed, so callers must seed that key to get progress
                    // updates.
                    if ((progess != null) && (!progess.toString().equals(progressValueStr)))
                    {
                        item.put("progessRatio", progressValueStr);
                        
                        activity.updateUI();
                    }
                }

                if (albumSuc)
                {
                    item.put("imageState", "success");
                }
                
                // Cancellation is checked only between albums, after the current album's status is
                // recorded.
                if (null != callBack)
                {
                    if (callBack.isCancel())
                    {
                        // On cancel, the result folds allSuc with the last file's copy and delete
                        // flags.
                        fileSuc = allSuc && blResultCopy && blResultDel;
                        return fileSuc;
                    }

                    callBack.update();
                }
            }
            fileSuc = allSuc;
        }
        else
        {
            BackupDialog.showNoSpaceSelection(context, false);
            fileSuc = false;            
        }   

        
        return fileSuc;
    }
    
    /**
     * Copy image file
     */
    public boolean copyImageFileToUpdate(String srcPath, String dstPath)
    {
        // Reads in 1 KB chunks; FileOutputStream truncates an existing destination. Returns false
        // when the source is missing or not a regular file, or on any exception, in which case the
        // destination may be left partly written.
        boolean blResult = true;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try
        {
            int byteCount;
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            File srcFile = new File(srcPath);
            File dstFile = new File(dstPath);
            if (srcFile.exists() && srcFile.isFile())
            {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(dstFile);

                while ((byteCount = fis.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, byteCount);
                }

                fos.flush();
            }
            else
            {
                blResult = false;
            }
        }
        catch (Exception e)
        {
            blResult = false;
            e.printStackTrace();
        }
        finally
        {
            // The output is closed before the input, each in its own try, so a close failure on
            // one still lets the other close.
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

            if (fis != null)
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

        return blResult;
    }
    
    public boolean startAlbumMoveProcess(String movePath,List<Map<String,Object>>itemMapList,CallBackInterface callBack)
    {
        // The default file name is appended to movePath with no separator added, and the result is
        // the root of all moved folders.
        String strName = CommonFunctions.getDefaultFileNameTxt();
        boolean ret = true;
        moveDestFolderPath = movePath + strName;
        ret = handlerImageMoveToSdcard(itemMapList,callBack);    

        return ret;
    }
    
    /**
     * Removes the MediaStore row whose DATA equals the moved file's old path, so the gallery stops
     * listing it; the path is bound as a parameter, not inlined.
     */
    private void cleanMovedImageDataBase(String imageStr)
    {
        Uri image = Images.Media.EXTERNAL_CONTENT_URI;
        String AlbumStr = Images.Media.DATA;
        StringBuffer where = new StringBuffer(AlbumStr).append(" IN (");  
        where.append("?");  
        where.append(")"); 
        
        int delNum = context.getContentResolver().delete(image, where.toString(), new String[] { imageStr });
        Logging.d("delete album number:" + delNum);
    }
}
