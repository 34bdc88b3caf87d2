/*
 * Uploads one file, turning a stored ConflictPolicy into the server's same-name rule for each
 * call.
 */
package com.baidu.upload;

/**
 * Upload of one file under a same-name policy.
 */
class ResumableUploadTask extends UploadTask {
	private ConflictPolicy policy = null;

	ResumableUploadTask(String accessToken) {
		setAccessToken(accessToken);
	}

	public void setConflictPolicy(ConflictPolicy policy) {
		this.policy = policy;
	}

	public FileResponse upload(String targetPath, String localPath, ProgressListener listener) {
		// The target path comes first here but second in UploadTask.upload, so the two are swapped
		// on the way.
		return upload(localPath, targetPath, toOnDup(policy), listener);
	}
}
