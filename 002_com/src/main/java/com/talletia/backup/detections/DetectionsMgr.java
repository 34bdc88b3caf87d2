package com.talletia.backup.detections;

import android.content.pm.PackageInfo;

import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.application.AppsGetAppsInfo;
import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.detections.DetectionItems.DetectResults;

import java.util.ArrayList;
import java.util.List;

public class DetectionsMgr {
	private static DetectionsMgr instance = new DetectionsMgr();
	private List<DataDetections> dataDetections = null;
	private List<AppDetections> appDetections = null;
	private CallBackInterface callBack = null;
	private boolean bNeedReDetect = false;
	
	private DetectionsMgr(){
		super();
	}
	
	/**
	 * The score range is MaxScore 100 plus three capped penalties: data down to -50, apps down to
	 * -30 and others down to -20. The lowest total is therefore 0.
	 */
	private final int MaxScore = 100;              // 手机安全最高分值
	/**
	 * Must equal the number of detection threads started in startDetect, each of which calls
	 * onDectionOver once.
	 */
	private final int MaxDetections = 3;            // 安全项目类型数目
	private int finishDetections = 0;               // 结束检测的项目数

	/*
	 * 数据检查的分值
	 */
	private int dataScore = 0;

	/*
	 * 软件检查的分值
	 */
	private int appScore = 0;

	/*
	 * 其他项检查的分值
	 */
	private int othersSore = 0;


	public static DetectionsMgr getInstance(){
		return instance;
	}
	
	
	/**
	 * Each run resets all scores, the finish count and the re-detect flag before starting, so a
	 * repeat run does not add to old penalties.
	 */
	public void startDetect(CallBackInterface callback){
		callBack = callback;
		finishDetections = 0;
		dataScore = 0;
		appScore = 0;
		othersSore = 0;
		bNeedReDetect = false;
		
		// The lists are created before the threads start, so the clear() in detectData and
		// detectApp always has a list to work on.
		dataDetections = new ArrayList<DataDetections>();
		appDetections = new ArrayList<AppDetections>();
        new Thread() {

			@Override
			public void run() {
				detectData();
			}
			
		}.start();
		new Thread() {

			@Override
			public void run() {
				detectApp();
			}
			
		}.start();
		new Thread() {

			@Override
			public void run() {
				detectOthers();
			}
			
		}.start();
        

	}

	protected void detectOthers() {
    	//是否已登陆云备份用户，未登陆减10分；
    	if(CBZteAccountStatus.getInstance().getToken() ==null){
    		// Two 10-point penalties give a lowest value of -20 for the other items.
    		othersSore = othersSore-10;
    		callBack.update();
    	}
    		
    	//是否开启密码锁，没有开启减10分；
    	if(!LockPreferences.isNumbericLockOpen(BackupApplication.getContext())){
    		othersSore = othersSore-10;
    		callBack.update();
    	}
    		
        onDectionOver();

		
	}


	protected void detectApp() {
		appDetections.clear();
        AppsGetAppsInfo appsInfo = new AppsGetAppsInfo();
        List<PackageInfo> su_appsInfo = appsInfo
                .getAllApkPakages();
        for(PackageInfo pi : su_appsInfo){
        	AppDetections detection = new AppDetections(pi);
        	detection.detect();
        	if(detection.getDetectResult().equals(DetectResults.Need_Backup_Updates)
        		|| detection.getDetectResult().equals(DetectResults.Not_Backup)){
        		appDetections.add(detection);
        		
        		// The running total is clamped at -30. Once clamped, further apps change nothing,
        		// so update() is not called for them.
        		int mScore = appScore + detection.getScore();
        		if(mScore < -30){
        			mScore = -30;
        		}
        		
        		
        		if (mScore!=appScore){
        			appScore = mScore;
        			callBack.update();
        		}
        	}
        	
        }

        onDectionOver();
		
	}

	protected void detectData() {
		dataDetections.clear();
		
		List<DataType> dataTypes = DataTypeList.getDataTypeList();
		dataScore = 0;
		for(DataType type : dataTypes){
			DataDetections detection = new DataDetections(type);
			detection.detect();
			// Only Need_Backup_Updates is checked, because DataDetections never reports
			// Not_Backup.
			if (detection.getDetectResult().equals(DetectResults.Need_Backup_Updates)) {
				dataDetections.add(detection);
				
				// For example, PHONEBOOK -20 plus SMS -5 plus MMS -5 gives -30, which is still
				// above the -50 floor.
				int mScore = dataScore + detection.getScore();
				
				if(mScore < -50){
					mScore = -50;
				}
				if (mScore!=dataScore){
					dataScore = mScore;
					callBack.update();
				}
				
			}
			
		}
		onDectionOver();	
	}
	
	private synchronized void onDectionOver()
	{		
		//在各个分类的检测函数中调用onDectionOver
		//当所有检测结束，回调UI
		if (finishDetections < MaxDetections) {
			finishDetections++;
		}
		
		// over() fires on the call that brings the count up to MaxDetections.
		if (finishDetections == MaxDetections) {
			callBack.over();
		}
	}

	public int getScore() {
		return MaxScore+dataScore+appScore+othersSore;
	}


	/**
	 * Returns an empty list if no detection has been started yet.
	 */
	public List<DetectionItems> getNeedRepaireDataDetections() {
		List<DetectionItems> list = new ArrayList<DetectionItems>();
		
		if (dataDetections != null) {
			for (DataDetections item : dataDetections) {
				DetectResults state = item.getDetectResult();
				if (state.equals(DetectResults.Not_Backup) || 
						state.equals(DetectResults.Need_Backup_Updates)) {
					list.add(item);
				}
				
			}
			
		}
		
		return list;
	}

	public List<DetectionItems> getNeedRepaireAppDetections() {
		List<DetectionItems> list = new ArrayList<DetectionItems>();
		
		if (appDetections != null) {
			for (AppDetections item : appDetections) {
				DetectResults state = item.getDetectResult();
				if (state.equals(DetectResults.Not_Backup) || 
						state.equals(DetectResults.Need_Backup_Updates)) {
					list.add(item);
				}				
			}			
		}

		return list;

	}
	
	public void setNeedReDetect(boolean value) {
		bNeedReDetect = value;
	}
	
	public boolean needReDetect() {
		return bNeedReDetect;
	}

	

}
