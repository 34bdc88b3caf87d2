package com.talletia.backup.detections;

import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;

public class DataDetections extends DetectionItems {
	private DataType dataType = null;
	/**
	 * This is a no-op reporter, so a repair backup runs without sending any progress or status
	 * messages.
	 */
	IProgressReporter reporter = new IProgressReporter(){

		@Override
		public void postMsgAllComposerDataCount(int dataCount) {
			
		}

		@Override
		public void updateProcessStatus(Composer composer) {
			
		}

		@Override
		public void updateStartStauts(Composer composer) {
			
		}

		@Override
		public void updateEndStatus(int dataType, int result) {
			
		}

		@Override
		public void postMsgAllComposerCompleted() {
			
		}

		@Override
		public void postMsgComposerZipedCompleted(int result) {
			
		}

		@Override
		public void updateRestoreFailed() {
			
		}

		@Override
		public void updateCloudDownloadStatus(int restoreStatus) {
			
		}

		@Override
		public void cloudRestoreStart() {
		}

		@Override
		public void updateCloudRestoreFinish(int restoreResult) {
			
		}

		@Override
		public void cryptStatus(int cryptStatus) {
			
		}

		@Override
		public void updateCloudBackupFinish(int result) {
			
		}
		
	};
	
	public DataDetections(DataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public void detect() {
		if (CommonFunctions.isBackupDataUpdated(dataType)) {
			state = DetectResults.Need_Backup_Updates;
		}
		else {
			state = DetectResults.Perfection;
		}
	}

	@Override
	public int getScore() {
		if (state.equals(DetectResults.Perfection) ||
				state.equals(DetectResults.Ignore) 
				) {
			return 0;
		}

		return originalScore();
	}

	@Override
	public int repair(String destPath, Context context) {
		BackupParameter bp = new BackupParameter(dataType, null);	
		Composer composer = ComposerFactory.createBackupComposerEntity(bp, context);		
		// Unlike an app repair, data is written to the caller's destPath.
		composer.setOutPath(destPath);
		composer.setReporter(reporter);				
		composer.init();
		
		int result = composer.compose();
		Logging.d("DataDetections:" + composer.getName() + " result:" + result);
		// Only a compose result of 8193 marks the item as Perfection and registers the composer.
		if ( result == CommDefine.OKB_TASK_SUCCESS) {
			state = DetectResults.Perfection;
			//图片备份结果不必要在下面的相关列表中显示成功
			if(!DataType.GALLERY.equals(dataType))
				VersionInfo3G.getInstance_2().addComponent(composer);
		}	

		return result;
	}
	
	/**
	 * Per-type penalties are: PHONEBOOK -20, SMS, MMS and NOTES -5 each, and anything else -2. For
	 * example, all four named types together give -35. DetectionsMgr caps the data total at -50.
	 */
	private int originalScore() {
		switch (dataType) {
		
		case PHONEBOOK:
			return -20;
		case SMS:
		case MMS:
		case NOTES:
			return -5;
			
		default:
			return -2;
		}
	}
	
	public DataType getDataType() {
		return dataType;
	}
	
	

}
