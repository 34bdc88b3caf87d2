/*
 * Lets a user pick images, audio or video from the device media store and hands the chosen file
 * paths to either a move screen or a backup screen. A load method fills a per-type list from a
 * MediaStore query, with images grouped into directory buckets. The matching build method then
 * turns each entry into a row map appended to items, so that row i describes folders[i],
 * audioFiles[i] or videoFiles[i]. Selection flags live in those row maps under a key that depends
 * on mediaType, and the toggles, counters and checks all read that same key. confirmSelection
 * walks the flagged rows, sums their sizes into selectedSize and starts the next activity. The
 * cancelled flag, set by cancel or by the progress dialog's CancelListener, stops the load loops
 * early.
 */
package com.talletia.backup.clouddisk.imageloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.clouddisk.entity.MediaAudio;
import com.talletia.backup.clouddisk.entity.CloudDiskBucket;
import com.talletia.backup.clouddisk.entity.MediaImage;
import com.talletia.backup.clouddisk.entity.MediaVideo;
import com.talletia.backup.clouddisk.view.MediaProgressActivity;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.common.view.ButtonWithIcon;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.BackupDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MediaPicker
{
    /**
     * Values of mediaType; startOperation and setupHeader treat any other value (2 in setupHeader)
     * as video.
     */
    public static final int TYPE_IMAGE = 0;

    public static final int TYPE_AUDIO = 1;

    /**
     * Mode under which loadImages skips hidden paths; queryMedia also filters out SD card rows for
     * every mode other than 0.
     */
    private static final int DEFAULT_MODE = 1;

    /**
     * Package-private so CancelListener can finish it; also used for view lookups and as the
     * intent's source.
     */
    Activity activity;

    private Context context;

    private int mediaType = 0;

    /**
     * Read by the load loops before each row; once true they stop and keep whatever was loaded so
     * far. Nothing in this class sets it back to false.
     */
    boolean cancelled = false;

    /**
     * One CloudDiskBucket per image directory, in order of first appearance in the query; index i
     * must match row i of items.
     */
    private List folders = new ArrayList();

    /**
     * Row maps for the list, appended by the build methods; their positions are used as indices
     * into folders, audioFiles or videoFiles.
     */
    private List items = new ArrayList();

    private List<MediaAudio> audioFiles = new ArrayList();

    private List<MediaVideo> videoFiles = new ArrayList();

    /**
     * Sum of the sizes of the selected entries, in bytes as reported by MediaStore; rebuilt by
     * startOperation and compared against free SD space in startBackupProcess.
     */
    private long selectedSize = 0;

    public MediaPicker(Activity activity, Context context, int type)
    {
        this.context = context;
        this.activity = activity;
        this.mediaType = type;
    }

    /**
     * Mode 0 returns every row; any other mode adds a LIKE filter that drops rows whose path
     * contains the external SD path followed by a separator, so for an SD path P the argument is
     * %P/% and only other storage is listed.
     */
    private Cursor queryMedia(Uri uri, String projection[], int mode)
    {
        if (mode == 0)
        {
            return context.getContentResolver().query(uri, projection,
                                                      null, null, null);
        }
        else
        {
            return context.getContentResolver().query(uri, projection,
                                                      MediaStore.MediaColumns.DATA + " not like ?",
                                                      new String[] {"%" + StoragePaths.getExternalSdPath() +
                                                                    File.separator + "%"}, null);
        }
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, then the file is decoded with a
     * sample size and cropped to exactly the requested size.
     */
    private Bitmap decodeImageThumbnail(String picturePath, int imageWidth,
                                        int imageHeight)
    {
        BitmapFactory.Options outputOptions = new BitmapFactory.Options();
        outputOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, outputOptions);

        outputOptions.inJustDecodeBounds = false;

        // Calculate inSampleSize
        int rawHeight = outputOptions.outHeight;
        int rawWidth = outputOptions.outWidth;

        // Calculate ratios of height and width to requested height and
        // width
        final int widthRatio = rawWidth / imageWidth;
        // Example: a 4000x3000 image with a 300x300 request gives widthRatio 13 and heightRatio
        // 10, so inSampleSize becomes 10.
        final int heightRatio = rawHeight / imageHeight;
        // Choose the smallest ratio as inSampleSize value, this will
        // guarantee
        // a final image with both dimensions larger than or equal to the
        // requested height and width.
        int inSampleSize = (widthRatio >= heightRatio) ? heightRatio
                : widthRatio;
        // A ratio of 0 means the image is smaller than the request in that dimension; falling back
        // to 1 decodes it at full size.
        outputOptions.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        Bitmap decodeFileBmp = BitmapFactory.decodeFile(picturePath,
                                                        outputOptions);
        // A failed decode is only logged here; loadFolderThumbnail treats a null result as a cue
        // to try the folder's next image.
        if(decodeFileBmp == null){
            Logger.log("decodeFile fail");
        }

        // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the sampled intermediate bitmap once
        // the cropped copy exists.
        Bitmap bmp = ThumbnailUtils.extractThumbnail(decodeFileBmp, imageWidth,
                                                     imageHeight,
                                                     ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bmp;
    }

    /**
     * Returns null when no frame can be taken from the file, and buildVideoItems drops such
     * videos; otherwise the frame of the given kind is cropped to the requested size.
     */
    private Bitmap createVideoThumbnail(String picturePath, int imageWidth,
                                        int imageHeight, int kind)
    {
        Bitmap tmpBmp = ThumbnailUtils.createVideoThumbnail(picturePath, kind);
        if(tmpBmp != null)
        {
            System.out.println("w" + tmpBmp.getWidth());
            System.out.println("h" + tmpBmp.getHeight());
            return ThumbnailUtils.extractThumbnail(tmpBmp, imageWidth,
                                                   imageHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        else
        {
            return null;
        }
    }

    /**
     * Image mode only: for each flagged folder row, adds the bucket's total size to selectedSize
     * and every image path in it to the list. Relies on items[i] matching folders[i].
     */
    private void collectSelectedPaths(ArrayList picturePathList)
    {
        for(int i = 0; i < items.size(); i++)
        {
            if ((Boolean)(((Map)items.get(i)).get("item_selected")))
            {
                selectedSize += ((CloudDiskBucket)folders.get(i)).computeTotalSize();
                for (MediaImage imageFiles : (List<MediaImage>)((CloudDiskBucket)folders.get(i)).getItems())
                {
                    picturePathList.add(imageFiles.getMediaPath());
                }
            }
        }
    }

    /**
     * Starts MediaProgressActivity with the collected paths; OPERATE_TYPE is fixed at 0 and
     * MEDIA_TYPE passes the current mediaType along.
     */
    private void startMediaProgress(ArrayList picturePathList)
    {
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("MEDIA_PATH_LIST",
                                  picturePathList);
        bundle.putInt("MEDIA_TYPE", mediaType);
        bundle.putInt("OPERATE_TYPE", 0);
        mIntent.putExtras(bundle);
        mIntent.setClass(activity, MediaProgressActivity.class);
        context.startActivity(mIntent);
    }

    /**
     * Tries the folder's images in order and returns the first that decodes, or null if none does;
     * buildFolderItems drops folders that get null. The thumbnail size is computed once per call
     * from the current layout.
     */
    private Bitmap loadFolderThumbnail(int i)
    {
        Bitmap bmp = null;
        int thumbnail = computeThumbnailSize();
        for (int j = 0; j < ((CloudDiskBucket)folders.get(i)).getItemCount(); j++)
        {
            bmp = decodeImageThumbnail(((MediaImage)((CloudDiskBucket)folders.get(i)).getItems().get(j)).getMediaPath(),
                                       thumbnail,
                                       thumbnail);
            if (bmp != null) { break;}
        }
        return bmp;
    }

    private void startOperation(int operationType)
    {
        ArrayList picturePathList = new ArrayList();
        // Reset before summing so that repeated confirmations do not add onto the previous total.
        selectedSize = 0;
        if (mediaType == 0)
        {
            collectSelectedPaths(picturePathList);
        }
        else if (mediaType == 1)
        {
            for (int i = 0; i < items.size(); i++)
            {
                // Audio rows carry their flag under itemCheck, and items[i] corresponds to
                // audioFiles[i].
                if ((Boolean)(((Map)items.get(i)).get("itemCheck")))
                {
                    picturePathList.add(audioFiles.get(i).getPath());
                    selectedSize += audioFiles.get(i).getSize();
                }
            }
        }
        else
        {
            for (int i = 0; i < items.size(); i++)
            {
                // Any mediaType other than 0 or 1 is handled as video, with items[i] corresponding
                // to videoFiles[i] after buildVideoItems removed videos without thumbnails.
                if ((Boolean)(((Map)items.get(i)).get("item_selected")))
                {
                    picturePathList.add(videoFiles.get(i).getPath());
                    selectedSize += videoFiles.get(i).getSize();
                }
            }
        }
        // 0 moves the files, anything else starts a backup
        if (operationType == 0)
        {
            startMediaProgress(picturePathList);
        }
        else
        {
            // startBackupProcess uses the selectedSize summed above for its free space check.
            startBackupProcess(picturePathList);
        }
    }

    /**
     * Returns the map key that holds a row's selection flag: audio rows use itemCheck, while
     * image, video and any other type use item_selected, matching the keys the build methods set.
     */
    private String getSelectedKey()
    {
        String key = "item_selected";
        switch (mediaType)
        {
            default:
                break;
            case MediaPicker.TYPE_IMAGE:
                key = "item_selected";
                break;
            case MediaPicker.TYPE_AUDIO:
                key = "itemCheck";
                break;
        }
        return key;
    }

    /**
     * True as soon as one row is flagged; false for an empty item list.
     */
    private boolean hasSelection()
    {
        String selectedKey = null;
        boolean hasSelection = false;

        selectedKey=getSelectedKey();
        for(int i=0;i<items.size();i++){
            if((Boolean)((Map)items.get(i)).get(selectedKey)){
                hasSelection = true;
                break;
            }
        }
        return hasSelection;
    }

    /**
     * Image mode counts the images inside selected folders rather than folder rows; other modes
     * count flagged rows. Example: two selected folders holding 5 and 3 images give 8.
     */
    private int countSelected()
    {
        int selection = 0;
        if (mediaType == TYPE_IMAGE) {
            selection = countSelectedFolderItems();
        }
        else {
            String key = getSelectedKey();
            for(int i=0;i<items.size();i++){
                if((Boolean)((Map)items.get(i)).get(key)){
                    selection++;
                }
            }
        }
        return selection;
    }

    /**
     * Sums the item counts of the buckets whose rows are flagged.
     */
    private int countSelectedFolderItems()
    {
        int selection = 0;
        for(int i = 0; i < items.size(); i++)
        {
            if ((Boolean)(((Map)items.get(i)).get("item_selected")))
            {
                selection += ((CloudDiskBucket)folders.get(i)).getItemCount();
            }
        }
        return selection;
    }

    /**
     * Returns true for an empty list, since no row is unflagged; refreshSelectAllIcon returns
     * before calling this when items is empty.
     */
    private boolean allSelected()
    {
        String selectedKey = getSelectedKey();
        for(int i = 0; i < items.size(); i++)
        {
            if (!(Boolean)((Map)(items.get(i))).get(selectedKey))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Only sets the flag; a load loop that is already running stops before its next row.
     */
    public void cancel()
    {
        cancelled = true;
    }

    // Load image folder data into folder list
    public void loadImages(int mode)
    {
        // Mode is passed to queryMedia (0 lists all storage, other values exclude the external SD
        // card) and also decides whether hidden paths are skipped.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA,
                               MediaStore.Images.Media.SIZE,
                               MediaStore.Images.Media.DISPLAY_NAME,
                               MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        Cursor imageCursor = null;
        try{
            imageCursor = queryMedia(uri, projection, mode);
            if (imageCursor != null) {
                imageCursor.moveToFirst();
                Logger.log("----number:"+imageCursor.getCount());

                // Cancelling between rows ends the loop early; folders keeps the buckets built so
                // far.
                while (!imageCursor.isAfterLast() && !cancelled) {
                    String picPath = imageCursor.getString(imageCursor.getColumnIndexOrThrow
                                                           (MediaStore.Images.Media.DATA));
                    Logger.log("picPath "+picPath);
                    // With DEFAULT_MODE, any path with a segment starting with a dot, such as
                    // /a/.thumbs/b.jpg, is skipped; mode 0 keeps such paths.
                    boolean  isHidden = (picPath != null && picPath.contains("/.") && mode==DEFAULT_MODE);
                    if (picPath != null && picPath.length() >= 1 && isHidden==false) {
                        // The bucket key is the path up to the last slash, so /a/b/c.jpg goes into
                        // bucket /a/b.
                        int end = picPath.lastIndexOf("/");
                        Logger.log("picPath "+picPath+", end:"+end);
                        String dir = picPath.substring(0, end);
                        int size = imageCursor.getInt(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                        String name = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        String bucketDisplayName = imageCursor.getString(imageCursor.getColumnIndexOrThrow
                                                                         (MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        MediaImage imageFile = new MediaImage(picPath, bucketDisplayName, name, size);
                        boolean folderExists = false;
                        // Linear search over the existing buckets for every row, so the cost grows
                        // with images times directories.
                        Iterator<CloudDiskBucket> iterator2 = folders.iterator();
                        while (iterator2.hasNext()) {
                            CloudDiskBucket folder = iterator2.next();
                            if (dir.equals(folder.getKey())) {
                                folder.addItem(imageFile);
                                folderExists = true;
                                break;
                            }
                        }
                        // A new bucket's label is the path of its first image, which
                        // buildFolderItems stores as item_image_path.
                        if (!folderExists) {
                            CloudDiskBucket folder = new CloudDiskBucket(dir, bucketDisplayName);
                            folder.setLabel(picPath);
                            folder.addItem(imageFile);
                            folders.add(folder);
                        }
                    }
                    imageCursor.moveToNext();
                }
            }
        } catch (IllegalArgumentException e) {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column; it is
            // only printed, and any buckets filled before it stay in folders.
            e.printStackTrace();
        } finally {
            // Runs on every path, so the cursor is closed even after a failure.
            if (imageCursor != null) {
                imageCursor.close();
            }
        }
    }

    public void setupHeader(View.OnClickListener picListener)
    {
        // The title follows mediaType: audio, video for 2, and image for 0 or any other value.
        TextView title = (TextView)activity.findViewById(R.id.titleText);
        int stringResource = R.string.media_image;
        switch (mediaType) {
        case TYPE_AUDIO:
            stringResource = R.string.media_audio;
            break;
        case 2:
            stringResource = R.string.media_video;
            break;
        }
        title.setText(stringResource);

        ImageView selectAll = (ImageView)activity.findViewById(R.id.selectAll);
        selectAll.setOnClickListener(picListener);
    }

    public void setupBottomBar(View.OnClickListener listener, int browserMode)
    {
        LinearLayout bottomLayout = (LinearLayout)activity.findViewById(R.id.bottomView);
        bottomLayout.setVisibility(View.VISIBLE);

        ButtonWithIcon button = (ButtonWithIcon)activity.findViewById(R.id.BackupButton);
        button.setImage(R.drawable.ic_menu_next);
        button.setOnClickListener(listener);
        // browserMode 1 labels the button as a move to the SD card; any other value shows Next.
        // Both cases share the given listener.
        if (browserMode == 1) {
            button.setText(R.string.gallery_move_to_sdcard);
        } else {
            button.setText(R.string.Next);
        }
    }

    /**
     * Precondition: selectedSize holds the total of the current selection, which startOperation
     * computes just before calling this. The selection is checked again here because the method is
     * public.
     */
    public void startBackupProcess(ArrayList picturePathList)
    {
        boolean hasSelection = hasSelection();
        if (!hasSelection)
        {
            Toast.makeText(context, R.string.Restore_NoSelected_Title, Toast.LENGTH_SHORT).show();
            return;
        }

        long sdAvailSize = FileUtils.getSdAvailableSize();
        Logger.log("imageSelectedSize = " + selectedSize + "sdAvailSize=" + sdAvailSize);
        // If free space is too small, the no-space dialog is shown and nothing is started.
        if (selectedSize > sdAvailSize)
        {
            BackupDialog.showNoSpaceSelection(context, false);
        }
        else
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            ArrayList appList = new ArrayList();
            // The backup is requested as a single GALLERY data type carrying the collected paths,
            // with the current timestamp as its name.
            appList.add(DataType.GALLERY.ordinal());
            bundle.putIntegerArrayList("AppList", appList);
            bundle.putStringArrayList("PicturePath", picturePathList);
            bundle.putInt("ProcessType", 1);
            bundle.putString("NAME", com.talletia.backup.common.BackupCommonUtils.getCurrentTimeStamp());
            bundle.putString("NOTE", "Gallery");
            bundle.putInt("OptType", 1);
            bundle.putBoolean("SETPASS", false);
            intent.putExtras(bundle);
            intent.setClass(context, com.talletia.backup.view_blueBG.Process.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing Process activity to the top and finishes
            // the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // If the SD card is not ready, the method returns without starting the backup here.
            if (BackupCommonUtils.isSdcardReady(context))
            {
                context.startActivity(intent);
            }

        }
    }

    public ProgressDialog createProgressDialog()
    {
        ProgressDialog progress = new ProgressDialog(this.context);
        progress.setMessage(this.context.getString(R.string.Waiting_Message));
        // Style 0 is the spinner style.
        progress.setProgressStyle(0);
        progress.setCanceledOnTouchOutside(false);
        // Backing out of the dialog triggers CancelListener, which stops loading and finishes the
        // activity; touches outside the dialog are ignored.
        progress.setOnCancelListener(new CancelListener(this));
        // Showing is skipped while the activity is finishing, but the dialog is returned either
        // way.
        if(!this.activity.isFinishing())
        {
            progress.show();
        }
        return progress;
    }

    public String selectionText(int count)
    {
        String prompt;
        if (count > 0)
        {
            prompt = String.format(context.getString(R.string.SelectedNumber), count);
        }
        else
        {
            prompt = context.getString(R.string.TapToSelect);
        }
        return prompt;
    }

    // Load audio data into audio file list
    public void loadAudio()
    {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.DATA,
                               MediaStore.Audio.Media.DISPLAY_NAME,
                               MediaStore.Audio.Media.SIZE,
                               MediaStore.Audio.Media.ARTIST};
        // Reads every audio row, with no storage filter and no hidden-path filter, unlike
        // loadImages.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            // Cancelling stops the loop before the next row; audioFiles keeps what was already
            // read.
            while (!cursor.isAfterLast() && !cancelled)
            {
                String audioAbsolutePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // Size is read as a long here, while loadImages reads it as an int.
                long audioSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                String audioName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String audioArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                MediaAudio audioFile = new MediaAudio(audioAbsolutePath, audioName, audioArtist, audioSize);
                audioFiles.add(audioFile);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * Entry point for the bottom button: with nothing flagged it only shows a toast; otherwise
     * operationType is passed on to startOperation.
     */
    public void confirmSelection(int operationType)
    {
        boolean hasSelection = hasSelection();
        if (!hasSelection)
        {
            Toast.makeText(context, R.string.Restore_NoSelected_Title, Toast.LENGTH_SHORT).show();
        }
        else
        {
            startOperation(operationType);
        }
    }

    // Load video data into video file list
    public void loadVideos()
    {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.DATA,
                               MediaStore.Video.Media.DISPLAY_NAME,
                               MediaStore.Video.Media.SIZE};
        // No filter is applied, so every video row is read, whatever storage it is on.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast() && !cancelled)
            {
                String videoAbsolutePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                long videoSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                MediaVideo videoFile = new MediaVideo(videoAbsolutePath, videoName, videoSize);
                videoFiles.add(videoFile);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * Flips the flag of row i under the current type's key and updates the select-all icon; i must
     * be a valid row index, and the row must already hold that key.
     */
    public void toggleItem(int i) {

        String selectedKey = getSelectedKey();
        boolean oldValue = (Boolean)((Map)items.get(i)).get(selectedKey);
        ((Map)items.get(i)).put(selectedKey, !oldValue);

        refreshSelectAllIcon();
    }

    /**
     * Call after loadImages. Builds one row per bucket, dropping buckets whose images all fail to
     * decode, and returns the shared items list rather than a copy.
     */
    public List buildFolderItems() {
        for(int i=0;i<folders.size();i++){
            HashMap itemMap = new HashMap();
            itemMap.put("item_image_path", ((CloudDiskBucket)folders.get(i)).getLabel());
            Bitmap b = loadFolderThumbnail(i);

            if(b!=null){
                itemMap.put("item_image_bitmap", b);
                itemMap.put("item_text", ((CloudDiskBucket)folders.get(i)).getPath());
                itemMap.put("item_info", String.valueOf(((CloudDiskBucket)folders.get(i)).getItemCount()));
                itemMap.put("item_image_bitmap_type", R.drawable.ic_gallery_folder);
                itemMap.put("item_selected", false);
                items.add(itemMap);
            } else {
                // Removing the bucket and stepping i back revisits the same index, which now holds
                // the next bucket, so folders and items stay aligned.
                folders.remove(i);
                i--;
            }
        }

        return items;
    }

    /**
     * Call after loadAudio. Every audio file becomes a row and no thumbnail is decoded, so
     * audioFiles and items stay index-aligned.
     */
    public List buildAudioItems() {
        for(MediaAudio audioFile : audioFiles)
        {
            HashMap<String, Object> mapObj = new HashMap<String, Object>();
            mapObj.put("appName", audioFile.getName());
            // The secondary line is the formatted size, two spaces, then the artist.
            mapObj.put("size", BackupCommonUtils.formatSizeWithUnit(audioFile.getSize()) + "  " + audioFile.getArtist());
            mapObj.put("itemCheck", false);
            items.add(mapObj);
        }

        return items;
    }

    /**
     * Call after loadVideos; the thumbnail size is computed once for all videos.
     */
    public List buildVideoItems() {
        int imageSize = computeThumbnailSize();
        for(Iterator<MediaVideo> videoIterator = videoFiles.iterator(); videoIterator.hasNext();)
        {
            MediaVideo videoFile = videoIterator.next();
            Bitmap bmp = createVideoThumbnail(videoFile.getPath(), imageSize, imageSize,
                                              MediaStore.Images.Thumbnails.MICRO_KIND);
            if(bmp == null)
            {
                // Removing through the iterator drops the video from videoFiles itself, so
                // videoFiles[i] still matches items[i].
                videoIterator.remove();
                continue;
            }
            Map<String, Object> itemMap = new HashMap<String, Object>();
            itemMap.put("item_image_path", videoFile.getPath());
            itemMap.put("item_image_bitmap", bmp);
            itemMap.put("item_text", videoFile.getName());
            itemMap.put("item_info", BackupCommonUtils.formatSizeWithUnit(videoFile.getSize()));
            itemMap.put("item_image_bitmap_type", R.drawable.ic_gallery_record);
            itemMap.put("item_selected", false);
            items.add(itemMap);
        }

        return items;
    }

    /**
     * With no rows the icon is left untouched; otherwise it is made visible and shows the
     * all-selected image only when every row is flagged.
     */
    public void refreshSelectAllIcon(){
        if(items==null || items.size()<1){
            return;
        }
        ImageView selectAll = (ImageView)activity.findViewById(R.id.selectAll);
        selectAll.setVisibility(View.VISIBLE);

        boolean all = allSelected();
        if(all){
            selectAll.setImageResource(R.drawable.z_selected_all);
        }
        else{
            selectAll.setImageResource(R.drawable.z_select_all);
        }
    }

    /**
     * Needs the layout to be measured, because getHeight returns 0 for views not yet laid out,
     * which would make the result larger.
     */
    public int computeThumbnailSize(){
        int imageSize = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        View content  = activity.getWindow().getDecorView();
        Rect rectangle= new Rect();
        content.getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight= rectangle.top;
        LinearLayout bottomLayout=(LinearLayout)activity.findViewById(R.id.bottomView);
        int bottomHeight=bottomLayout.getHeight();
        // Height left for the grid after status bar, title and bottom bar, split into three rows
        int topLayoutHeight=((LinearLayout)activity.findViewById(R.id.title)).getHeight();
        // Example: a height of 1920, a status bar of 72, a title of 150 and a bottom bar of 160
        // give 1920-72-150-160-10 = 1528, so each square thumbnail is 509 pixels.
        int remaining = screenHeight - statusBarHeight -
                        topLayoutHeight - bottomHeight - 10;

        Logger.log("gridview available height: "+remaining);
        imageSize = remaining / 3;
        Logger.log("gridview item height: "+imageSize);

        return imageSize;
    }

    /**
     * If every row is flagged, all are cleared; otherwise all are flagged, so 2 of 5 selected
     * becomes all 5 selected. With no rows nothing changes.
     */
    public void toggleSelectAll(){
        String key = getSelectedKey();
        boolean all=allSelected();
        for (int i = 0; i < items.size(); i++){
            ((Map)items.get(i)).put(key, !all);
        }

        refreshSelectAllIcon();
    }
}
