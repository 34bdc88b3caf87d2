/*
 * Lists device videos that lie outside the SD card root, lets the user tick them, and moves the
 * ticked ones into a new folder under a given path. loadVideoListFromInternalSD fills videoList
 * from the MediaStore, and getVideoMapList then builds filelist from it in the same order, so
 * index i in both lists is the same video; every selection and move method relies on that pairing.
 * The title methods and click handlers read and flip the itemCheck flag in filelist. A move needs
 * getVideoSelectSize called first, since it stores the byte total that the space check uses.
 * startMediaMoveProcess then copies, deletes and unregisters each selected file, reporting
 * per-item state and progress through the caller's maps.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.talletia.backup.activity.VideoMoveActivity;
import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.clouddisk.entity.MediaVideo;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.ListActivityTitle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoMovePresenter {
	
	private Context context;
	private VideoMoveActivity activity;
	private ListActivityTitle title;
	/**
	 * Key of the Boolean selection flag in each filelist map; several methods use the literal
	 * "itemCheck" directly, so both must change together.
	 */
	private String selectedKey = "itemCheck";
	/**
	 * One map per video holding fileName, fileSize (MB text) and the flag, kept parallel to
	 * videoList.
	 */
	private List<Map<String, Object>> filelist = new ArrayList<Map<String, Object>>();
	private List<MediaVideo> videoList = new ArrayList<MediaVideo>();
	/**
	 * Set by startMediaMoveProcess and ends with a separator, so file names are appended to it
	 * directly.
	 */
	private String moveDestFolderPath = null;
	/**
	 * Byte total of the selection, written by getVideoSelectSize and compared against free SD
	 * space before a move.
	 */
	private long videoMovedSize = 0;
	
	
	public VideoMovePresenter(VideoMoveActivity activity, Context context) {
		this.context = context;
		this.activity = activity;
	}
	
	
	/**
	 * Must run before setCustomTitle, which otherwise has no title object to update.
	 */
	public void iniCustomTitle(View.OnClickListener selectListener,
			View.OnClickListener backPressedListener) {
		LinearLayout linearHostTop = (LinearLayout) activity
				.findViewById(R.id.topView);
		title = new ListActivityTitle(activity, selectListener, linearHostTop,
				backPressedListener);
	}
	
	public void setCustomTitle() {

		int selectedCount = getSelectCount();

		String spaceInfo = getTitleSelectString(selectedCount);
		title.setSelectTextView(spaceInfo);
		boolean bSelectedAll = isSelectedAll();
		title.setSelectAllImage(bSelectedAll);
	}
	
	public int getSelectCount() {
		int count = 0;
		for (int i = 0; i < filelist.size(); i++) {
			if ((Boolean) filelist.get(i).get(selectedKey)) {
				count++;
			}
		}
		return count;

	}
	
	/**
	 * Each "fileSize" string is read up to its first 'M', e.g. "12.5 MB" adds 12.5. Every call
	 * also sums the selected byte sizes into videoMovedSize, starting from 0.
	 */
	public double getVideoSelectSize() {

		double size = 0;
		videoMovedSize = 0;
		
		for (int i = 0; i < filelist.size(); i++) {
			if ((filelist.get(i)).get("itemCheck").equals(true)) {
				videoMovedSize += videoList.get(i).getSize();
				String note = filelist.get(i).get("fileSize")
						.toString();
				String itemSize = note.substring(0, note.indexOf("M"));
				size += Double.valueOf(itemSize);
			}
		}
		
		return size;
	}
	
	/**
	 * For example, 3 selected items fill the SelectedNumber format with 3, while 0 gives the
	 * TapToSelect text.
	 */
	public String getTitleSelectString(int selectedCount) {
		String buffer;
		if (selectedCount > 0) {
			buffer = context.getString(R.string.SelectedNumber);
			buffer = String.format(buffer, selectedCount);
		} else {
			buffer = context.getString(R.string.TapToSelect);
		}
		return buffer;
	}
	
	public void handlerListItemClick(int position) {
		boolean selected = (Boolean) filelist.get(position).get(
				selectedKey);
		filelist.get(position).put(selectedKey, !selected);		
	}
	
	/**
	 * Acts as a toggle: if every item is ticked, all are cleared; otherwise all are ticked.
	 */
	public void handlerMarkAllClick() {
		boolean bSelected = isSelectedAll();
		for (int i = 0; i < filelist.size(); i++) {
			filelist.get(i).put(selectedKey, !bSelected);
		}		
	}
	
	/**
	 * Returns true for an empty list, so the title shows select-all and mark-all changes nothing.
	 */
	public boolean isSelectedAll() {
		for (int i = 0; i < filelist.size(); i++) {
			if (!(Boolean) filelist.get(i).get(selectedKey)) {
				return false;
			}
		}
		return true;
	}
	
	public void loadVideoListFromInternalSD() {
		Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,  };
		// The selection argument excludes any row whose path contains the SD root followed by a
		// separator, so videos already under that root are not listed.
		Cursor mVideoCur = context.getContentResolver().query(mVideoUri,
				projection, MediaStore.Video.Media.DATA + " not like ?",
				new String[] { "%" + PathInfo.getRootSDPath() + File.separator + "%" }, null);

		if (mVideoCur != null) {
			mVideoCur.moveToFirst();

			while (!mVideoCur.isAfterLast()) {				
				int dataColumn = mVideoCur
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				String pathVideo = mVideoCur.getString(dataColumn);
				// Paths with a dot-prefixed segment, and null or empty paths, are skipped; the
				// cursor advances in both branches so the loop always ends.
				boolean moveToSDTypeExistHiddenFile = pathVideo != null && pathVideo.contains("/.");
				if (pathVideo != null && pathVideo.length() >= 1
						&& !moveToSDTypeExistHiddenFile) {
					int sizeColumn = mVideoCur
							.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
					long size = mVideoCur.getLong(sizeColumn);
					int nameColumn = mVideoCur
							.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
					String name = mVideoCur.getString(nameColumn);
					MediaVideo video = new MediaVideo(pathVideo, name, size);
					videoList.add(video);
					mVideoCur.moveToNext();
				} else {
					mVideoCur.moveToNext();
				}
			}

		}
		if (mVideoCur != null) {
			mVideoCur.close();
		}
	}
	
	/**
	 * Each call appends to filelist rather than rebuilding it, in videoList order, with every item
	 * unselected.
	 */
	public List<Map<String, Object>> getVideoMapList() {
		for (MediaVideo video : videoList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fileName", video.getName());
			long size = video.getSize();
			String notes = CommonFunctions.getUnitMB(size);
			map.put("fileSize", notes);
			map.put(selectedKey, false);
			filelist.add(map);
		}
		return filelist;
	}
	
	public boolean startMediaMoveProcess(String movePath,
			List<File> selectedFilePathList,
			List<Map<String, Object>> itemMapList, CallBackInterface callBack) {

		String strName = CommonFunctions.getDefaultFileNameTxt();
		// movePath is concatenated as given, so it needs its own trailing separator.
		moveDestFolderPath =  movePath + strName + File.separator;
		boolean ret = handlerMediaMoveToSdcard(selectedFilePathList,
				itemMapList, callBack);
		return ret;
	}
	
	/**
	 * Uses the same order as getMoveDestFilePathList, so the two lists pair up item by item.
	 */
	public List<File> getSelectedFilePathList() {
		List<File> pathList = new ArrayList<File>();
		for (int i = 0; i < filelist.size(); i++) {
			if ((Boolean) filelist.get(i).get("itemCheck")) {
				pathList.add(new File(videoList.get(i).getPath()));
			}
		}
		return pathList;

	}
	
	/**
	 * itemMapList is indexed by move order (0 for the first selected file), not by filelist
	 * position, and each entry needs a progessRatio value for the copy step.
	 */
	private boolean handlerMediaMoveToSdcard(List<File> selectedPathList,
			List<Map<String, Object>> itemMapList, CallBackInterface callBack) {

		int itemIndex = 0;
		boolean copyResult = false;
		boolean delResult = false;
		boolean allMoved = true;

		List<File> destFileFullPath;
		long sdAvailSize = CommonFunctionsFile.getSdCardAvailLongSpace();

		Logging.d("videoMovedSize = " + videoMovedSize
				+ "sdAvailSize=" + sdAvailSize);

		// videoMovedSize stays 0 until getVideoSelectSize runs, so this check depends on that
		// call.
		if (videoMovedSize > sdAvailSize) {
			BackupDialog.showNoSpaceSelection(context, false);
			return false;
		}

		destFileFullPath = getMoveDestFilePathList();
		Iterator<File> srcfileIt = selectedPathList.iterator();
		Iterator<File> dstFileIt = destFileFullPath.iterator();
		String srcFullPath;
		String dstFullPath;
		while (srcfileIt.hasNext()) {

			srcFullPath = srcfileIt.next().getAbsolutePath();
			dstFullPath = dstFileIt.next().getAbsolutePath();
			// The destination folder is created before each file if needed; failure returns false
			// at once, leaving the remaining items without a fileState.
			if (!CommonFunctionsFile.mkSdDir(moveDestFolderPath)) {
				return false;
			}

			copyResult = copyVideoFileToUpdate(srcFullPath, dstFullPath,
					itemMapList.get(itemIndex));
			if (copyResult) {
				// The source is deleted only after a successful copy.
				delResult = FileHelper.delFile(srcFullPath);
			}

			if (copyResult && delResult) {
				itemMapList.get(itemIndex).put("fileState", "success");
				// Removes the MediaStore row for the old path once the file is gone.
				context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Video.Media.DATA + " = ?", new String[] { srcFullPath });
			} else {
				itemMapList.get(itemIndex).put("fileState", "failed");
				allMoved = false;
			}
			itemIndex++;
			if (null != callBack) {
				// Cancel is checked after each file, so the current file finishes first; the
				// return value then reflects only that file.
				if (callBack.isCancel()) {
					return (copyResult && delResult);
				}
				callBack.update();
			}
		}

		// Each moved file's row is removed as it moves; the whole selection is cleaned and true
		// returned only when every file moved.
		if (allMoved) {
			cleanSelectedMediaDataBase();
		}
		return allMoved;

	}
	
	/**
	 * Copies in 1024-byte blocks and returns false if the source is not an existing regular file
	 * or if any exception occurs; both streams are closed in finally.
	 */
	public boolean copyVideoFileToUpdate(String srcPath, String dstPath,
			Map<String, Object> map) {
		File src = null;
		File dst = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		long totalSize = 0;
		long currentSize = 0;

		try {

			src = new File(srcPath);
			dst = new File(dstPath);
			if (src.exists() && src.isFile()) {
				totalSize = src.length();
			} else {
				return false;
			}
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dst);

			byte[] bt = new byte[1024];
			int len;
			while ((len = fis.read(bt)) != -1) {
				fos.write(bt, 0, len);
				currentSize += len;
				// Integer percent, e.g. 512000 of 2048000 bytes gives 25; the UI refreshes only
				// when the percent changes. A zero-length file reads -1 at once, so this division
				// is never reached.
				int progressValue = (int) (currentSize * 100 / totalSize);
				String progressRatioStr = String.valueOf(progressValue);
				String preRatio = map.get("progessRatio").toString();
				if (preRatio != null && !preRatio.equals(progressRatioStr)) {
					map.put("progessRatio", progressRatioStr);
					activity.updateUI();
				}

			}
			fos.flush();

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;

		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return true;
	}
	
	private void cleanSelectedMediaDataBase() {
		String[] values;

		List<String> selectedList = new ArrayList<String>();
		Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String mediaData = MediaStore.Video.Media.DATA;

		int i;
		for (i = 0; i < filelist.size(); i++) {
			if ((Boolean) filelist.get(i).get("itemCheck")) {
				selectedList.add(videoList.get(i).getPath());
			}
		}
		values = selectedList.toArray(new String[selectedList.size()]);
		// For three selected paths this builds DATA IN (?, ?, ?), with one bound value per
		// placeholder.
		StringBuffer where = new StringBuffer(mediaData).append(" IN (");

		// one placeholder per selected path
		for (int index = 0; index < values.length; index++) {
			where.append("?");
			if (index != values.length - 1) {
				where.append(", ");
			}
		}
		where.append(")");

		for (i = 0; i < selectedList.size(); i++) {
			int delNum = context.getContentResolver().delete(mediaUri,
					where.toString(), values);
			Logging.d("delete video number:" + delNum);
		}

	}
	
	/**
	 * Builds one destination per selected item in filelist order; a repeated name gets a counter
	 * prefix, e.g. a second "a.mp4" becomes "1_a.mp4" and a third becomes "2_a.mp4". Only names
	 * already in this list are checked, not files on disk.
	 */
	private List<File> getMoveDestFilePathList() {

		List<File> fullMediaFilePathList = new ArrayList<File>();

		for (int i = 0; i < filelist.size(); i++) {
			if ((Boolean) filelist.get(i).get("itemCheck")) {
				String name = videoList.get(i).getName();
				File dest = new File(moveDestFolderPath + name);
				for (int n = 1; fullMediaFilePathList.contains(dest); n++) {
					dest = new File(moveDestFolderPath + n + "_" + name);
				}
				fullMediaFilePathList.add(dest);
			}

		}

		return fullMediaFilePathList;
	}

}
