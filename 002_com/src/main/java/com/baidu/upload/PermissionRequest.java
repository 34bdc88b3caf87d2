package com.baidu.upload;

/**
 * Tells whether the token may reach a path: the meta call's status, with the meta data.
 */
class PermissionRequest extends BaseNetworkClient {
	public FileResponse getPermission(String path) {
		FileOperationTask task = new FileOperationTask();
		task.setAccessToken(getAccessToken());
		return task.getFileInfo(path);
	}
}
