/*
 * Public facade over the PCS helper classes. Most operations create a fresh helper, give it this
 * client's access token and return that helper's result, so no request state is kept between
 * calls. The constructors and createSession copy client id, version and name from BaiduAssistant
 * into static BaseNetworkClient settings. Those settings, like the retry limit, are shared by
 * every client and helper. createSession initializes the TaskManager singleton, and release
 * destroys it when it exists.
 */
package com.baidu.upload;

import android.content.Context;

import com.baidu.upload.config.BaiduAssistant;

import java.util.ArrayList;
import java.util.List;

/*****
 * <div class="baiduapi-javadoc-desc">
 * PCS客户端类</div>
 */
public class PcsClient extends PcsClientBase {
	private static final String LOG_TAG2 = "BaiduPCSClient";
	/**
	 * These strings are passed as the ondup argument of uploadFile.
	 */
	public static final String VIDEO_360P = "MP4_360P";
	public static final String VIDEO_480P = "MP4_480P";
    /**
     * <div class="baiduapi-javadoc-desc">
     * PCSClient类构造函数</div>
     */
	public PcsClient() {
		// Runs the PcsClientBase no-argument constructor first, so accessToken stays null until it
		// is set.
		initClientInfo(null);
	}

	/**
     * <div class="baiduapi-javadoc-desc">
     * PCSClient类构造函数</div>
     * @param accessToken
     */
	public PcsClient(String accessToken) {
		super(accessToken);
		initClientInfo(null);
	}
    /**
     * <div class="baiduapi-javadoc-desc">
     * PCSClient类构造函数</div>
     * @param ctx
     * @param accesstoken
     */
	public PcsClient(Context ctx, String accesstoken) {
		super(ctx, accesstoken);
		initClientInfo(ctx);
	}

	private void initClientInfo(Context ctx)
	{
		// Writes to static fields, so the last client constructed sets the values that every
		// BaseNetworkClient uses.
		BaseNetworkClient.setClientId(BaiduAssistant.getInstance(ctx).getClientId());
		BaseNetworkClient.setClientVersion(BaiduAssistant.getInstance(ctx).getClientVersion());
		BaseNetworkClient.setClientName(BaiduAssistant.getInstance(ctx).getClientName());
	}
	/**
	 * Reads the static retry limit, which is shared by all clients.
	 */
	public int getMaxRetries()
	{
		return BaseNetworkClient.getMaxRetries();
	}
	
