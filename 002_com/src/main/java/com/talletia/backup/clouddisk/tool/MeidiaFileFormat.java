/*
 * Helpers for media files: a suffix test for image paths, and a check that a remote file already
 * sits in the local download folder with the same size.
 */
package com.talletia.backup.clouddisk.tool;

import com.talletia.backup.clouddisk.controller.DiskFilePath;
import com.talletia.backup.common.Logging;

import java.io.File;

public class MeidiaFileFormat {
	/**
	 * @param filePath 文件路径
	 * @return 是否为图片
	 */
	public static boolean isImage(String filePath){
		// Case-sensitive, so "a.JPG" returns false.
		if (filePath.endsWith(".png")||filePath.endsWith(".jpg")||filePath.endsWith(".jpeg")||filePath.endsWith(".bmp")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * @param remotePath 远程同步路径
	 * @param fileSize 文件大小
	 * @param operatMediaType 媒体类型
	 * @return 文件是否已经下载
	 */
	public boolean hasDownLoad(String remotePath, long fileSize, 
			int operatMediaType) {
		String localMediafilePath = new DiskFilePath().getDownLoadMediaFileDir(operatMediaType);
		File fi = new File(localMediafilePath);
		if (fi.exists()) {
			// With no '/', lastIndexOf gives -1, so index is 0 and the whole path is used as the
			// name; "/apps/pic/a.jpg" gives "a.jpg".
			int index = remotePath.lastIndexOf("/")+1;
			String mfileName = remotePath.substring(index);//得到文件名字
			File ft = new File(localMediafilePath+"/"+mfileName);
			if (ft.exists()) {
				long size = ft.length();
				// Size is the only check, so a zero-byte local file counts as downloaded when
				// fileSize is 0.
				if (size == fileSize) {
					return true;
				}else {
					Logging.d(size + "_" + fileSize);
				}
			}
			else {
				Logging.d("not exist:" + localMediafilePath + "/" + mfileName);
			}
		}
		return false;
	}
}
