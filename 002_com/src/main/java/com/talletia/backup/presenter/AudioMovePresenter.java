/*
 * Lists audio files from the media store that lie outside the SD card root, lets the user tick
 * them, and moves the ticked ones to a new folder under a given path by copying each file and
 * deleting its source. loadAudioListFromInternalSD fills audioList, and getAudioMapList then
 * builds filelist with one row map per audio in the same order, so index i in both lists names the
 * same file. Every selection, size and path method relies on that pairing. Selection state lives
 * only in each map's itemCheck value. A move runs through startMediaMoveProcess, which fixes the
 * destination folder, checks free space, copies and deletes file by file while writing progress
 * and state into the caller's maps, and finally removes media store rows whose source files are
 * gone.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.talletia.backup.activity.AudioMoveActivity;
import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.clouddisk.entity.MediaAudio;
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

public class AudioMovePresenter {
	
	private ListActivityTitle title;
	
	/**
	 * Map key holding each row's Boolean selection; several methods use the literal "itemCheck"
	 * instead, so the two must stay equal.
	 */
	private String selectedKey = "itemCheck";
	
	/**
	 * One map per audio, parallel to audioList by index, with keys fileName, fileSize (size text
	 * plus artist) and itemCheck.
	 */
	private List<Map<String,Object>> filelist = new ArrayList<Map<String,Object>>();
	private List<MediaAudio> audioList = new ArrayList<MediaAudio>();
	
	private Context context;
	private AudioMoveActivity activity;

	/**
	 * Destination folder ending in a separator, set by startMediaMoveProcess;
	 * getMoveDestFilePathList and the folder creation both read it, so it must be set before
	 * either runs.
	 */
	private String moveDestFolderPath = null;
	
	/**
	 * Total bytes of the selected files, summed by getAudioSelectSize. The free-space check
	 * before moving sums the selection itself. It stays 0 unless getAudioSelectSize runs first.
	 */
	private long audioMovedSize = 0;
	
	public AudioMovePresenter(AudioMoveActivity activity, Context context) {
		this.context = context;
		this.activity = activity;
	}
	
	/**
	 * Must run before setCustomTitle, which uses the title built here inside the activity's
	 * topView layout.
	 */
	public void iniCustomTitle(View.OnClickListener selectListener, View.OnClickListener backPressedListener) {
		LinearLayout linearHostTop = (LinearLayout) activity.findViewById(R.id.topView);
        title = new ListActivityTitle(activity, selectListener,linearHostTop,backPressedListener);
	}
	
	/**
	 * With an empty list the select-all image shows as selected, because isSelectedAll returns
	 * true then.
	 */
	public void setCustomTitle(){
    	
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
	 * Returns the selected total in megabytes parsed back from the display text, and as a side
	 * effect stores the exact byte total in audioMovedSize.
	 */
	public double getAudioSelectSize(){
		double size = 0;
		audioMovedSize = 0;
		for (int i = 0; i < filelist.size(); i++) {
			if (filelist.get(i).get("itemCheck").equals(true)) 
			{
				audioMovedSize += audioList.get(i).getSize();
				String note = filelist.get(i).get("fileSize").toString();
				// Takes the text before the first M, so a note such as "3.5MB  Artist" yields 3.5;
				// a note with no M makes substring throw.
				String itemSize = note.substring(0, note.indexOf("M"));
				size += Double.valueOf(itemSize).doubleValue();
			}
		}
		return size;
	}
	
	
	 public String getTitleSelectString(int selectedCount){
	    	String buffer = null;
			if (selectedCount > 0) {
				buffer = context.getString(R.string.SelectedNumber);
				buffer = String.format(buffer, selectedCount);
			} else {
				buffer = context.getString(R.string.TapToSelect);
			}

			return buffer;
	    }
	
	/**
	 * Position must be a valid filelist index; the row's value is flipped in place.
	 */
	public void handlerListItemClick(int position) {
		
		boolean selected = (Boolean) filelist.get(position).get(selectedKey);
		filelist.get(position).put(selectedKey, !selected);
	}
	
	 /**
	  * If every row is selected, all are cleared; otherwise all are selected, including rows
	  * already ticked.
	  */
	 public void handlerMarkAllClick(){
    	
    	boolean bSelected = isSelectedAll();
    	
    	for (int i = 0; i < filelist.size(); i++) {
    		filelist.get(i).put(selectedKey, !bSelected);
    	}
    }
	 
	 /**
	  * True for an empty list, since no row fails the check.
	  */
	 public boolean isSelectedAll(){
	    	for (int i = 0; i < filelist.size(); i++) {
	    		if (!((Boolean) filelist.get(i).get(selectedKey))) {
	    			return false;
	    		}
	    	}
	    	return true;
	    }
	 
	 /**
	  * Appends to audioList without clearing it, so a second call adds the same rows again.
	  */
	 public void loadAudioListFromInternalSD(){
		 Uri mAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Audio.AudioColumns.ARTIST
        };
        // Only audio files that are not already on the SD card
        String selection = MediaStore.Files.FileColumns.DATA + " not like ?";
        // Excludes any path containing the SD root followed by a separator, so files already on
        // the card are not listed.
        String[] selectionArgs = { "%" + PathInfo.getRootSDPath()+File.separator+"%"};
		Cursor mAudioCur = context.getContentResolver().query(mAudioUri, projection, selection,
        selectionArgs, null);
		if (mAudioCur != null) {
			// On an empty result the cursor is already after the last row, so the loop body never
			// runs.
			mAudioCur.moveToFirst();
			while (!mAudioCur.isAfterLast()) 
			{
			    int dataColumn = mAudioCur
			            .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			    String pathAudio 
			            = mAudioCur.getString(dataColumn);
			    // Paths with a component starting with a dot, such as /music/.cache/a.mp3, are
			    // skipped along with null or empty paths.
			    boolean moveToSDTypeExistHiddenFile
			            = pathAudio != null && pathAudio.contains("/.");
			    if (pathAudio != null && pathAudio.length() >= 1 && !moveToSDTypeExistHiddenFile) {
			        int sizeColumn = mAudioCur
			                .getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
			        long size
			                = mAudioCur.getLong(sizeColumn);
			        
			        int nameColumn = mAudioCur.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
			        
			        String name = mAudioCur.getString(nameColumn);
			        
			        int artistColumn = mAudioCur.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
			        String artist = mAudioCur.getString(artistColumn);
			       
			        MediaAudio music = new MediaAudio(pathAudio, name, artist, size);
			        
			        audioList.add(music);

			        mAudioCur.moveToNext();			        
			     }else{
			        	mAudioCur.moveToNext();
			     }
			}
		}
		if (mAudioCur != null)
			mAudioCur.close();

	}
	 
	 /**
	  * Appends one map per audio to filelist and returns that same list object; each call appends
	  * again, so the index pairing with audioList holds only if it runs once after loading.
	  */
	 public List<Map<String, Object>> getAudioMapList(){
		 
		for(MediaAudio audio : audioList)
		{
			Map<String,Object> map = new HashMap<String,Object>();
            map.put("fileName", audio.getName());
            
            long size = audio.getSize();
            
            String notes = CommonFunctions.getUnitMB(size)+"  "+audio.getArtist();
            map.put("fileSize", notes);
            
            map.put("itemCheck", false);
            filelist.add(map);
		}
		return filelist;
	 }
	 
	 /**
	  * The folder is movePath followed by the default name and a separator, so movePath needs its
	  * own trailing separator. selectedFilePathList is walked in the order of
	  * getSelectedFilePathList, and itemMapList needs one map per selected file, each already
	  * holding progessRatio, since both are read by the same running index.
	  */
	 public boolean startMediaMoveProcess(String movePath,List<File> selectedFilePathList, 
			 List<Map<String, Object>> itemMapList, CallBackInterface callBack) {
		 
		    String strName = CommonFunctions.getDefaultFileNameTxt();
	        moveDestFolderPath = movePath + strName + File.separator;		
		    boolean ret = handlerMediaMoveToSdcard(
                    selectedFilePathList,
                    itemMapList,callBack
            );
		    return ret;
	 }
	 
	 /**
	  * Collects ticked paths in list order; getMoveDestFilePathList uses the same order, which is
	  * what pairs each source with its destination.
	  */
	 public List<File> getSelectedFilePathList(){
		 List<File> pathList = new ArrayList<File>();
		 for(int i = 0; i < filelist.size(); i++)
		 {
			 if ((Boolean) filelist.get(i).get("itemCheck")) 
			 {
				 pathList.add(new File(audioList.get(i).getPath()));
			 }
		 }
		 return pathList;
	 }
	 
	/**
	 * Returns false without moving anything when the selection exceeds free space, after showing
	 * the no-space dialog, and false mid-way if the folder cannot be created, leaving earlier
	 * files moved. Otherwise it returns true even when single files fail, since per-file results
	 * go only into each map's fileState.
	 */
	private boolean handlerMediaMoveToSdcard(List<File> selectedPathList, List<Map<String, Object>> itemMapList, CallBackInterface callBack)
     {
		    boolean copyResult = false;
		    boolean delResult = false;
		    int itemIndex = 0;
		    long sdAvailSize =  CommonFunctionsFile.getSdCardAvailLongSpace();
		    long selectedSize = 0;
		    // Sums exact byte sizes of the ticked rows; for example 3 MB plus 2 MB against 4 MB
		    // free fails the check.
		    for (int i = 0; i < filelist.size(); i++) {
		        if ((Boolean) filelist.get(i).get("itemCheck")) {
		            selectedSize += audioList.get(i).getSize();
		        }
		    }
		    Logging.d("audioMovedSize = "+selectedSize+ "sdAvailSize="+sdAvailSize);
		    if(selectedSize <= sdAvailSize)
		    {
		    	List<File> destFileFullPath = getMoveDestFilePathList();
		    	
		    	Iterator<File> srcfileIt = selectedPathList.iterator();
		    	Iterator<File> dstFileIt = destFileFullPath.iterator();
		    	
		        while (srcfileIt.hasNext()) 
		        {
		        	String srcFilePath = srcfileIt.next().getAbsolutePath();
		            String dstFilePath = dstFileIt.next().getAbsolutePath();
		        		
		            // Creation is attempted before every file, and a failure stops the move at
		            // that file.
		            if (!CommonFunctionsFile.mkSdDir(moveDestFolderPath)) 
		            {
		            	return false;
		            }
		        	
		            copyResult = copyAudioFileToUpdate(srcFilePath,dstFilePath,itemMapList.get(itemIndex));
		            if(copyResult)
		            {
		            	// The source is deleted only after a successful copy, so a failed copy
		            	// leaves the original in place.
		            	delResult = FileHelper.delFile(srcFilePath);
		            }
		            
		            if(copyResult && delResult)
		            {
		            	itemMapList.get(itemIndex).put("fileState", "success");
		            }
		            else
		            {
		            	itemMapList.get(itemIndex).put("fileState", "failed");
		            }
		            itemIndex++;
		            
		            if(null != callBack)
		            {
		            	if (callBack.isCancel())
		            	{
		            	    // A cancel returns only the last file's result and skips the media
		            	    // store cleanup below.
		            	    return (copyResult && delResult);
		            	 }
		            	 callBack.update(); 
		             }	            
		        }
		        
		        // The media store cleanup covers the selected files whose sources are gone.
		        if(itemIndex > 0)
		        {
		        	cleanSelectedMediaDataBase();
		        }
		        
		  	 return true;
         }
		    else
		    {
				 BackupDialog.showNoSpaceSelection(context, false);
		    	return false;
		    }
    }
	/**
	 * Only ticked rows whose source path no longer exists are removed, so a row whose copy or
	 * delete failed keeps its media entry.
	 */
	private void cleanSelectedMediaDataBase(){
		ArrayList<String> selectedList = new ArrayList<String>();
		Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String mediaData = MediaStore.MediaColumns.DATA;
		 		 
		String where;
		for(int i = 0; i < filelist.size(); i++)
		{
			 if ((Boolean) filelist.get(i).get("itemCheck")) 
			 {
				 if (!new File(audioList.get(i).getPath()).exists())
				 {
					 selectedList.add(audioList.get(i).getPath());
				 }
			 }
		}
		if (selectedList.isEmpty())
			return;
		String[] values = selectedList.toArray(new String[selectedList.size()]);
		// One placeholder per moved file path
		StringBuffer buffer = new StringBuffer(mediaData).append(" IN (");
		// For three paths the clause reads "_data IN (?, ?, ?)", one placeholder per entry of
		// values.
		for (int i = 0; i < values.length; i++) {
			buffer.append("?");
			if (i != values.length - 1) {
				buffer.append(", ");
			}
		}
		buffer.append(")");
		where = buffer.toString();
		for(int i = 0; i < selectedList.size(); i++)
		{
			int delNum = context.getContentResolver().delete(mediaUri, where,values);			
			Logging.d("delete music number:"+delNum);
		}
	}
	 /**
	  * Copies in 1 KB blocks into dstPath, overwriting any existing file. Returns false when the
	  * source is missing or not a regular file, or on any exception, including a map without
	  * progessRatio.
	  */
	 public boolean copyAudioFileToUpdate(String srcPath, String dstPath, 
	            Map<String,Object> map)
     {
				FileInputStream fis = null;
				FileOutputStream fos = null;
				
				try {
						File src = new File(srcPath);
						File dst = new File(dstPath);
						
						if(!src.exists() || !src.isFile())
							return false;
						
						final long totalSize=src.length();
						long copiedSize=0;
						
						fis = new FileInputStream(src);
						fos = new FileOutputStream(dst);
							
						byte[] buff = new byte[1024];
					    int len = 0;
					    
					    while((len = fis.read(buff)) != -1){
						fos.write(buff, 0, len);
						copiedSize+=len;
						// Whole percent, so 1024 of 4096 bytes gives 25; an empty source never
						// enters the loop, so a zero totalSize is never divided by.
						int i=(int) (100*copiedSize/totalSize);
						String newPercent = String.valueOf(i);
						String oldPercent = map.get("progessRatio").toString();
						// The map and activity.updateUI are touched only when the percent changes,
						// not on every block.
						if(oldPercent!=null && !oldPercent.equals(newPercent))
						{
							map.put("progessRatio",newPercent);
							activity.updateUI();
						}
					    }
					    fos.flush();
					    
					      
	            } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	            } finally {
	        	     
		            // Both streams are closed on every path; close errors are only printed and do
		            // not change the result.
		            if (fos != null) {
		                try {
		                    fos.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		
		            if (fis != null) {
		                try {
		                    fis.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
	        }
				return true;
	
}
	
	/**
	 * Destination names are the display names, numbered when a name repeats, in the same order
	 * as getSelectedFilePathList.
	 */
	private List<File> getMoveDestFilePathList() {
        List<File> fullMediaFilePathList = new ArrayList<File>();
        for (int i = 0; i < filelist.size(); i++) {
            if ((Boolean) filelist.get(i).get("itemCheck")) {
            	String name = audioList.get(i).getName();
            	File dst = new File(moveDestFolderPath + name);
            	// Only names already in this list are checked: two "a.mp3" give "a.mp3" and
            	// "1_a.mp3", and a third gives "2_a.mp3"; files already on disk are not checked.
            	for (int n = 1; fullMediaFilePathList.contains(dst); n++) {
            		dst = new File(moveDestFolderPath + n + "_" + name);
            	}
            	fullMediaFilePathList.add(dst);
            }

        }
        return fullMediaFilePathList;
    }
}
