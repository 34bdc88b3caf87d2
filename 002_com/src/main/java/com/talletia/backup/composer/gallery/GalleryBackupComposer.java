/*
 * Backs up every image in the media store into one picture.zip under the composer path. initCount
 * queries the internal and external image tables, sums row counts and sizes into totalNum and
 * size, and leaves each cursor on its first row. The constructor runs it once for the totals and
 * closes the cursors, and compose queries again before writing. compose streams each file into the
 * archive in cursor order, renaming a file whose name is already in mFileList, and afterBackup
 * then finishes and closes the archive.
 */
package com.talletia.backup.composer.gallery;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GalleryBackupComposer extends Composer
{
    private static final Uri mPictureUri[] = { Media.INTERNAL_CONTENT_URI,
            Media.EXTERNAL_CONTENT_URI };
    private static final String[] projection = { Media._ID, Media.DATA,
            Media.SIZE };
    /**
     * One cursor per entry of mPictureUri at the same index; null when closed or when the query
     * returned null.
     */
    private Cursor[] mPictureCur = { null, null };
    private ZipOutputStream mOutZip = null;
    /**
     * Entry names already written to the current archive, used to avoid duplicate names and
     * emptied by afterBackup.
     */
    private List<String> mFileList = new LinkedList<String>();

    public GalleryBackupComposer(Context context)
    {
        super(context);
        this.type = DataType.GALLERY;
        initCount();
        closeCur();
    }

    public void initCount()
    {
        totalNum = 0;
        size = 0;
        curNum = 0;
        for (int i = 0; i < mPictureCur.length; i++)
        {
            // For a root path R, the pattern wraps R plus a separator in % wildcards, so any
            // external row whose DATA contains it anywhere is left out.
            if (mPictureUri[i] == Media.EXTERNAL_CONTENT_URI)
            {
                // 如果是外置sd卡，过滤掉内置sd卡中的图片
                mPictureCur[i] = context.getContentResolver().query(
                        mPictureUri[i],
                        projection,
                        Media.DATA + " not like ?",
                        new String[] { '%' + PathInfo.getRootSDPath()
                                + File.separator + '%' }, null);
            }
            else
            {
                mPictureCur[i] = context.getContentResolver().query(
                        mPictureUri[i], projection, null, null, null);
            }
            calcCountAndSize(mPictureCur[i]);
        }
    }

    private void calcCountAndSize(Cursor mPictureCur)
    {
        if (mPictureCur != null)
        {
            // Sizes are read row by row and the cursor is then rewound, so compose starts from the
            // first row without another move. An empty cursor adds zero and already reports
            // isAfterLast.
            mPictureCur.moveToFirst();
            totalNum += mPictureCur.getCount();
            int sizeColumn = mPictureCur
                    .getColumnIndexOrThrow(Media.SIZE);
            while (!mPictureCur.isAfterLast())
            {
                size += mPictureCur.getInt(sizeColumn);
                mPictureCur.moveToNext();
            }
            mPictureCur.moveToFirst();
        }
    }

    public void closeCur()
    {
        for (int i = 0; i < mPictureCur.length; i++)
        {
            if (mPictureCur[i] != null)
            {
                mPictureCur[i].close();
                mPictureCur[i] = null;
            }
        }
    }

    public boolean init()
    {
        return true;
    }

    public int compose()
    {
        int nResult = CommDefine.OKB_TASK_SUCCESS;
        initCount();
        if (totalNum < 1)
        {
            // 没有文件
            closeCur();
            return CommDefine.OKB_TASK_NODATA;
        }
        if (!createZipFile())
        {
            closeCur();
            return CommDefine.OKB_TASK_FAIL;
        }

        for (int i = 0; i < mPictureCur.length; i++)
        {
            // A cancel or a failed picture stops at the current row without advancing; the outer
            // check then skips the remaining cursor.
            while (mPictureCur[i] != null && !mPictureCur[i].isAfterLast())
            {
                int nameColumn = mPictureCur[i]
                        .getColumnIndexOrThrow(Media.DATA);
                String srcPic = mPictureCur[i].getString(nameColumn);
                if (isCancel())
                {
                    nResult = CommDefine.OKB_TASK_CANCEL;
                    break;
                }

                if (backupPic(srcPic))
                {
                    this.increaseComposed();
                    mPictureCur[i].moveToNext();
                }
                else
                {
                    nResult = CommDefine.OKB_TASK_FAIL;
                    break;
                }
            }
            if (nResult != CommDefine.OKB_TASK_SUCCESS)
            {
                break;
            }
        }
        // The archive is finished and closed even after a cancel or failure, and an error there
        // turns a success into a failure.
        if (!afterBackup())
        {
            nResult = CommDefine.OKB_TASK_FAIL;
        }
        closeCur();
        return nResult;
    }

    private boolean afterBackup()
    {
        boolean bRet = true;
        try
        {
            mOutZip.finish();
        }
        catch (IOException e)
        {
            bRet = false;
            e.printStackTrace();
        }
        try
        {
            mOutZip.close();
        }
        catch (IOException e)
        {
            bRet = false;
            e.printStackTrace();
        }
        // Clearing the names means the next compose starts without renames carried over.
        mFileList.clear();
        return bRet;
    }

    private boolean createZipFile()
    {
        boolean bRet = true;
        // getPath() is concatenated directly, so it is expected to end with a separator.
        String dstPicZipFile = getPath() + "picture.zip";
        try
        {
            mOutZip = new ZipOutputStream(new FileOutputStream(dstPicZipFile));
        }
        catch (Exception e)
        {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    private boolean backupPic(String srcPic)
    {
        // Only the last path segment becomes the entry name, for example /sdcard/DCIM/a.jpg gives
        // a.jpg, so folders are flattened and equal names clash.
        String srcPicName = srcPic.substring(
                srcPic.lastIndexOf(File.separator) + 1, srcPic.length());
        String dstPicName = getDstFileName(srcPicName);
        ZipEntry zipEntry = null;
        FileInputStream inStream = null;
        File srcFile = new File(srcPic);
        boolean bRet = false;

        try
        {
            zipEntry = new ZipEntry(dstPicName);
            // The source is opened before putNextEntry, so a missing file fails before any entry
            // is started in the archive.
            inStream = new FileInputStream(srcFile);
            mOutZip.putNextEntry(zipEntry);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) != -1)
            {
                mOutZip.write(buffer, 0, len);
            }
            bRet = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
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

        if (bRet)
        {
            // Only names written without an exception are recorded.
            mFileList.add(dstPicName);
        }
        return bRet;
    }

    private String getDstFileName(String fileName)
    {
        if (mFileList.contains(fileName))
        {
            return rename(fileName);
        }
        return fileName;
    }

    /**
     * Tries suffixes _1 through _4095 before the extension and returns the first unused name. If
     * all are taken it returns null, which makes the ZipEntry constructor throw, and backupPic
     * reports failure.
     */
    private String rename(String fileName)
    {
        int index = fileName.lastIndexOf(".");
        // 没有扩展名时在文件名末尾追加序号
        if (index < 0)
        {
            index = fileName.length();
        }
        String destFileName = null;
        for (int i = 1; i < 4096; i++)
        {
            // Trims the base name so the result stays within 255 characters. For a.jpg and i=1,
            // length is 255-2-4=249, which exceeds index 1, so nothing is trimmed and the name is
            // a_1.jpg.
            int length = 255 - (Integer.toString(i).length() + 1)
                    - (fileName.length() - index);
            int end = index;
            if (index > length)
            {
                end = length;
            }
            destFileName = fileName.subSequence(0, end) + "_" + i
                    + fileName.subSequence(index, fileName.length());
            if (!mFileList.contains(destFileName))
            {
                return destFileName;
            }
        }
        destFileName = null;
        return destFileName;
    }

    @Override
    public String getFolderDir()
    {
        return "Pictures";
    }

}
