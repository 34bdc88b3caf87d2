package com.baidu.upload;

/**
 * Makes an empty folder on the cloud disk.
 */
class FileCreateRequest extends BaseNetworkClient {
	private ConflictPolicy policy = null;

	public void setConflictPolicy(ConflictPolicy policy) {
		this.policy = policy;
	}

	public FileResponse create(String path) {
		FileOperationTask task = new FileOperationTask();
		task.setAccessToken(getAccessToken());
		FileResponse response = task.makeDir(path);
		// An existing folder is kept when the policy allows overwriting.
		if (response.status.errorCode == 31061 && policy == ConflictPolicy.overWrite) {
			response.status.errorCode = 0;
		}
		return response;
	}
}
