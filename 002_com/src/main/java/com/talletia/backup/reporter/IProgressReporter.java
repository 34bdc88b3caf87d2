/*
 * Declares the progress events that a backup or restore run reports, and the integer codes that
 * identify them when they are sent as message what values.
 */
package com.talletia.backup.reporter;

import com.talletia.backup.composer.Composer;

public interface IProgressReporter {
	/**
	 * Codes are chained from zero, each one more than the constant it names. Inserting a constant
	 * shifts every code after it, along with any receiver that switches on the numbers.
	 */
	public final static int REPORT_START = 0;
	public final static int REPORT_PROCESS = REPORT_START + 1;
	public final static int REPORT_END = REPORT_PROCESS + 1;
	public final static int REPORT_COMPOSER_COUNTS = REPORT_END + 1;
	public final static int REPORT_COMPLETED = REPORT_COMPOSER_COUNTS + 1;
	public final static int REPORT_ZIPPED = REPORT_COMPLETED + 1;
	public final static int REPORT_CLOUDBACKUP_FINISH = REPORT_ZIPPED + 1;
	public final static int REPORT_CLOUDRESTORE_FINISH = REPORT_CLOUDBACKUP_FINISH + 1;
	public final static int REPORT_CLOUDDOWNLOAD_STATUS = REPORT_CLOUDRESTORE_FINISH + 1;
	public final static int REPORT_CRYPT_STATUS = REPORT_CLOUDDOWNLOAD_STATUS + 1;
	public final static int REPORT_CLOUD_RESTORE_START = REPORT_CLOUDDOWNLOAD_STATUS + 1;
	public final static int REPORT_RESTORE_CONTACT_FAIL = REPORT_CLOUD_RESTORE_START + 1;
	/**
	 * Set directly rather than chained, so it stays 12 however the chain above changes.
	 */
	public final static int REPORT_FAKE_PROCESS = 12;
	/**
	 * Fixed at 100, outside the range the chained codes reach.
	 */
	public final static int SHOW_RESTORE_CONTACT_FAILED_DIALOG = 100;

	public void postMsgAllComposerDataCount(int count);

	public void postMsgComposerZipedCompleted(int prosessState);

	public void updateStartStauts(Composer composer);

	/**
	 * Takes the whole composer so that an implementation can read its type, position and
	 * attachment itself.
	 */
	public void updateProcessStatus(Composer composer);

	public void updateEndStatus(int currentState, int errorNumber);

	public void postMsgAllComposerCompleted();

	void updateCloudBackupFinish(int currentState);

	void updateCloudRestoreFinish(int currentState);

	public void cloudRestoreStart();

	public void updateCloudDownloadStatus(int currentState);

	public void cryptStatus(int currentState);

	public void updateRestoreFailed();

};
