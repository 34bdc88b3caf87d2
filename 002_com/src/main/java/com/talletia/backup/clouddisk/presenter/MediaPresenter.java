/*
 * Lists the device's images, audio or videos from MediaStore, turns them into row maps for a
 * selectable grid or list, and passes the chosen file paths to the next screen. A load method
 * fills bucketList, audioList or videoList. The matching get...MapList then appends rows to the
 * shared list, and the click handlers flip each row's selection flag in place. Images are grouped
 * into buckets by parent directory, and a selected image row stands for every picture in its
 * bucket. On confirm, startBackup either opens MediaProgressActivity with the paths or, for moving
 * images to the SD card, checks free space first and opens the Process screen.
 */
package com.talletia.backup.clouddisk.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.talletia.backup.clouddisk.entity.MediaBucketImage;
import com.talletia.backup.clouddisk.entity.MediaImage;
import com.talletia.backup.clouddisk.entity.MediaVideo;
import com.talletia.backup.clouddisk.view.MediaProgressActivity;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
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

public class MediaPresenter
{

	/**
	 * Values for optType: back up the selection, or move images that are not yet on the SD card;
	 * they are separate from mediaType even though both use 0.
	 */
	public static final int IMAGE_BACKUP = 0;

	public static final int IMAGE_MOVE_TO_SD = 1;

	/**
	 * Sent as ProcessType to the Process screen when moving images.
	 */
	private static final int PROCESSBACKUP = 1;

	private Context context;

	private Activity activity;

	/**
	 * 0 means images, 1 audio and 2 video; getMapSelectedKey, getSelectCount, startBackup and
	 * iniCustomTitle branch on these values.
	 */
	private int mediaType = IMAGE_BACKUP;

	/**
	 * Set by stopLoad or by cancelling the loading dialog; each load loop checks it before every
	 * row and stops, keeping what it already read. Nothing resets it, so later loads on the same
	 * presenter read no rows.
	 */
	private boolean bStopLoadThread = false;

	/**
	 * Filled by loadImage; rows point into it by position through item_bucket_index, so its order
	 * must not change once rows are built.
	 */
	private List<MediaBucketImage> bucketList = new ArrayList<MediaBucketImage>();

	/**
	 * Rows for the adapter, shared by all media types; each get...MapList appends to it and
	 * returns this same object, so the caller and the selection handlers work on one list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private List<MediaAudio> audioList = new ArrayList<MediaAudio>();

	private List<MediaVideo> videoList = new ArrayList<MediaVideo>();

	/**
	 * Sum of getBucketSize over the selected buckets, set by getImageSelectedList and compared
	 * with SD free space in handlerGalleryMoveToSdcard.
	 */
	private long imageSelectedSize = 0;
	
	public MediaPresenter(Activity activity, Context context, int mediaType)
	{
		this.context = context;
		this.activity = activity;
		this.mediaType = mediaType;
	}

	public void stopLoad()
	{
		bStopLoadThread = true;
	}

	// Audio lists use a checkbox key, image and video grids use the selection key
	private String getMapSelectedKey()
	{
		// Any mediaType outside 0 to 2 falls back to item_selected.
		String key = "item_selected";
		switch (mediaType)
		{
			case 0:
				key = "item_selected";
				break;
			case 1:
				key = "itemCheck";
				break;
			case 2:
				key = "item_selected";
				break;
		}
		return key;
	}

