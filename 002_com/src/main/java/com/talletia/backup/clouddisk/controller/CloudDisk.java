/*
 * Wraps a PcsClient for one worker to make directories, list, upload, download and fetch
 * thumbnails. Every remote call passes the client's status code through getRetByErrorCode, which
 * either turns it into a task success or failure result or throws a token exception. Callers
 * handle those exceptions with procTokenExpired, which drops the client so initBaiduPcsClient must
 * run again, or with procTokenInvalid. The shared threadStatus lets the composers and the upload
 * progress callback see a cancel request.
 */
package com.talletia.backup.clouddisk.controller;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.upload.CategoryResult;
import com.baidu.upload.ConflictPolicy;
import com.baidu.upload.FileInfo;
import com.baidu.upload.FileResponse;
import com.baidu.upload.ImageTask;
import com.baidu.upload.PcsClient;
import com.baidu.upload.ProgressListener;
import com.baidu.upload.TransferResult;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBRestoreNoDataException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;
import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.clouddisk.entity.CloudFileItem;
import com.talletia.backup.clouddisk.login.BaiduAccountMgr;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one PcsClient. initBaiduPcsClient must run before any remote call, because every such
 * method dereferences pcsClient.
 */
public class CloudDisk {
	/**
	 * Shared with the composer classes, which read it directly to check for cancellation between
	 * items.
	 */
	public WorkingThreadStatus threadStatus;
	
	private PcsClient pcsClient;
	
	public static final int UPLOAD_SAME_EXCEPTION = 0;
	public static final int UPLOAD_SAME_RENAME = 1;
	public static final int UPLOAD_SAME_OVERRWRITE = 2;
	
	public CloudDisk(WorkingThreadStatus threadStatus){
		this.threadStatus = threadStatus;
	}

    /**
     * Maps the public UPLOAD_SAME_* codes to a ConflictPolicy; any other value leaves the result
     * null, and that null is passed as is to resumableUpload.
     */
    private ConflictPolicy getUploadSameParam(int whenSame) {
        ConflictPolicy type = null;
        switch(whenSame){
        case UPLOAD_SAME_EXCEPTION:
            type = ConflictPolicy.other;
            break;
        case UPLOAD_SAME_RENAME:
            type = ConflictPolicy.rename;
            break;
        case UPLOAD_SAME_OVERRWRITE:
            type = ConflictPolicy.overWrite;
            break;            
        }
        return type;
    }
	/**
	 * Builds a fresh client from the current token; a null token throws before anything is built,
	 * so pcsClient keeps whatever value it had.
	 */
	public int initBaiduPcsClient() throws Exception {
	    String accessToken = BaiduAccountMgr.getInstance().getToken();
		if(accessToken == null){
		    throw new Exception("accessToken is null");
		}

		pcsClient = new PcsClient(BackupApplication.getContext(), accessToken);
		if(pcsClient == null){
		    throw new Exception("accessToken is null");
		}
		
        return CommDefine.OKB_TASK_SUCCESS;
	}
	
	public int mkdir(String path) throws TokenExpiredException, TokenInvalidException {
        FileResponse mkdirRet = pcsClient.makeDir(path);		
        Logging.d("mkdirRet:" + mkdirRet.status.errorCode);
        
        return getRetByErrorCode(mkdirRet.status.errorCode);
	}
	
	public int uploadFile(String localFile, String remotePath, int whenSame) throws TokenInvalidException, TokenExpiredException {
	    Logging.i("uploadFile " + localFile + " to " + remotePath);
	    // A missing local file returns failure without contacting the server, so the app uploader
	    // can try suffix files that were never written.
	    boolean isExistFile = new File(localFile).exists();
	    if(!isExistFile){
	        return CommDefine.OKB_TASK_FAIL;
	    }
		FileResponse ret = pcsClient.resumableUpload(remotePath, localFile, new ProgressListener() {
			
			public void onProgress(long total, long current) {
			}
			
			// Returning false stops the resumable upload as soon as the worker is cancelled.
			public boolean toContinue() {			    
				return !threadStatus.isCancel();
			}
		}, getUploadSameParam(whenSame));
		
		Logging.d("uploadRet:" + ret.status.errorCode + ret.status.message);
		return getRetByErrorCode(ret.status.errorCode);
	}
	
	public int downFile(final String remotePath, String localFile) throws TokenInvalidException, TokenExpiredException{
	    
		Logging.i("from:" + remotePath + "to: " + localFile);
		TransferResult downRet = pcsClient.downloadFileRange(remotePath, localFile);

		Logging.i("downRet:" + downRet.status.errorCode + downRet.status.message);
		return getRetByErrorCode(downRet.status.errorCode);
	}

