/*
 * Decides whether a cached local copy of a remote file can be reused by comparing byte lengths,
 * and classifies file names as images by extension.
 */
package com.talletia.backup.clouddisk.check;

import com.talletia.backup.clouddisk.controller.RemotePathHelper;
import com.talletia.backup.common.Logger;

import java.io.File;

public class CloudFileChecker {

	public static boolean isImageFile(String fileName) {
		return (fileName.endsWith(".png") || fileName.endsWith(".jpg")
				|| fileName.endsWith(".jpeg") || fileName.endsWith(".bmp"));
	}

	public boolean isCachedFileValid(String remotePath, long remoteSize, int fileType) {
		boolean ret = false;
		
		RemotePathHelper helper = new RemotePathHelper();
		String dir = helper.getLocalDirByType(fileType);
		File localDatDir = new File(dir);
		if(localDatDir.exists()){
			// For "a/b/c.jpg" index is 3 and the cache name is "c.jpg"; with no slash, index -1
			// keeps the whole path.
			int index = remotePath.lastIndexOf("/");
			String filename = remotePath.substring(index+1);
			File localFile = new File(dir+"/"+filename);
			if(localFile.exists()){
				long localSize = localFile.length();
				// Length equality alone marks the copy valid.
				if(localSize == remoteSize){
					ret = true;
				}else{
					Logger.debug(String.valueOf(localSize)+"_"+remoteSize);
				}
			}else{
				Logger.debug("not exist:"+dir+"/"+filename);
			}
		}
		
		return ret;
	}
}