	/**
	 * Touching outside cannot dismiss the dialog; backing out of it stops the load loops and
	 * finishes the activity. If the activity is already finishing, the dialog is returned without
	 * being shown, so the caller can still dismiss it.
	 */
	public ProgressDialog showLoadingDialog()
	{
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.Waiting_Message));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				bStopLoadThread = true;
				activity.finish();
			}
		});

		if (!activity.isFinishing())
		{
			dialog.show();
		}

		return dialog;
	}

	/**
	 * Move-to-SD mode adds a LIKE filter on the file path: the SD root plus a separator is wrapped
	 * in % wildcards, so any path containing it is left out.
	 */
	private Cursor getPictureCur(Uri uri, String[] projection, int optType)
	{
		Cursor cur;

		if (optType == MediaPresenter.IMAGE_BACKUP)
		{
			cur = context.getContentResolver().query(uri, projection, null, null, null);
		}
		else
		{
			// Exclude pictures that are already on the SD card
			String dir = "%" + PathInfo.getRootSDPath() + File.separator + "%";
			cur = context.getContentResolver().query(uri, projection,
					MediaStore.Images.Media.DATA + " not like ?", new String[] { dir }, null);
		}

		return cur;
	}

	/**
	 * Groups images into buckets keyed by parent directory, so /x/y/a.jpg and /x/y/b.jpg both land
	 * in bucket /x/y; the first image seen in a new bucket becomes its cover path. bucketList is
	 * not cleared, so a second call appends the same images again.
	 */
	public void loadImage(int optType)
	{
		Uri mPictureUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		Cursor mPictureCur = null;
		try
		{
			mPictureCur = getPictureCur(mPictureUri, projection, optType);
			if (mPictureCur != null)
			{
				mPictureCur.moveToFirst();
				Logging.d("----number:" + mPictureCur.getCount());
				// Stops early when loading is cancelled; buckets found so far are kept.
				while (!mPictureCur.isAfterLast() && !bStopLoadThread)
				{
					int column_index = mPictureCur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String picPath = mPictureCur.getString(column_index);
					Logging.d("picPath " + picPath);
					boolean bHiddenFile = false;
					// A path with a dot-prefixed component, such as /x/.cache/a.jpg, is skipped
					// only when moving to SD; backup keeps it.
					if (picPath != null && picPath.contains("/.") && (optType == IMAGE_MOVE_TO_SD))
					{
						bHiddenFile = true;
					}
					
					if (picPath != null && picPath.length() >= 1 && !bHiddenFile)
					{
						// The bucket key is everything before the last slash, so /x/y/a.jpg gives
						// /x/y.
						int end = picPath.lastIndexOf("/");
						Logging.d("picPath " + picPath + ", end:" + end);
						String imageBucketPath = picPath.substring(0, end);

						column_index = mPictureCur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
						int _size = mPictureCur.getInt(column_index);

						int column_name = mPictureCur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
						String name = mPictureCur.getString(column_name);

						column_index = mPictureCur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
						String bucketName = mPictureCur.getString(column_index);

						MediaImage image = new MediaImage(picPath, bucketName, name, _size);

						boolean bFindSameBucket = false;

						// Linear search over the known buckets; the first one whose path matches
						// takes the image.
						Iterator<MediaBucketImage> it = bucketList.iterator();
						while (it.hasNext())
						{
							MediaBucketImage bucketTemp = it.next();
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
							bucketNew.setDisplayImagePath(picPath);
							bucketNew.add(image);

							bucketList.add(bucketNew);
						}
						mPictureCur.moveToNext();
					}
					else
					{
						// Skipped rows must still advance the cursor, or the loop would stay on
						// the same row forever.
						mPictureCur.moveToNext();
					}
				}
			}

		}
		catch (IllegalArgumentException e)
		{
			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column; loading
			// stops there and keeps the buckets already built, and the finally block closes the
			// cursor.
			e.printStackTrace();
		}
		finally
		{
			if (mPictureCur != null)
				mPictureCur.close();
		}
	}

	/**
	 * Reads one MediaAudio per MediaStore row, in cursor order. getAudioMapList later adds one row
	 * per entry in the same order, and startBackup relies on that to map row i back to audioList
	 * entry i.
	 */
	public void loadAudioList()
	{
		Uri mAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST };

		Cursor mAudioCur = context.getContentResolver().query(mAudioUri, projection, null, null, null);

		if (mAudioCur != null)
		{
			mAudioCur.moveToFirst();
			while (!mAudioCur.isAfterLast() && !bStopLoadThread)
			{
				int column_index = mAudioCur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				String picPath = mAudioCur.getString(column_index);

				column_index = mAudioCur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
				long _size = mAudioCur.getLong(column_index);

				int column_name = mAudioCur.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
				String name = mAudioCur.getString(column_name);

				int column_artist = mAudioCur.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
				String artist = mAudioCur.getString(column_artist);

				MediaAudio image = new MediaAudio(picPath, name, artist, _size);
				audioList.add(image);

				mAudioCur.moveToNext();
			}
		}
		if (mAudioCur != null)
		{
			mAudioCur.close();
		}
	}

	/**
	 * Reads one MediaVideo per row. Unlike audio, rows are built later only for videos that yield
	 * a thumbnail, so each row carries its own path.
	 */
	public void loadVideo()
	{
		Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE };

		Cursor mVideoCur = context.getContentResolver().query(mVideoUri, projection, null, null, null);

		if (mVideoCur != null)
		{
			mVideoCur.moveToFirst();
			while (!mVideoCur.isAfterLast() && !bStopLoadThread)
			{
				int column_index = mVideoCur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				String picPath = mVideoCur.getString(column_index);

				column_index = mVideoCur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
				long _size = mVideoCur.getLong(column_index);

				int column_name = mVideoCur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
				String name = mVideoCur.getString(column_name);

				MediaVideo image = new MediaVideo(picPath, name, _size);
				videoList.add(image);

				mVideoCur.moveToNext();
			}
		}
		if (mVideoCur != null)
		{
			mVideoCur.close();
		}
	}

	/**
	 * Adds one row per bucket that yields a thumbnail and none for buckets that yield none, so a
	 * row's position can differ from its bucket's index; that is why item_bucket_index is stored.
	 * item_info is the bucket's image count as text.
	 */
	public List<Map<String, Object>> getImageBucketMapList()
	{
		for (int i = 0; i < bucketList.size(); i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_image_path", bucketList.get(i).getDisplayImagePath());

			Bitmap bitMap = getImageThumbnailForBucket(i);
			if (bitMap != null)
			{
				map.put("item_image_bitmap", bitMap);
				map.put("item_text", bucketList.get(i).getBucketName());
				map.put("item_info", String.valueOf(bucketList.get(i).getNumber()));
				map.put("item_image_bitmap_type", R.drawable.ic_gallery_folder);
				map.put("item_selected", false);
				map.put("item_bucket_index", i);

				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Tries the bucket's images in order and returns the first that decodes, as a square whose
	 * side is getImageHeight(); returns null when none decode.
	 */
	private Bitmap getImageThumbnailForBucket(int index)
	{
		int imageHeight = getImageHeight();
		int imageWidth = imageHeight;
		Bitmap bitMap = null;

		for (int i = 0; i < bucketList.get(index).getNumber(); i++)
		{
			String path = bucketList.get(index).getImageList().get(i).getMediaPath();

			bitMap = getImageThumbnail(path, imageWidth, imageHeight);
			if (bitMap != null)
			{
				break;
			}
		}

		return bitMap;
	}

	/**
	 * Adds a row for every audio entry, with no thumbnail filter, so rows stay aligned with
	 * audioList. The size column is getUnitMB of the size, two spaces, then the artist.
	 */
	public List<Map<String, Object>> getAudioMapList()
	{
		for (MediaAudio audio : audioList)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("appName", audio.getName());

			String notes = String.valueOf(CommonFunctions.getUnitMB(audio.getSize())) + "  " + audio.getArtist();
			map.put("size", notes);
			map.put("itemCheck", false);
			list.add(map);
		}

		return list;
	}

	/**
	 * The thumbnail side is computed once; a row is added only when a MICRO_KIND thumbnail is
	 * produced.
	 */
	public List<Map<String, Object>> getVideoMapList()
	{
		int imageHeight = getImageHeight();
		int imageWidth = imageHeight;

		for (MediaVideo video : videoList)
		{
			Bitmap videoBitmap = getVideoThumbnail(video.getPath(), imageWidth, imageHeight,
					MediaStore.Video.Thumbnails.MICRO_KIND);

			if (videoBitmap != null)
			{
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("item_image_path", video.getPath());
				map.put("item_image_bitmap", videoBitmap);
				map.put("item_text", video.getName());

				map.put("item_info", CommonFunctions.getUnitMB(video.getSize()));
				map.put("item_image_bitmap_type", R.drawable.ic_gallery_record);
				map.put("item_selected", false);
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * The sample size is the smaller of the width and height ratios, at least 1, so the decoded
	 * image stays no smaller than the target on either side before the crop. For example, a
	 * 4000x3000 file for 300x300 gives ratios 13 and 10, so 10; the decoder rounds that down to 8,
	 * giving 500x375. width and height must be positive, since they divide the bounds.
	 */
	private Bitmap getImageThumbnail(String imagePath, int width, int height)
	{
		Bitmap bitmap = null;
		// 获取这个图片的宽和高
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// 返回为空
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight)
		{
			be = beWidth;
		}
		else
		{
			be = beHeight;
		}
		// An unreadable file leaves negative bounds, and a file smaller than the target gives
		// ratio 0; both fall back to 1.
		if (be <= 0)
		{
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(imagePath, options);

		if (bitmap == null)
		{
			Logging.d("decodeFile fail");
		}

		// 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return bitmap;
	}

	/**
	 * Returns null when the platform produces no frame; otherwise it crops the frame to width by
	 * height, and OPTIONS_RECYCLE_INPUT recycles the full frame.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind)
	{
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null)
		{
			return null;
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Returns true at the first row whose flag is set. Every row must hold the key for the current
	 * mediaType, since unboxing a missing value throws.
	 */
	private boolean isSelectedMedia()
	{
		boolean bSelected = false;
		String selectedKey = getMapSelectedKey();

		for (int i = 0; i < list.size(); i++)
		{
			if ((Boolean) list.get(i).get(selectedKey))
			{
				bSelected = true;
				break;
			}
		}
		return bSelected;
	}

	/**
	 * For images this counts the pictures inside the selected buckets; for audio and video it
	 * counts the selected rows.
	 */
	private int getSelectCount()
	{
		int iCount = 0;
		if (mediaType == 0)
		{
			iCount = getImageSelectCount();
		}
		else
		{
			String selectedKey = getMapSelectedKey();

			for (int i = 0; i < list.size(); i++)
			{
				if ((Boolean) list.get(i).get(selectedKey))
				{
					iCount++;
				}
			}
		}

		return iCount;
	}

	/**
	 * Counts pictures rather than rows: each selected bucket row adds the number of images in the
	 * bucket the row was built from.
	 */
	private int getImageSelectCount()
	{
		int iCount = 0;

		for (int i = 0; i < list.size(); i++)
		{
			if ((Boolean) list.get(i).get("item_selected"))
			{
				iCount += bucketList.get((Integer) list.get(i).get("item_bucket_index")).getNumber();
			}
		}

		return iCount;
	}

	/**
	 * A positive count is formatted into SelectedNumber; zero or less gives TapToSelect.
	 */
	public String getTitleSelectString(int selectedCount)
	{
		String buffer;

		if (selectedCount > 0)
		{
			buffer = context.getString(R.string.SelectedNumber);
			buffer = String.format(buffer, selectedCount);
		}
		else
		{
			buffer = context.getString(R.string.TapToSelect);
		}

		return buffer;
	}

	/**
	 * Shows a toast and goes no further when no row is selected.
	 */
	public void handlerBackupClick(int optType)
	{
		if (!isSelectedMedia())
		{
			Toast.makeText(context, R.string.Restore_NoSelected_Title, Toast.LENGTH_SHORT).show();
		}
		else
		{
			startBackup(optType);
		}
	}

	/**
	 * Collects file paths for the selection according to mediaType, then optType chooses between
	 * the progress screen and the move-to-SD flow.
	 */
	private void startBackup(int optType)
	{
		ArrayList<String> selectedList = new ArrayList<String>();

		if (mediaType == 0)
		{
			getImageSelectedList(selectedList);
		}
		else if (mediaType == 1)
		{
			// Row i maps to audioList entry i, which holds while list contains only the rows from
			// getAudioMapList.
			for (int i = 0; i < list.size(); i++)
			{
				if ((Boolean) list.get(i).get("itemCheck"))
				{
					selectedList.add(audioList.get(i).getPath());
				}
			}
		}
		else
		{
			// Each row carries the path of the video it was built from.
			for (int i = 0; i < list.size(); i++)
			{
				if ((Boolean) list.get(i).get("item_selected"))
				{
					selectedList.add((String) list.get(i).get("item_image_path"));
				}
			}
		}
		if (optType == IMAGE_BACKUP)
		{
			goToNext(selectedList);
		}
		else
		{
			handlerGalleryMoveToSdcard(selectedList);
		}

	}

	/**
	 * Expands each selected bucket row into the paths of all its images, in the bucket's own
	 * order.
	 */
	private void getImageSelectedList(ArrayList<String> selectedList)
	{
		imageSelectedSize = 0;
		// Each row carries the index of the bucket it was built from. The size recorded here is
		// what handlerGalleryMoveToSdcard checks against free space.
		for (int i = 0; i < list.size(); i++)
		{
			if ((Boolean) list.get(i).get("item_selected"))
			{
				MediaBucketImage bucket = bucketList.get((Integer) list.get(i).get("item_bucket_index"));
				imageSelectedSize += bucket.getBucketSize();
				List<MediaImage> mediaList = bucket.getImageList();
				for (MediaImage media : mediaList)
				{
					selectedList.add(media.getMediaPath());
				}
			}
		}
	}

	/**
	 * Starts MediaProgressActivity with the paths, mediaType and an OPERATE_TYPE of 0.
	 */
	private void goToNext(ArrayList<String> selectedList)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("MEDIA_PATH_LIST", selectedList);
		bundle.putInt("MEDIA_TYPE", mediaType);
		bundle.putInt("OPERATE_TYPE", 0);
		intent.putExtras(bundle);
		intent.setClass(activity, MediaProgressActivity.class);

		context.startActivity(intent);
	}

	/**
	 * The title follows mediaType, and an unknown value keeps the image title; the select-all icon
	 * gets the caller's listener.
	 */
	public void iniCustomTitle(View.OnClickListener selectListener)
	{
		TextView tv = (TextView) activity.findViewById(R.id.titleText);
		int strID = R.string.media_image;
		switch (mediaType)
		{
			case 0:
				strID = R.string.media_image;
				break;
			case 1:
				strID = R.string.media_audio;
				break;
			case 2:
				strID = R.string.media_video;
				break;
		}
		tv.setText(strID);

		ImageView markAllImage = (ImageView) activity.findViewById(R.id.selectAll);
		markAllImage.setOnClickListener(selectListener);
	}

	/**
	 * With no rows the select-all icon is left untouched; otherwise it is made visible and shows
	 * the drawable that matches isSelectedAll.
	 */
	public void setCustomTitle()
	{
		if (list == null || list.size() < 1)
		{
			return;
		}

		ImageView selectAllView = (ImageView) activity.findViewById(R.id.selectAll);
		selectAllView.setVisibility(View.VISIBLE);

		if (isSelectedAll())
		{
			selectAllView.setImageResource(R.drawable.z_selected_all);
		}
		else
		{
			selectAllView.setImageResource(R.drawable.z_select_all);
		}
	}

	/**
	 * Shows the bottom bar and labels the next button for moving to SD or for going on.
	 */
	public void initCustomBottom(View.OnClickListener nextItemListener, int optType)
	{
		LinearLayout bottomView = (LinearLayout) activity.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);

		ButtonWithIcon nextButton = (ButtonWithIcon) activity.findViewById(R.id.BackupButton);
		nextButton.setImage(R.drawable.ic_menu_next);
		nextButton.setOnClickListener(nextItemListener);
		if (optType == MediaPresenter.IMAGE_MOVE_TO_SD)
		{
			nextButton.setText(R.string.gallery_move_to_sdcard);
		}
		else
		{
			nextButton.setText(R.string.Next);
		}
	}

	/**
	 * Thumbnail side for a grid three rows high: screen height minus the status bar, bottom bar,
	 * title and a 10 pixel margin, divided by 3. For example, 1920 - 72 - 150 - 120 - 10 = 1568
	 * gives 522. The views report height 0 before layout, which makes the result larger.
	 */
	public int getImageHeight()
	{
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）

		// 状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// view的高度
		LinearLayout bottomView = (LinearLayout) activity.findViewById(R.id.bottomView);
		int bottomHeight = bottomView.getHeight();

		LinearLayout topView = (LinearLayout) activity.findViewById(R.id.title);
		int topHeight = topView.getHeight();

		// 可用高度
		int availableHeight = height - statusBarHeight - bottomHeight - topHeight - 10;

		Logging.d("gridview available height: " + availableHeight);
		int imageHeight = availableHeight / 3;
		Logging.d("gridview item height: " + imageHeight);
		return imageHeight;
	}

	/**
	 * Returns true for an empty list, since no row fails the check.
	 */
	private boolean isSelectedAll()
	{
		boolean bSelectedAll = true;
		String selectedKey = getMapSelectedKey();

		for (int i = 0; i < list.size(); i++)
		{
			if (!(Boolean) list.get(i).get(selectedKey))
			{
				bSelectedAll = false;
				break;
			}
		}

		return bSelectedAll;
	}

	/**
	 * If every row is selected, all are cleared; otherwise all are selected, so 3 rows with 1
	 * selected become 3 selected. The title icon is refreshed afterwards.
	 */
	public void handlerMarkAllClick()
	{
		String selectedKey = getMapSelectedKey();
		boolean bSelectedAll = isSelectedAll();

		for (int i = 0; i < list.size(); i++)
		{
			list.get(i).put(selectedKey, !bSelectedAll);
		}
		setCustomTitle();
	}

	/**
	 * Toggles one row's flag; position must index an existing row.
	 */
	public void handlerListItemClick(int position)
	{
		String selectedKey = getMapSelectedKey();

		boolean selected = (Boolean) list.get(position).get(selectedKey);
		list.get(position).put(selectedKey, !selected);
		setCustomTitle();
	}

	/**
	 * Checks the selection again, then compares imageSelectedSize with the SD card's free space.
	 * Only getImageSelectedList sets that size, so the check reflects the image buckets chosen the
	 * last time it ran.
	 */
	public void handlerGalleryMoveToSdcard(ArrayList<String> selectedList)
	{
		if (!isSelectedMedia())
		{
			Toast.makeText(context, R.string.Restore_NoSelected_Title, Toast.LENGTH_SHORT).show();
		}
		else
		{
			long sdAvailSize = CommonFunctionsFile.getSdCardAvailLongSpace();
			Logging.d("imageSelectedSize = " + imageSelectedSize
					+ "sdAvailSize=" + sdAvailSize);

			if (imageSelectedSize > sdAvailSize)
			{
				BackupDialog.showNoSpaceSelection(context, false);
			}
			else
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				ArrayList<Integer> mIntTypeList = new ArrayList<Integer>();

				// The Process screen receives a one-element type list holding the GALLERY ordinal,
				// the paths, and fixed name, note, option and password values.
				int iValue = DataType.GALLERY.ordinal();
				mIntTypeList.add(iValue);
				bundle.putIntegerArrayList("AppList", mIntTypeList);

				bundle.putStringArrayList("PicturePath", selectedList);
				bundle.putInt("ProcessType", PROCESSBACKUP);
				bundle.putString("NAME", CommonFunctions.getDefaultFileNameTxt());
				bundle.putString("NOTE", "Gallery");
				bundle.putInt("OptType", 1);
				bundle.putBoolean("SETPASS", false);
				intent.putExtras(bundle);
				intent.setClass(context, com.talletia.backup.view_blueBG.Process.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The activity starts only when sDcardJudge returns true; otherwise nothing
				// further happens.
				if (CommonFunctions.sDcardJudge(context))
				{
					context.startActivity(intent);
				}
			}
		}
	}
}
