package com.baidu.upload;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the task classes. Each call builds a new task, gives it the current access token and
 * returns that task's result, so a later setAccessToken only affects calls made after it.
 */
public class PcsClientBase {
	private static final String LOG_TAG = "BaiduPCSClientBase";

	public static final String IMAGE_TYPE = "image";
	public static final String VIDEO_TYPE = "video";
	public static final String AUDIO_TYPE = "audio";
	public static final String DOC_TYPE = "doc";
	
	public static final String ACCESS_TOKEN_PARAM = "access_token";
	public static final String USERNAME_PARAM = "username";
	
	/**
	 * Stays null when the no-argument constructor is used, until setAccessToken is called.
	 */
	String accessToken = null;
	/**
	 * The context is not stored; only the token is kept.
	 */
	public PcsClientBase(Context ctx, String accesstoken) {
		this.accessToken = accesstoken;
	}
	@Deprecated	
	public PcsClientBase(String accesstoken) {
		this.accessToken = accesstoken;
	}
	@Deprecated
	public PcsClientBase(){	
	}
	public PageResult listRoot()
	{		
		FileOperationTask p = new FileOperationTask();
		p.setAccessToken(accessToken);
		// Same as listPage(0, 0, 0, true).
		return p.listPage(0, 0,0,true);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 删除单个文件
	 * </div>
	 * @param remoteFile 待删除的文件路径名称
	 * @return CancelResult
	 */
	public CancelResult deleteFile(String remoteFile)
	{
		// Wrapped in a one-element list so a single delete goes through the same batch request as
		// deleteFiles.
		List<String> list = new ArrayList<String>();
		list.add(remoteFile);
		return deleteFiles(list);
	}
	/**
	 * 
	 * <div class="baiduapi-javadoc-desc">
	 * 删除多个文件
	 * </div>
	 * @param paths 待删除的文件路径列表
	 * @return CancelResult
	 */
	public CancelResult deleteFiles(List<String> paths)
	{
		DeleteTask d = new DeleteTask();
		d.setAccessToken(accessToken);
		// DeleteTask sends no request for a null or empty list and returns an empty CancelResult.
		return d.deleteFiles(paths);	   
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 先用CloudUploadTask上传，返回31079时改用断点续传上传
	 * </div>
	 * @param remoteFileName 网盘上的文件路径
	 * @param localFilePath 本地文件路径
	 * @param p 冲突处理策略
	 * @return FileResponse
	 */
	public FileResponse fetchFile(String remoteFileName, String localFilePath, ConflictPolicy p)
	{		
		// The first attempt goes through CloudUploadTask with the given conflict policy. Only
		// error code 31079 falls back to the resumable upload. Any other result, success or
		// another error, is returned unchanged.
		FileResponse f = downloadFileStream(remoteFileName, localFilePath, p);
		if(f.status.errorCode == 31079)
		{			
			// The fallback keeps the conflict policy but has no progress listener.
			return uploadFileWithListener(remoteFileName, localFilePath, p);
		}
		else
		{
			return f;
		}
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 先用CloudUploadTask上传，返回31079时改用带进度回调的断点续传上传
	 * </div>
	 * @param remoteFilename 网盘上的文件路径
	 * @param localFilePath 本地文件路径
	 * @return FileResponse
	 */
	public FileResponse fetchFileWithOptions(String remoteFilename, String localFilePath, ProgressListener l,ConflictPolicy p)
	{
	
		FileResponse f = downloadFileStream(remoteFilename, localFilePath, p);
		if(f.status.errorCode == 31079)
		{			
			// Unlike fetchFile, the fallback keeps both the listener and the policy.
			return resumableUpload(remoteFilename, localFilePath, l, p);
		}
		else
		{
			return f;
		}
	}
	public PageResult listPage(int offset,int limit,int numSortField,boolean order)
	{
		FileOperationTask p = new FileOperationTask();
		p.setAccessToken(accessToken);
	   return p.listPage(offset,limit,numSortField,order);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 复制多个文件到新路径
	 * </div>
	 * @param fileList 待复制的文件对列表
	 * @return OperationResult
	 */	
	public OperationResult copy(List<FileItem> fileList) {		
		CopyTask m = new CopyTask();
		m.setAccessToken(accessToken);
		return m.copyFiles(fileList);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 复制单个文件到新路径
	 * </div>
	 * @param srcPath 待复制的文件路径
	 * @param dstPath 目标文件路径
	 * @return OperationResult
	 */	
	public OperationResult copyPair(String srcPath, String dstPath) {		
		// Wrapped as a one-element list so a single copy uses the same batch request as copy.
		List<FileItem> fileList = new ArrayList<FileItem>();
		FileItem f = new FileItem();
		f.src = srcPath;
		f.dst = dstPath;
		fileList.add(f);
		return copy(fileList);
	}
	/**
	* <div class="baiduapi-javadoc-desc">
	*一次请求获取多个文件的metas信息
	* </div>
	* 
	* @param files 待获取metas信息的文件路径数组
	* @return BatchMetaResult
	*/
	public BatchMetaResult getInfos(String [] files){
		 FileOperationTask f  = new FileOperationTask();
		 f.setAccessToken(accessToken);
		 return f.getInfos(files);
	}
	 /**
	  * <div class="baiduapi-javadoc-desc">
	  *获取多个文件的meta信息
	  * </div>
	  * 
	  * @param files 文件路径数组
	  * @return MetaResult
	  */
	public MetaResult getMetas(String [] files){
		 FileOperationTask f  = new FileOperationTask();
		 f.setAccessToken(accessToken);
		 return f.getMetas(files);
	}
	 /**
	  * <div class="baiduapi-javadoc-desc">
	  *获取单个文件的meta信息
	  * </div>
	  * 
	  * @param srcPath 需要获取meta信息的文件路径
	  * @return TransferResult
	  */
	public TransferResult getFileInfo(String srcPath){
		 FileOperationTask f  = new FileOperationTask();
		 f.setAccessToken(accessToken);
		 return f.getFileInfo(srcPath);
	}
	/**
	* <div class="baiduapi-javadoc-desc">
	* 下载网盘文件
	* </div>
	* 
	* @param remoteFile 待下载的文件路径
	* @return TransferResult
	*/
	public TransferResult downloadFile(String remoteFile, String localFile,long start_pos,long end_pos,String dir)  {
		 FileOperationTask f  = new FileOperationTask();
		 f.setAccessToken(accessToken);
		 return f.downloadFile(remoteFile, localFile,start_pos,end_pos,dir);		
	}

	/**
	 * <div class="baiduapi-javadoc-desc">以断点续传方式上传文件，不带进度回调</div>
	 * <div class="baiduapi-javadoc-param">targetPath 文件在网盘上的目标路径</div>
	 * <div class="baiduapi-javadoc-param">localPath 本地文件</div>
	 * @return FileResponse
	 */
	public FileResponse uploadFileWithListener(String targetPath, String localPath, ConflictPolicy p)
	{
      
		// A null listener means no progress callbacks.
		return resumableUpload(targetPath, localPath, null,p);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">先用CloudUploadTask上传，返回31079时改用断点续传上传</div>
	 * <div class="baiduapi-javadoc-param">targetPath 文件在网盘上的目标路径</div>
	 * <div class="baiduapi-javadoc-param">localPath 本地文件</div>
	 * <div class="baiduapi-javadoc-param">listener 上传进度回调</div>
	 * @return FileResponse
	 */
	public FileResponse uploadOrFetch(String targetPath, String localPath, ProgressListener listener)
	{
		// Neither attempt here sets a conflict policy, unlike fetchFile and fetchFileWithOptions.
		FileResponse out = queryFile(targetPath, localPath);
		if(out.status.errorCode == 31079)
		{			
			return uploadFileResumable(targetPath, localPath, listener);
		}
		else
		{
			return out;
		}
	}
	/**
	 * <div class="baiduapi-javadoc-desc">先用CloudUploadTask上传，返回31079时改用断点续传上传</div>
	 * <div class="baiduapi-javadoc-param">targetPath 文件在网盘上的目标路径</div>
	 * <div class="baiduapi-javadoc-param">localPath 本地文件</div>
	 * @return FileResponse
	 */
	public FileResponse downloadOrFetch(String targetPath, String localPath)
	{
		FileResponse out = queryFile(targetPath, localPath);
		if(out.status.errorCode == 31079)
		{			
			// The fallback has neither a listener nor a conflict policy.
			return fetchFileSimple(targetPath, localPath);
		}
		else
		{
			return out;
		}
	}
	/**
	 * <div class="baiduapi-javadoc-desc">以断点续传方式上传文件，不带进度回调</div>
	 * <div class="baiduapi-javadoc-param">targetPath 文件在网盘上的目标路径</div>
	 * <div class="baiduapi-javadoc-param">localPath 本地文件</div>
	 * @return FileResponse
	 */
	public FileResponse fetchFileSimple(String targetPath, String localPath)
	{		
		return uploadFileResumable(targetPath, localPath, null);	
	}
	/**
	 * <div class="baiduapi-javadoc-desc">获取access token</div>
	 * @return String
	 */
	public String getAccessToken(){
		return accessToken;
	}
	/**
	 * <div class="baiduapi-javadoc-desc">设置access token</div>
	 * @param accessToken access token
	 */
	public void setAccessToken(String accessToken){
		this.accessToken = accessToken;
	}
	/**
	 * <div class="baiduapi-javadoc-desc">获取当前app的网盘配额: </div>
	 * @return AuthResult
	 */	
	public AuthResult getQuota(){		
		AuthRequest a = new AuthRequest();
		a.setAccessToken(accessToken);
		// The cast selects the String overload of getQuota when passing null.
		return a.getQuota((String)null);
	}
	
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 下载网盘文件到本地
	 * </div>
	 * @param path
	 * 服务器端文件路径
	 * @param localFile
	 * 本地保存文件路径
	 * @return TransferResult
	 */	
	public TransferResult downloadFileRange(String path, String localFile) {		
		return downloadFile(path, localFile, 0, 0, null);	
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 移动多个文件到新路径
	 * </div>
	 * @param fileItem 待移动的文件对列表
	 * @return OperationResult 
	 */
	public OperationResult move(List<FileItem> fileItem){		
	    BatchTask m = new BatchTask();
	    m.setAccessToken(accessToken);
	    return  m.moveFiles(fileItem);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 移动单个文件</div>
	 
	 * @param filePath 文件路径
	 * @param targetFilePath 目标文件路径
	 * @return OperationResult 
	 */
	public OperationResult movePair(String filePath, String targetFilePath){
		// Wrapped as a one-element list so a single move uses the same batch request as move.
		List<FileItem> fileItem = new ArrayList<FileItem>(); 	
		FileItem i = new FileItem();
		i.src = filePath;
		i.dst = targetFilePath;
		fileItem.add(i);
		return move( fileItem);
	}
	public OperationResult rename(List<FileItem> fileItem){
	    BatchTask m = new BatchTask();
	    m.setAccessToken(accessToken);
	    return  m.renameFiles(fileItem);
	}
	public OperationResult renamePair(String filePath, String targetFilePath){
		// Wrapped as a one-element list so a single rename uses the same batch request as rename.
		List<FileItem> fileItem = new ArrayList<FileItem>();
		FileItem i = new FileItem();
		i.src = filePath;
		i.dst = targetFilePath;
		fileItem.add(i);
		return rename( fileItem);
	}
	/**
	* <div class="baiduapi-javadoc-desc">
	* 从指定cursor开始获取全部文件变更记录
	* </div>
	*/
	public DiffResult listChanges(String dateline)
	{
		DiffTask d = new DiffTask();
		d.setAccessToken(accessToken);
		
		// A null dateline starts from the beginning. DiffTask then sends the literal text "null"
		// as the cursor.
		return d.listAllChanges(dateline);
	}
	
	/**
	 * <div class="baiduapi-javadoc-desc">从头获取全部文件变更记录</div>
	 * @return DiffResult
	 */
	public DiffResult listChangesRoot() {	
		return listChanges(null);
	}

	/**
	 * <div class="baiduapi-javadoc-desc">以断点续传方式上传文件: </div>
	 * <div class="baiduapi-javadoc-param">targetPath 文件在网盘上的目标路径</div>
	 * <div class="baiduapi-javadoc-param">localPath 本地文件</div>
	 * @return FileResponse
	 */
	public FileResponse resumableUpload(String targetPath, String localPath, ProgressListener listener,ConflictPolicy p)
	{
		 // The policy is set on a task created for this call only, so it never carries over to
		 // other uploads.
		 ResumableUploadTask t = new ResumableUploadTask(accessToken) ;
		 t.setConflictPolicy(p);
		 return t.upload(targetPath, localPath, listener);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">使用指定的冲突处理策略调用CloudUploadTask上传</div>
	 * @return FileResponse
	 */
	public FileResponse downloadFileStream(String targetPath, String localPath, ConflictPolicy p)
	{	
		CloudUploadTask t = new  CloudUploadTask(accessToken) ;
		t.setConflictPolicy(p);
		return t.upload(targetPath, localPath);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">调用CloudUploadTask上传</div>
	 * <div class="baiduapi-javadoc-param">targetPath 文件在网盘上的目标路径</div>
	 * <div class="baiduapi-javadoc-param">localPath 本地文件</div>
	 * @return FileResponse
	 */
	public FileResponse queryFile(String targetPath, String localPath)
	{
		// No conflict policy is set here, unlike downloadFileStream.
		CloudUploadTask t = new  CloudUploadTask(accessToken) ;
		return t.upload(targetPath, localPath); 
	}
	/**
	 * <div class="baiduapi-javadoc-desc">以断点续传方式上传文件，带进度回调: </div>
	 * @param targetPath String 上传的路径
	 * @param localFileStream String  本地文件的路径
	 * @return FileResponse
	 */
	public FileResponse uploadFileResumable(String targetPath, String localFileStream,ProgressListener listener){
		// No conflict policy is set on this task.
		ResumableUploadTask t = new  ResumableUploadTask(accessToken) ;
		return t.upload(targetPath, localFileStream, listener);
	}

	public ImageTask getImageThumbnail(String path, int quality, int width, int height){
		ThumbnailRequest t = new ThumbnailRequest();
		t.setAccessToken(accessToken);
		return t.getThumbnail(path, quality, width, height);
	}
	public CategoryResult thumbnail(String p,String width,String height){
		ThumbnailTask t = new ThumbnailTask();
		t.setAccessToken(accessToken);
		return t.thumbnail(p, width, height);
	}
	public TransferParam renameFile(String p,String type){
		StreamUrlRequest t = new StreamUrlRequest();
		t.setAccessToken(accessToken);
		return t.getStreamUrl(p, type);
	}
	public FileResponse getPermission(String path)
	{
		PermissionRequest a = new PermissionRequest();
		a.setAccessToken(accessToken);
		return a.getPermission(path);
	}
	public CategoryResult listFiles(String sub_path, String key, boolean recursive) {
		// listFilesRecursive with hasDir false; the other arguments are passed on in the same order.
		return listFilesRecursive(sub_path, key, recursive,false);

	}
	
	public CategoryResult listFilesRecursive(String path, String key, boolean recursive, boolean hasDir){
		PcsFileSearch o = new PcsFileSearch(); 
		o.setAccessToken(accessToken);		
		return o.searchFiles(path, key, recursive, hasDir);
	}
	
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 列出指定类型的文件资源信息：</div>
	 * <div class="baiduapi-javadoc-param">type 资源的类型：{@link PcsClientBase#VIDEO_TYPE},{@link PcsClientBase#AUDIO_TYPE},{@link PcsClientBase#IMAGE_TYPE}, {@link PcsClientBase#DOC_TYPE}</div>
	 * <div class="baiduapi-javadoc-param">offset 本次列表的起始位置 </div>
	 * <div class="baiduapi-javadoc-param">limit 本次列表能包含元素的个数</div>
	 * @return CategoryResult
	 */
	public CategoryResult listCategory(String type, int offset, int limit){
		CategoryTask o = new CategoryTask(); 
		o.setAccessToken(accessToken);		
		return o.listCategory(type, offset, limit);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 列出文档资源信息：</div>
	 * <div class="baiduapi-javadoc-param">offset 本次列表的起始位置 </div>
	 * <div class="baiduapi-javadoc-param">limit 本次列表能包含元素的个数</div>
	 * @return CategoryResult
	 */
	public CategoryResult listDocuments(int offset, int limit) {
		return listCategory(DOC_TYPE, offset, limit);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 列出所有的文档资源信息</div>
	 * @return CategoryResult
	 */
	public CategoryResult listDocumentRoot() {
		return listDirectory(DOC_TYPE);
	}
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 列出图片资源信息：</div>
	 * <div class="baiduapi-javadoc-param">offset 本次列表的起始位置 </div>
	 * <div class="baiduapi-javadoc-param">limit 本次列表能包含元素的个数</div>
	 * @return CategoryResult
	 */
	public CategoryResult listImage(int offset, int limit) {
		return listCategory(IMAGE_TYPE, offset, limit);
    }
	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 列出所有的图片资源信息</div>
	 * @return CategoryResult 
	 */
	public CategoryResult listImageRoot() {
		return listDirectory(IMAGE_TYPE);
	}

	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 列出指定类型的全部资源：</div>
	 * <div class="baiduapi-javadoc-param">category 资源的类型：{@link PcsClientBase#VIDEO_TYPE},{@link PcsClientBase#AUDIO_TYPE},{@link PcsClientBase#IMAGE_TYPE}, {@link PcsClientBase#DOC_TYPE}</div>
	 */
	public CategoryResult listDirectory(String category) {
		// An offset and limit of -1 are what this class passes when the whole category is wanted.
		return listCategory(category, -1, -1);
	}
	public BaseTransferItem listDirectoryPage(String category) {
		FileListRequest m = new FileListRequest();
		m.setAccessToken(accessToken);
		// The category string is passed as the folder path, listed non-recursively.
		return  m.listFolder(category, false);
	}

	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 列出所有的音频资源信息</div>
	 * @return CategoryResult 
	 */
	public CategoryResult listAudioRoot() {
		return listDirectory(AUDIO_TYPE);
	}

	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 列出音频资源信息：</div>
	 * <div class="baiduapi-javadoc-param">offset 本次列表的起始位置 </div>
	 * <div class="baiduapi-javadoc-param">limit 本次列表能包含元素的个数</div>
	 * @return CategoryResult
	 */
	public CategoryResult listAudio(int offset, int limit) {
		return listCategory(AUDIO_TYPE, offset, limit);
	}
	/**
	 * 列出所有的视频资源信息
	 * @return CategoryResult
	 */
	public CategoryResult listVideoRoot() {
		return listDirectory(VIDEO_TYPE);
	}

	/**
	 * <div class="baiduapi-javadoc-desc">
	 * 列出视频资源信息：</div>
	 * <div class="baiduapi-javadoc-param">offset 本次列表的起始位置 </div>
	 * <div class="baiduapi-javadoc-param">limit 本次列表能包含元素的个数</div>
	 * @return CategoryResult
	 */
	public CategoryResult listVideo(int offset, int limit) {
		return listCategory(VIDEO_TYPE, offset, limit);
	}
	public CancelResult uploadFileSimple(String srcPath, String remoteFile,String ondup) {
		return uploadFile(srcPath, remoteFile, ondup, null);
	}
	public CancelResult uploadFileSimpleDefault(String srcPath, String remoteFile) {
		// Goes through uploadFileSegment rather than uploadFile, so no ondup value is sent.
		return uploadFileSegment(srcPath, remoteFile,null);
	}
    public CancelResult uploadFileAt(String srcPath, String remoteFile) {
		// The asynchronous upload, without a progress listener.
		return uploadFileAsync(srcPath, remoteFile,null);
	}
    public CancelResult uploadFileAsync( String localFile,
      String remoteFile, ProgressListener l) {
		 UploadTask u = new UploadTask();
		 u.setAccessToken(accessToken);
		 return u.uploadFileAsync(localFile, remoteFile, l);
	}
    public CancelResult uploadFileSegment(String localFile,
    		String remoteFile,ProgressListener listener)
    {
    	UploadTask r = new UploadTask();
 		r.setAccessToken(accessToken);
 		return  r.uploadFileSegment(localFile, remoteFile,listener);
    }
	/**
	 * <div class="baiduapi-javadoc-desc">上传文件到PCS</div>
	 * <div class="baiduapi-javadoc-param">srcPath 要上传的文件路径</div>
	 * <div class="baiduapi-javadoc-param">dstPath 目标路径</div>
	 * <div class="baiduapi-javadoc-param">ondup 上传参数</div>
	 * <div class="baiduapi-javadoc-param">listener 上传进度的监听器{@link ProgressListener}. </div>
	 */
	public CancelResult uploadFile(String srcPath, String dstPath,
			String ondup, ProgressListener listener) {
		UploadTask t = new UploadTask();
		t.setAccessToken(accessToken);
		// ondup is forwarded as given; PcsClient passes its VIDEO_360P and VIDEO_480P strings
		// through this parameter.
		return t.uploadFile(srcPath, dstPath,ondup, listener);
	}

}
