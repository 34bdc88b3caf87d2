package com.talletia.backup.detections;

import android.content.Context;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.mmi.R;

/**
 * This base item's detect does nothing, its repair reports 8193 (the value subclasses treat as
 * success), and its score is 0.
 */
public class DetectionItems {
	public enum DetectResults{
		Not_Dectected,
		Perfection,
		Not_Backup,
		Need_Backup_Updates,
		Ignore,
	}
	
	/**
	 * The state stays Not_Dectected until detect() runs.
	 */
	protected DetectResults  state = DetectResults.Not_Dectected;
	
	public void detect(){
		
	}
	
	public int repair(String destPath, Context context){
		return CommDefine.OKB_TASK_SUCCESS;
	}
	
	public int getScore(){
		return 0;
	}
	
	public String getResultString(){
		switch (state) {
		case Not_Backup:
			return BackupApplication.getContext().getString(R.string.app_unbackup);
		case Need_Backup_Updates:
			return BackupApplication.getContext().getString(R.string.DataBackup_HasUpdate);

		case Not_Dectected:
		case Perfection:
		default:
			break;
		}
	
		// States other than Not_Backup and Need_Backup_Updates have no result text and return
		// null.
		return null;
	}
	
	public boolean ignore(){
		return false;
	}
	
	public boolean setIgnore(){
		return false;
	}
	
	public DetectResults getDetectResult(){
		return state;
	}

}
