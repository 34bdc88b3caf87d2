/*
 * Handles the retry button of a progress-screen dialog. It first calls goToLauncher, then removes
 * the entries listed in failedIds from the path list or app list. It then opens a new
 * MediaProgressActivity and passes what is left in a Bundle, along with the media type and operate
 * type. Operate type 1 means restore; any other value means backup.
 */
package com.talletia.backup.clouddisk.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class RetryClickListener implements DialogInterface.OnClickListener {

	final MediaProgressActivity activity;

	RetryClickListener(MediaProgressActivity activity) {
		this.activity = activity;
	}

	private void retryApps() {
		if (1 == this.activity.operateType) {
			removeFailedRestoreApps();
			startAppRestore();
		} else {
			removeFailedBackupApps();
			startAppBackup();
		}
	}

	private void openProgress(Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this.activity, MediaProgressActivity.class);
		this.activity.startActivity(intent);
	}

	private void retryMedia() {
		removeFailedMedia();
		if (1 == this.activity.operateType)
			startMediaRestore();
		else
			startMediaBackup();
	}

	/**
	 * Removes entries from the last failed id to the first. With failedIds ascending, e.g. [1,3],
	 * index 3 goes before index 1, so the earlier index still points at the right path. Each index
	 * is an int, so remove(int) removes by position, not by value.
	 */
	private void removeFailedMedia() {
		int size = this.activity.failedIds.size();
		while (size > 0) {
			int index = ((Integer) this.activity.failedIds.get(size - 1))
					.intValue();
			this.activity.mediaPaths.remove(index);
			--size;
		}
	}

	/**
	 * Same back-to-front removal by position as removeFailedMedia, applied to backupApps.
	 */
	private void removeFailedBackupApps() {
		int size = this.activity.failedIds.size();
		while (size > 0) {
			int index = ((Integer) this.activity.failedIds.get(size - 1))
					.intValue();
			this.activity.backupApps.remove(index);
			--size;
		}
	}

	/**
	 * Same back-to-front removal by position, applied to restoreApps.
	 */
	private void removeFailedRestoreApps() {
		int size = this.activity.failedIds.size();
		while (size > 0) {
			int index = ((Integer) this.activity.failedIds.get(size - 1))
					.intValue();
			this.activity.restoreApps.remove(index);
			--size;
		}
	}

	private void startMediaRestore() {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("MEDIA_PATH_LIST",
				this.activity.mediaPaths);
		bundle.putLongArray("MEDIA_FILESIZE_LIST", remainingFileSizes());
		bundle.putInt("MEDIA_TYPE", this.activity.mediaType);
		bundle.putInt("OPERATE_TYPE", 1);
		openProgress(bundle);
	}

	/**
	 * fileSizes is never pruned, so this keeps only the sizes whose index is not in failedIds, in
	 * their original order. This keeps them lined up with the pruned mediaPaths. For example,
	 * sizes [10,20,30] with failedIds [1] give [10,30].
	 */
	private long[] remainingFileSizes() {
		long[] sizes = this.activity.fileSizes;
		long[] remaining = new long[sizes.length - this.activity.failedIds.size()];
		int j = 0;
		for (int i = 0; i < sizes.length; i++) {
			if (!this.activity.failedIds.contains(Integer.valueOf(i)))
				remaining[j++] = sizes[i];
		}
		return remaining;
	}

	private void startMediaBackup() {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("MEDIA_PATH_LIST",
				this.activity.mediaPaths);
		bundle.putInt("MEDIA_TYPE", this.activity.mediaType);
		bundle.putInt("OPERATE_TYPE", 0);
		openProgress(bundle);
	}

	private void startAppBackup() {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("APP_BACKUP_LIST",
				this.activity.backupApps);
		bundle.putInt("MEDIA_TYPE", 3);
		bundle.putInt("OPERATE_TYPE", 0);
		openProgress(bundle);
	}

	private void startAppRestore() {
		Bundle bundle = new Bundle();
		bundle.putInt("MEDIA_TYPE", 3);
		bundle.putInt("OPERATE_TYPE", 1);
		bundle.putInt("APP_RESTORE_METHOD", this.activity.restoreMethod);
		// This key is spelled App_RESTORE_LIST, unlike the all-caps APP_BACKUP_LIST; whatever
		// reads the restore list must use the same spelling.
		bundle.putParcelableArrayList("App_RESTORE_LIST",
				this.activity.restoreApps);
		openProgress(bundle);
	}

	/**
	 * goToLauncher runs before the new progress activity starts. Type 3 retries apps; every other
	 * type retries media.
	 */
	public void onClick(DialogInterface dialog, int which) {
		this.activity.goToLauncher();
		if (this.activity.mediaType == 3)
			retryApps();
		else
			retryMedia();
	}
}
