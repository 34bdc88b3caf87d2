/*
 * Backs up pictures listed in the device's external image media store, in one of two modes. When
 * the BackupItem carries a list of paths, each file is copied into the folder at path, scanned,
 * and after a full success the media store rows for those paths are deleted. Otherwise the store
 * is queried, leaving out the backup root, and every file outside hidden folders is written into
 * path/picture.zip, with clashing names renamed. queryPictures fills totalNum and size and opens
 * the cursors that copyFromCursors reads, and closeCursors must follow every query.
 */
package com.talletia.backup.composer.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.service.MediaScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GalleryComposer extends Composer {
    /**
     * cursors has one slot per URI, and index i in queryPictures and copyFromCursors pairs
     * IMAGE_URIS[i] with cursors[i].
     */
    private static final Uri[] IMAGE_URIS = new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
    private static final String[] PROJECTION = new String[]{"_id", "_data", "_size"};
    private Cursor[] cursors = new Cursor[]{null};
    private ZipOutputStream zipStream = null;
    /**
     * Names already written to the open archive; resolveEntryName checks them to avoid duplicate
     * entries, and finishZip clears them so the next archive starts empty.
     */
    private List<String> zipEntryNames = new LinkedList();
    /**
     * Non-null switches compose to copying these paths instead of zipping the whole store.
     */
    protected ArrayList<String> selectedPaths = null;

    public GalleryComposer(Context context, BackupItem item) {
        super(context);
        this.type = DataType.GALLERY;
        // getContent must return an ArrayList or null, or the cast throws. The query here is
        // closed at once and serves only to report totalNum and size before compose, which queries
        // again.
        this.selectedPaths = (ArrayList) item.getContent();
        queryPictures();
        closeCursors();
    }

    /**
     * Adds every row to totalNum first, then subtracts one per row whose _data is null, empty or
     * contains "/." (inside a hidden folder); only counted rows add to size. For example, 10 rows
     * with 2 under "/.thumbnails/" give totalNum 8. An empty cursor skips the loop.
     */
    private void countPictures(Cursor cursor) {
        if (cursor != null) {
            cursor.moveToFirst();
            this.totalNum += cursor.getCount();
            int sizeIndex = cursor.getColumnIndexOrThrow("_size");
            while (!cursor.isAfterLast()) {
                String picPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                Logger.debug("picPath " + picPath);
                boolean isDotFile = picPath != null && picPath.contains("/.");
                if (picPath == null || picPath.length() < 1 || isDotFile) {
                    this.totalNum--;
                    cursor.moveToNext();
                } else {
                    this.size += (long) cursor.getInt(sizeIndex);
                    cursor.moveToNext();
                }
            }
            // Rewinds so copyFromCursors starts from the first row.
            cursor.moveToFirst();
        }
    }

    /**
     * The entry name is only the part after the last separator, so folders are flattened and two
     * "a.jpg" files need renaming. A null name from makeUniqueName makes the ZipEntry constructor
     * throw, which is caught as failure. The name is recorded only after the data is fully
     * written.
     */
    private boolean addToZip(String pFullName) {
        int length = pFullName.length();
        int filePos = pFullName.lastIndexOf(File.separator) + 1;
        String fileName = resolveEntryName(pFullName.substring(filePos, length));
        File pFile = new File(pFullName);
        FileInputStream fileInputStream = null;
        try {
            ZipEntry zipentry = new ZipEntry(fileName);
            fileInputStream = new FileInputStream(pFile);
            this.zipStream.putNextEntry(zipentry);
            byte[] data = new byte[1024];
            while (true) {
                int count = fileInputStream.read(data);
                if (count == -1) {
                    break;
                }
                this.zipStream.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.zipEntryNames.add(fileName);
        return true;
    }

    /**
     * Returns true only when the whole source was copied without cancellation and both streams
     * closed; a missing source, an uncreatable folder or an uncreatable file give false. A cancel
     * mid-copy leaves a partial file behind.
     */
    private boolean copyPicture(String source, String relateivePath) {
        File sourceFile = new File(source);
        if (sourceFile.exists()) {
            String strDestFileName = this.path + relateivePath;
            // Everything up to and including the last separator, e.g. ".../DCIM/a.jpg" gives
            // ".../DCIM/".
            String strPath = strDestFileName.substring(0, strDestFileName.lastIndexOf(File.separator) + 1);
            File filePath = new File(strPath);
            File destFile = new File(strDestFileName);
            if (!filePath.exists()) {
                boolean dirCreated = FileUtils.makeDirs(strPath);
                Logger.debug("Create the path:" + strPath + " result is " + dirCreated);
                if (!dirCreated) {
                    return false;
                }
            }
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            boolean copied = false;
            try {
                if (!destFile.exists()) {
                    boolean createNewFile = destFile.createNewFile();
                    Logger.debug("Create the file path:" + this.path + relateivePath + " result is " + createNewFile);
                    if (!createNewFile) {
                        return false;
                    }
                }
                fileInputStream = new FileInputStream(sourceFile);
                fileOutputStream = new FileOutputStream(destFile);
                byte[] b = new byte[5120];
                while (true) {
                    int readSize = fileInputStream.read(b);
                    if (readSize <= -1 || isCancel()) {
                        break;
                    }
                    fileOutputStream.write(b, 0, readSize);
                }
                fileOutputStream.flush();
                copied = !isCancel();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    copied = false;
                }
            }
            return copied;
        }
        return false;
    }

    /**
     * Returns the name unchanged unless the open archive already has an entry of that name.
     */
    private String resolveEntryName(String name) {
        for (String fileName : this.zipEntryNames) {
            if (name.equals(fileName)) {
                return makeUniqueName(name);
            }
        }
        return name;
    }

    /**
     * Stops at the first cancel or failed copy. A failure is re-checked against isCancel so a
     * cancel during copying is reported as cancel, not fail.
     */
    private int copySelected() {
        int result = CommDefine.OKB_TASK_SUCCESS;
        for (int i = 0; i < this.selectedPaths.size(); i++) {
            String source = this.selectedPaths.get(i);
            if (isCancel()) {
                result = CommDefine.OKB_TASK_CANCEL;
                break;
            }
            // Drops the first five characters and then the next path segment. For example,
            // "/mnt/sdcard/DCIM/a.jpg" becomes "sdcard/DCIM/a.jpg" and then "DCIM/a.jpg" below
            // path.
            String relateivePath = source.substring(5);
            String fileName = relateivePath.substring(relateivePath.indexOf(File.separator) + 1);
            if (!copyPicture(source, fileName)) {
                result = isCancel() ? CommDefine.OKB_TASK_CANCEL : CommDefine.OKB_TASK_FAIL;
                break;
            }
            // Each copy is scanned so the new file shows up in the media store.
            new MediaScanner(this.context).scanFile(this.path + fileName, null);
            increaseComposed();
        }
        // The source rows are removed only when every file was copied and nothing was cancelled.
        if (result == CommDefine.OKB_TASK_SUCCESS && !isCancel()) {
            deletePictures();
        }
        return result;
    }

    /**
     * Tries "_1" up to "_4095" before the extension and returns the first name not yet used, or
     * null if all are taken. For example, "a.jpg" becomes "a_1.jpg"; a name without a dot gets the
     * suffix at its end.
     */
    private String makeUniqueName(String name) {
        int nExtensionStart = name.lastIndexOf(".");
        if (nExtensionStart < 0) {
            nExtensionStart = name.length();
        }
        String strFileName;
        int i = 1;
        while (i < 4096) {
            // The base is cut so that base, "_", the digits and the extension fit in 255
            // characters. For "a.jpg" with i=1 this gives 255-(5+2-1)=249, so the one-character
            // base is kept whole.
            int nMaxNameSize = 255 - (((name.length() + (Integer.toString(i).length() + 1)) - nExtensionStart) + 0);
            if (nExtensionStart <= nMaxNameSize) {
                nMaxNameSize = nExtensionStart;
            }
            strFileName = ((name.subSequence(0, nMaxNameSize) + "_") + String.valueOf(i)) + name.subSequence(nExtensionStart, name.length());
            if (!this.zipEntryNames.contains(strFileName)) {
                return strFileName;
            }
            i++;
        }
        strFileName = null;
        return strFileName;
    }

    /**
     * Builds a selection of the form _data IN ('p1', 'p2') and deletes the matching rows from each
     * URI, logging the row count. compose returns no data for an empty list, so an empty IN () is
     * never sent.
     */
    private void deletePictures() {
        String[] deleteList = this.selectedPaths.toArray(new String[this.selectedPaths.size()]);
        StringBuffer Wherebuffer = new StringBuffer("_data").append(" IN (");
        for (int i = 0; i < deleteList.length; i++) {
            // quotes inside a path are doubled so they stay part of the SQL literal
            Wherebuffer.append("'").append(deleteList[i].replace("'", "''")).append("'");
            if (i != deleteList.length - 1) {
                Wherebuffer.append(", ");
            }
        }
        Wherebuffer.append(")");
        for (int j = 0; j < IMAGE_URIS.length; j++) {
            Logger.debug("delete pictures number:" + this.context.getContentResolver().delete(IMAGE_URIS[j], Wherebuffer.toString(), null));
        }
    }

    /**
     * Walks each cursor from the row countPictures left it on and skips the same rows it did not
     * count, so the composed count matches totalNum. A null cursor is skipped. Cancel or a failed
     * entry ends both loops.
     */
    private int copyFromCursors() {
        int result = CommDefine.OKB_TASK_SUCCESS;
        for (Cursor cursor : this.cursors) {
            Cursor cursor2 = cursor;
            while (cursor2 != null && !cursor2.isAfterLast()) {
                String fileName = cursor2.getString(cursor2.getColumnIndexOrThrow("_data"));
                boolean isDotFile = fileName != null && fileName.contains("/.");
                if (fileName == null || fileName.length() < 1 || isDotFile) {
                    cursor2.moveToNext();
                    continue;
                }
                if (isCancel()) {
                    result = CommDefine.OKB_TASK_CANCEL;
                    break;
                } else if (addToZip(fileName)) {
                    increaseComposed();
                    cursor2.moveToNext();
                } else {
                    result = CommDefine.OKB_TASK_FAIL;
                    break;
                }
            }
            if (result != CommDefine.OKB_TASK_SUCCESS) {
                break;
            }
        }
        return result;
    }

    /**
     * close is attempted even when finish fails, and either failure makes the result false, which
     * compose turns into a fail whatever the copy returned.
     */
    private boolean finishZip() {
        boolean successed = true;
        try {
            this.zipStream.finish();
        } catch (IOException e) {
            e.printStackTrace();
            successed = false;
        }
        try {
            this.zipStream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
            successed = false;
        }
        this.zipEntryNames.clear();
        return successed;
    }

    /**
     * FileOutputStream truncates an existing picture.zip, so each run writes a fresh archive.
     */
    private boolean createZipFile() {
        boolean success = true;
        try {
            this.zipStream = new ZipOutputStream(new FileOutputStream(getPath() + "picture.zip"));
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * In selected mode no cursor is opened; totalNum is the list length and size stays 0.
     * Otherwise the counters are reset before each query, so repeated calls do not add up.
     */
    public void queryPictures() {
        if (this.selectedPaths != null) {
            this.totalNum = this.selectedPaths.size();
            this.size = 0;
            this.curNum = 0;
            return;
        }
        this.totalNum = 0;
        this.size = 0;
        this.curNum = 0;
        for (int i = 0; i < this.cursors.length; i++) {
            // With root "/sdcard/Backup" the pattern is "%/sdcard/Backup/%", matching that folder
            // at any depth.
            if (IMAGE_URIS[i] == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                // pictures stored under the backup root itself are left out
                this.cursors[i] = this.context.getContentResolver().query(IMAGE_URIS[i], PROJECTION, "_data not like ?", new String[]{"%" + StoragePaths.getRootPath() + File.separator + "%"}, null);
            } else {
                this.cursors[i] = this.context.getContentResolver().query(IMAGE_URIS[i], PROJECTION, null, null, null);
            }
            countPictures(this.cursors[i]);
        }
    }

    /**
     * Nulling each slot makes repeated calls harmless and lets copyFromCursors skip closed
     * cursors.
     */
    public void closeCursors() {
        for (int i = 0; i < this.cursors.length; i++) {
            if (this.cursors[i] != null) {
                this.cursors[i].close();
                this.cursors[i] = null;
            }
        }
    }

    public boolean init() {
        return true;
    }

    /**
     * Queries afresh on every call and closes the cursors on every path out. In zip mode the copy
     * result is returned only when the archive was finished and closed, so a cancel still yields
     * cancel; otherwise the result is fail.
     */
    public int compose() {
        int result = CommDefine.OKB_TASK_FAIL;
        queryPictures();
        if (this.totalNum < 1) {
            closeCursors();
            return CommDefine.OKB_TASK_NODATA;
        }
        if (this.selectedPaths != null) {
            result = copySelected();
        } else if (!createZipFile()) {
            closeCursors();
            return result;
        } else {
            int copyResult = copyFromCursors();
            boolean finishStatus = finishZip();
            if (finishStatus) {
                result = copyResult;
            }
        }
        closeCursors();
        return result;
    }

    public String getFolderDir() {
        return "";
    }
}