	/**
	 * Codes 0 and 31061 both count as success. Codes 110 and 111 throw instead of returning, so a
	 * token problem stops the caller's whole loop rather than failing one item. Every other code
	 * is a plain failure.
	 */
	public int getRetByErrorCode(int errCode) throws TokenInvalidException, TokenExpiredException{
	    int oneItemRet = CommDefine.OKB_TASK_FAIL;
        switch(errCode){
        case 0:
        case 31061:
            oneItemRet = CommDefine.OKB_TASK_SUCCESS;
            break;
        case 110:
            // access token is invalid
            throw new TokenInvalidException("token expired");
        case 111:
            // token is expired
            throw new TokenExpiredException("token expired");
        default:
            oneItemRet = CommDefine.OKB_TASK_FAIL;
            break;
        }

        return oneItemRet;
	}

    /**
     * The client is released and cleared before the token refresh, so any remote call made before
     * initBaiduPcsClient runs again fails on the null client.
     */
    public void procTokenExpired() {
        pcsClient.release();
        pcsClient = null;
        
        BaiduAccountMgr.getInstance().refreshToken();
    }
    
    /**
     * A RemoteException is only printed, so the caller is not told whether the token was deleted.
     */
    public void procTokenInvalid() {
        try {
            CBZteAccountStatus.getInstance().getService().deleteToken();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The listing entries are discarded and only the mapped status is returned, so this serves
     * only as a status probe of the path.
     */
    public int listDir(String path) throws TokenInvalidException, TokenExpiredException {
        CategoryResult listRet = pcsClient.list(path, "name", "asc");
        Logging.d("list:" + path + " " + listRet.status.errorCode + " "
                + listRet.status.message);

        return getRetByErrorCode(listRet.status.errorCode);
    }
    
    /**
     * Lists the remote APPS directory by name in ascending order and keeps only non-directory
     * entries that have a non-empty final path segment, each built into a CloudFileItem from name,
     * size and cTime. Any non-success status becomes CBRestoreNoDataException, but the token codes
     * still raise their own exceptions first.
     */
    public List<CloudFileItem> getAppDir() throws TokenInvalidException, TokenExpiredException, CBRestoreNoDataException {
        List<CloudFileItem> diskDirList = null;
        String remoteDir = new DiskFilePath().getUploadMediaFileDir(MediaConstants.APPS_TYPE);
        CategoryResult listRet = pcsClient.list(remoteDir, "name", "asc");
        Logging.d("list:" + remoteDir + " " + listRet.status.errorCode + " "
                + listRet.status.message);

        int ret = getRetByErrorCode(listRet.status.errorCode);
        if (CommDefine.OKB_TASK_SUCCESS != ret){
            throw new CBRestoreNoDataException();
        }

        diskDirList = new ArrayList<CloudFileItem>();
        for (FileInfo pcsItem : listRet.list) {
            if (!pcsItem.isDir) {
                String name = trimNameFromFullPath(pcsItem.path);
                if (!TextUtils.isEmpty(name)) {
                    CloudFileItem item = new CloudFileItem(name,
                            pcsItem.size, pcsItem.cTime);

                    diskDirList.add(item);
                }
            }
        }
        return diskDirList;
    }
    
    public Bitmap getThumbnail(String path) throws TokenInvalidException, TokenExpiredException {
        Bitmap bitmap = null;
        ImageTask bitmapRet = pcsClient.getImageThumbnail(path, 100, 300, 300);
        Logging.d("getThumbnail:" + path + " " + bitmapRet.header.errorCode + " "
                + bitmapRet.header.message);
        // A failed status returns null instead of throwing, except for the token codes that
        // getRetByErrorCode throws on.
        int ret = getRetByErrorCode(bitmapRet.header.errorCode);
        if (CommDefine.OKB_TASK_SUCCESS != ret) {
            bitmap = null;
        }else{
            bitmap = bitmapRet.thumbnail;
        }
        
        return bitmap;
    }
    
    /**
     * Keeps the text after the last slash, so /a/b/c.jpg gives c.jpg. With no slash, lastIndexOf
     * gives -1 and the whole string is kept. A null path is caught and yields an empty name, which
     * getAppDir skips.
     */
    private String trimNameFromFullPath(String remotePath) {
        String name = "";
        try {
            int beginIndex = remotePath.lastIndexOf("/");
            int endIndex = remotePath.length();
            name = remotePath.substring(beginIndex + 1, endIndex);
        } catch (Exception e) {
            Logging.d(e.getMessage());
        }
        return name;
    }
}