    /**
     * <div class="baiduapi-javadoc-desc">
     *  创建网络传输任务管理器</div>
     *  <div class="baiduapi-javadoc-param">context 上下文</div>
	 * <div class="baiduapi-javadoc-param">minThreadsNum最小的线程数量</div>
	 * <div class="baiduapi-javadoc-param">maxThreadsNum最大的线程数量</div>
	 * <div class="baiduapi-javadoc-param">appKey百度给分配的appKey key</div>
	 * <div class="baiduapi-javadoc-param">username你的用户名</div>
     * @return TaskManager，username或context为空时返回null
     */
	public TaskManager createSession(Context context, int minThreadsNum,
			int maxThreadsNum, String appKey, String username) {
		TaskManager mTaskManager = null;
		// username is checked before context. If either is null, the error is logged and null is
		// returned without touching TaskManager.
		if (null == username) {
			Logger.e(LOG_TAG2, "userName is null");
		} else if (null == context) {
			Logger.e(LOG_TAG2, "context is null");
		} else {
		    // Refreshes the client info from the given context before TaskManager starts.
		    initClientInfo(context);
			mTaskManager = TaskManager.initialize(context, minThreadsNum,
					maxThreadsNum, appKey, username);
		}
		return mTaskManager;
	}
	public CategoryResult list(String path, String by, String order) {
		FileOperationTask f = new FileOperationTask();
		f.setAccessToken(accessToken);
		return f.list(path, by, order);
	}
	public FileResponse makeDir(String path) {
		FileOperationTask f = new FileOperationTask();
		f.setAccessToken(accessToken);
		return f.makeDir(path);
	}
	/**
	 * Delegates to ShareClient.createShares with the list.
	 */
	public InfoResult getFileInfoList(ArrayList<String> fs) {
		ShareClient s = new ShareClient();
		s.setAccessToken(accessToken);
		return s.createShares(fs);
	}
	public BaseTransferItem listFolder(String path, boolean recursive) {
		FileListRequest m = new FileListRequest();
		m.setAccessToken(accessToken);
		return  m.listFolder(path, recursive);
	}
    /**
     * @deprecated
     */
	@Deprecated
	public CancelResult uploadSingleFile(String lFiles, String rDir,ProgressListener listener)
	{
		List<String> list = new ArrayList<String>();
		list.add(lFiles);
		// Wraps the single path in a list and passes remoteFile through as the directory argument.
		return uploadFilesWithOptions(list,rDir, listener);
	}
    /**
     * batch upload
     * @deprecated
     */
	@Deprecated
	public CancelResult uploadFiles(List<String> lFiles, String rDir)
	{
		// A null listener means no progress callbacks.
		return uploadFilesWithOptions(lFiles,rDir, null);
	}
	 /**
	  * 批量上传文件
	  * @param lFiles 本地文件列表
	  * @param rDir 网盘存放路径
	  * @param listener 进度回调
	  * @return CancelResult
	  * @deprecated
	  */
	@Deprecated
	public CancelResult uploadFilesWithOptions(List<String> lFiles,
		        String rDir,ProgressListener listener) {
			UploadTask u = new UploadTask();
			u.setAccessToken(accessToken);
			return u.uploadFiles(lFiles,rDir,listener);

	}
	/**
	 * Delegates to ShareClient.cancelShare.
	 */
	public CancelResult getFileStream(String fs) {
		ShareClient s = new ShareClient();
		s.setAccessToken(accessToken);
		return s.cancelShare(fs);
	}
	/**
	 * Delegates to ShareClient.createShareExt.
	 */
	public InfoResult getFileDetail(String fs) {
		ShareClient s = new ShareClient();
		s.setAccessToken(accessToken);
		return s.createShareExt(fs);
	}
	/**
	 * Delegates to ShareClient.createShare.
	 */
	public InfoResult getFileMeta(String fs) {
		ShareClient s = new ShareClient();
		s.setAccessToken(accessToken);
		return s.createShare(fs);
	}
	/**
     * <div class="baiduapi-javadoc-desc">
     * 上传单个文件到指定目录</div>
     * @param filePath 本地文件路径
     * @param remoteFile 远程文件存储路径
     * @deprecated
     * @return CancelResult
     */
	@Deprecated
	public CancelResult uploadVideo360(String filePath,
			String remoteFile) {
		// Uses the batch upload path with no listener. No video quality value is passed, unlike
		// uploadVideo360Options.
		return uploadSingleFile(filePath, remoteFile, null);
	}
    /**
     * <div class="baiduapi-javadoc-desc">
     * 上传360p质量视频</div>
     * @param srcPath 本地文件路径
     * @param dstPath 远程文件存储路径
     * @param l 上传进度回调
     * @return CancelResult
     */	
	public CancelResult uploadVideo360Options(String srcPath,
			String dstPath,ProgressListener l)
	{
		// VIDEO_360P fills the ondup slot of uploadFile.
		return  uploadFile(srcPath,dstPath,VIDEO_360P,l);
	}
	/**
     * <div class="baiduapi-javadoc-desc">
     * 上传360p质量视频</div>
     * @param srcPath 本地文件路径
     * @param dstPath 远程文件存储路径
     * @return CancelResult
     */	
	public CancelResult uploadVideo360Default(String srcPath,
			String dstPath)
	{
		return  uploadFile(srcPath,dstPath,VIDEO_360P,null);
	}
    /**
     * <div class="baiduapi-javadoc-desc">
     * 上传480p质量视频</div>
     * @param filePath 本地文件路径
     * @param remoteFile 远程文件存储路径
     * @param listener 上传进度回调
     * @return CancelResult
     */
	public CancelResult uploadVideo480(String filePath,
			String remoteFile, ProgressListener listener) {
		return uploadFile(filePath, remoteFile, VIDEO_480P, listener);
	}

    /**
     * <div class="baiduapi-javadoc-desc">
     * 上传480p质量视频</div>
     * @param srcPath 本地文件路径
     * @param dstPath 远程文件存储路径
     * @return CancelResult
     */	
	public CancelResult uploadVideo480Default(String srcPath,
			String dstPath)
	{
		return  uploadFile(srcPath,dstPath,VIDEO_480P,null);
	}
	/**
     * <div class="baiduapi-javadoc-desc">
     * 释放网络传输任务</div>
     */
	public void release() {
		// Only an existing TaskManager is destroyed. If none exists, nothing happens.
		TaskManager mTaskManager = TaskManager.getInstance();
		if (mTaskManager != null) {
			mTaskManager.destroy();
		}
	}
	public String decryptWithKey(String url, String appKey) {
		TokenLoginUrlBuilder s = new TokenLoginUrlBuilder();
		s.setAccessToken(accessToken);
		// The argument order is swapped here: appKey comes first, then url.
		return s.getLoginUrl(appKey, url);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 以空密钥调用TokenLoginUrlBuilder，出错时返回空字符串</div>
	 * @return String
	 */
	public String decrypt(String url) {
		TokenLoginUrlBuilder s = new TokenLoginUrlBuilder();
		s.setAccessToken(accessToken);
		String result = "";
		try {
			// Any exception is printed and swallowed, so callers get the initial result value.
			result = s.getLoginUrl("", url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 设置请求重试次数</div>
	 * <div class="baiduapi-javadoc-param">maxRequestRetriesNumber最大重试次数</div>
	 */
	public void setMaxRetries(int maxRequestRetriesNumber) {
		// Zero or negative values are logged and ignored, so the previous static limit stays in
		// force for all clients.
		if (maxRequestRetriesNumber <= 0) {
			Logger.e(LOG_TAG2, "maxRequestRetriesNumber must >0");
		} else {
			BaseNetworkClient.setMaxRetries(maxRequestRetriesNumber);
		}
	}
}
