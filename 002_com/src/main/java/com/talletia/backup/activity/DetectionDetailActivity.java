/*
 * Shows the backup-detection results screen and repairs the problems it lists in background
 * threads. setListView rebuilds the flat elements list (title rows followed by their item rows)
 * from DetectionsMgr, and DetectionsListAdapter asks each element to build its own row view.
 * Repairs run in up to two RepaireTask threads, one for data and one for apps; they update row
 * states, post refreshList to the UI thread and finish in showResultMsg. showResultMsg clears the
 * finished task's field and, during a repair-all once both fields are null, posts
 * showResultActivity to show the summary. The integer repaireAllButtonText works as the repair-all
 * button's state, and login or lock setup come back through onResume using the bReturnFrom flags.
 */
package com.talletia.backup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.activity.lock.numericPassword.SetNumbericPasswordActivity;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupDataUpdateReminder;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.CommonFunctionsStringRes;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.detections.AppDetections;
import com.talletia.backup.detections.DataDetections;
import com.talletia.backup.detections.DetectionItems;
import com.talletia.backup.detections.DetectionsMgr;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.VersionInfo3G;

import java.util.ArrayList;
import java.util.List;

public class DetectionDetailActivity extends Activity{
	/**
	 * Replaced by a new adapter on every setListView call, so views always reflect the latest
	 * elements list.
	 */
	DetectionsListAdapter adapter = null;
	ListView listView;
	/**
	 * Flat list in display order. It is rebuilt by setListView and searched by getListItem and
	 * getListTitle, including from the repair threads.
	 */
	private ArrayList<DetectionsDetailListElementInterface> elements;  
	Context context = null;
	/**
	 * Holds a string resource id that doubles as the repair-all state: repaireAll, then Cancel
	 * while tasks run, canceling after a stop, and reDetect once the summary is shown.
	 */
	int repaireAllButtonText = R.string.repaireAll;
	/**
	 * Set just before leaving for the login flow or the lock setup, and cleared by onResume on the
	 * first return so the reload happens only once.
	 */
	boolean bReturnFromLogin = false;
	boolean bReturnFromLockKey = false;
	/**
	 * Set by startRepaireData and passed to every detection.repair call, so an app repair sees
	 * whatever path the last data repair built, or null if none was started.
	 */
	String repairePath = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_detection_details);
		
		context = this;
		
		listView = (ListView)findViewById(R.id.detection_detail_list);
		// false builds the first view, which includes the title rows with their defect counts.
		setListView(false);
		
		Button btAllRepaire = (Button)findViewById(R.id.detection_detail_repaire_all);
		List<DetectionItems> dataDetections = DetectionsMgr.getInstance().getNeedRepaireDataDetections();
		List<DetectionItems> appDetections = DetectionsMgr.getInstance().getNeedRepaireAppDetections();
		
		// The button is shown only when DetectionsMgr reports data or app problems; the "other"
		// rows are never handled by repair-all.
		if(dataDetections.size() > 0 || appDetections.size() > 0){
			btAllRepaire.setText(repaireAllButtonText);
			btAllRepaire.setOnClickListener(repaireAllListener);
		}else{
			btAllRepaire.setVisibility(View.GONE);
		}
	}

	
	public void OnClickTopBarBack(View v){
		closeSelf();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(bReturnFromLogin){
			bReturnFromLogin = false;
	    	// After login, the list is reloaded only when a token now exists; a cancelled login
	    	// leaves the screen unchanged.
	    	if(CBZteAccountStatus.getInstance().getToken() != null){
	    		
	    		reLoadView();
	    	}
	    }else if(bReturnFromLockKey){
	    	bReturnFromLockKey = false;
	    	// Likewise, a reload after lock setup happens only if the numeric lock actually got
	    	// turned on.
	    	if(LockPreferences.isNumbericLockOpen(context)){
	    		reLoadView();
	    	}
	    }
	}
	
	/**
	 * Marks the detections as stale and either jumps to the summary or rebuilds the list. The
	 * summary is chosen when it is already showing (reDetect) or when the list holds just two
	 * elements. For example, with no backup yet the list is only the "other" title plus its rows,
	 * so two elements means one row, the one the user just handled.
	 */
	private void reLoadView(){
		
		DetectionsMgr.getInstance().setNeedReDetect(true);
		if(repaireAllButtonText == R.string.reDetect || elements.size() == 2){
			showResultActivity();
		}else{
			setListView(false);
		}
	}
	
	/**
	 * bResult true is result mode: title rows are left out and only rows for problems still
	 * reported remain, which showResultActivity counts. Data and app sections are added only when
	 * a backup time exists, and the "other" section always comes last.
	 */
	private void setListView(boolean bResult){
		adapter = new DetectionsListAdapter(this);
		
		elements = new ArrayList<DetectionsDetailListElementInterface>();        
        if(CommonFunctions.getLastBackupTime() != null){
	        setDataDetections(bResult);
	        setAppDetections(bResult);
        }
        setOtherDetections(bResult);
        adapter.addList(elements);
        
		listView.setAdapter(adapter);
	}
	
	/**
	 * Acts on the state held in repaireAllButtonText, not on the button's visible text.
	 */
	OnClickListener repaireAllListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Button btAllRepaire = (Button)v;
			int count = 0;
			switch(repaireAllButtonText){
			case R.string.repaireAll:
				
				// Each section title is switched to WAITING so its own link reads cancel while its
				// task runs.
				if(startRepaireData()){
					count++;
					 getListTitle(R.string.detectionTypeData).setState(STATE_TYPE.STATE_WAITING);
				}
				if(startRepaireApp()){
					count++;
					 getListTitle(R.string.detectionTypeApp).setState(STATE_TYPE.STATE_WAITING);
				}
				// startRepaire* also returns true when a task is already running, so count can be
				// non-zero even if nothing new started; the button moves to Cancel only when count
				// is positive.
				if(count > 0){
					repaireAllButtonText = R.string.Cancel;
					btAllRepaire.setText(repaireAllButtonText);
				}
				
				break;
			case R.string.Cancel:
				
				// The stop methods return true only for a task that exists, so canceling is
				// entered only when something was actually running.
				if(stopRepaireData())
					count++;
				if(stopRepaireApp())
					count++;
				
				if(count > 0){
					
					// The button stays disabled until showResultActivity enables it again after
					// both tasks have reported.
					repaireAllButtonText = R.string.canceling;
					btAllRepaire.setText(repaireAllButtonText);
					btAllRepaire.setEnabled(false);
				}
				
				break;
			// Re-detection was already requested through setNeedReDetect, so closing the screen is
			// enough here.
			case R.string.reDetect:
				closeSelf();
				break;
			default:
				break;
			}
			
		}
    	
    };
    
    RepaireTask repaireDataTask = null;
    RepaireTask repaireAppTask = null;
    /**
     * Returns true if a data task already exists or one was started. Returns false if there is
     * nothing to repair, or if the SD card check or the directory creation fails, which also shows
     * a toast. The version component is cleared before each new run.
     */
    public boolean startRepaireData(){
    	
    	boolean ret = true;
    	if(repaireDataTask == null){
    		List<DetectionItems> list = DetectionsMgr.getInstance().getNeedRepaireDataDetections();
			if(list.size() < 1){
				ret = false;
			}else {
				// The full target path is the data directory joined with the default text file
				// name.
				repairePath = PathInfo.getDataFullPath() + CommonFunctions.getDefaultFileNameTxt();
				if (CommonFunctions.sDcardJudge(context) && CommonFunctionsFile.mkSdDir(repairePath)) {
					VersionInfo3G.getInstance().clearComponent();
					repaireDataTask = new RepaireTask(list);
					repaireDataTask.start();
				}else {
					Toast.makeText(context, R.string.NOSDcard, Toast.LENGTH_SHORT).show();
					ret = false;
				}
			}
    	}
    	return ret;
    }
    
    /**
     * Only sets the cancel flag. The thread still finishes the item it is repairing and then
     * reports through showResultMsg.
     */
    public boolean stopRepaireData(){
    	boolean ret = false;
    	if(repaireDataTask != null){
    		
    		repaireDataTask.cancelTask();
    		// The reference is kept until the thread reaches showResultMsg. The thread still
    		// finishes the item it is repairing and then reports through showResultMsg.
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * Unlike the data path, this starts without any storage check and repairs using the current
     * repairePath.
     */
    public boolean startRepaireApp(){
    	boolean ret = true;
    	
    	if(repaireAppTask == null){
    		List<DetectionItems> list = DetectionsMgr.getInstance().getNeedRepaireAppDetections();
			if(list.size() < 1){
				ret = false;
			}else{
				repaireAppTask = new RepaireTask(list);
				repaireAppTask.start();
			}
    	}
    	return ret;
    }
    
    public boolean stopRepaireApp(){
    	boolean ret = false;
    	if(repaireAppTask != null){
    		// As in stopRepaireData, the reference is kept until the thread reaches
    		// showResultMsg, so startRepaireApp cannot start a second app thread meanwhile.
    		repaireAppTask.cancelTask();
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * Worker thread that repairs one list in order. Cancellation is checked before each item, so
     * the item in progress always completes.
     */
    private class RepaireTask extends Thread {
    	
    	List<DetectionItems> list = null;
    	/**
    	 * volatile because cancelTask is called on the UI thread while run reads the flag on this
    	 * thread.
    	 */
    	private volatile boolean isCancel = false;
    	public RepaireTask(List<DetectionItems> l){
    		list = l;
    		
    	}
    	
    	public void cancelTask(){
			isCancel = true;
		}
    	
		/**
		 * For each detection it finds the row by data type or by package name, marks it WAITING,
		 * repairs it, and marks it SUCCESS or FAILED. isApp becomes true on the first app
		 * detection and selects the log type and the title that gets the result.
		 */
		public void run() {
			int successCount = 0;
			boolean isApp = false;
			// Flags re-detection before any repair, so even a cancelled run makes the detections
			// stale.
			DetectionsMgr.getInstance().setNeedReDetect(true);
			boolean dbFull = false;
			for(DetectionItems detection: list){
				
				DetectionsDetailListItemElement item = null;
				DataDetections dd = null;
				if(detection instanceof DataDetections){
					dd = (DataDetections) detection;
					item = getListItem(dd.getDataType());
				}else if(detection instanceof AppDetections){
					isApp = true;
					AppDetections ad = (AppDetections) detection;
					item = getListItem(ad.getPakName());
				}
				
				// Items left after a cancel keep their current state; rows still INIT are later
				// left out of the log because getResultStr returns null for them.
				if(isCancel){
					break;
				}
				
				// setState returns true for every enum constant, so each change is followed by
				// refreshList, which posts to the UI thread because this runs on the worker
				// thread.
				if(item.setState(STATE_TYPE.STATE_WAITING)){
					refreshList();
				}
				
				int ret = detection.repair(repairePath, context);
				
				// 8193: repaired, 8196: no space left
				if(ret == CommDefine.OKB_TASK_SUCCESS){
					
					successCount++;
					// Only data detections update the reminder, keyed by the ordinal of the data
					// type.
					if(dd != null){
						int dt = dd.getDataType().ordinal();
				
						BackupDataUpdateReminder.getInstance().setProcessNotifyValue(dt);
						BackupDataUpdateReminder.getInstance().writeToPrefsFile(context, dt);
					}
					if(item.setState(STATE_TYPE.STATE_SUCCESS)){
						
						refreshList();
					}
					// Skips the FAILED marking below for a successful item.
					continue;
				}else if(ret == CommDefine.OKB_TASK_DBFULL){
					// A full-storage result is still marked FAILED, but it makes showResultMsg
					// show the not-enough-memory text instead of the fixed count.
					dbFull = true;
				}
				
				if(item.setState(STATE_TYPE.STATE_FAILED)){
					
					refreshList();
				}
			}
			
			// The log is written before showResultMsg, which clears the task field, so the rows
			// still hold this run's states.
			writeLogFile(isApp, list);
    		if(isApp)
    			showResultMsg(successCount, R.string.detectionTypeApp, dbFull);
    		else{
    			showResultMsg(successCount, R.string.detectionTypeData, dbFull);
    			// Version info is written to repairePath and the backed-up bits are sent only when
    			// at least one data item succeeded.
    			if(successCount > 0){
        			VersionInfo3G.getInstance().writeVerInfo2Xml(repairePath);
        			
        			BackupDataUpdateReminder.getInstance().sendBackedBitsToService();
        		}
    		}
    		
    		refreshList();
		}

		
	}
    
    /**
     * Repair state of a row, shared by title and item elements.
     */
    public enum STATE_TYPE {STATE_INIT, STATE_WAITING, STATE_FAILED, STATE_SUCCESS};
    
    /**
     * Runs on the repair thread. It clears the finished task's field so a new repair of that kind
     * can start, then rewrites the matching title. For example, successCount 3 formats fixedNum
     * with 3, unless dbFull replaces it with the memory text. The title also loses its repair link
     * because canBeRepaired becomes false.
     */
    public void showResultMsg(int successCount, int titleID, boolean dbFull){
    	
    	if(titleID == R.string.detectionTypeData){
    		repaireDataTask = null;
    	}else if(titleID == R.string.detectionTypeApp){
    		repaireAppTask = null;
    	}
    	
    	for(DetectionsDetailListElementInterface ele: elements){
    		
    		if(ele instanceof DetectionsDetailListTitleElement){
    			DetectionsDetailListTitleElement title = (DetectionsDetailListTitleElement)ele;
    			if(title.getTitle() == titleID){
    				String result = getNumString(successCount, R.string.fixedNum);
    				if(dbFull){
    					result = getString(R.string.Cloud_not_enough_memory_title);
    				}
    				
    				title.setText(titleID, result, false);
    				title.setState(STATE_TYPE.STATE_INIT);
    			}
    		}
    	}
    	
    	// Only during repair-all: if data finishes while apps still run, repaireAppTask is
    	// non-null and nothing happens; the last task to finish finds both fields null and posts
    	// the summary to the UI thread through the button.
    	if(repaireAllButtonText == R.string.Cancel || repaireAllButtonText == R.string.canceling){
			if(repaireDataTask == null && repaireAppTask == null){
				Button btAllRepaire = (Button)findViewById(R.id.detection_detail_repaire_all);
				btAllRepaire.post(new Runnable(){

					@Override
					public void run() {
						showResultActivity();
					}});
				
			}
		}
    	
    }
    
    /**
     * Counts item rows before and after rebuilding the list in result mode. sucess is the drop in
     * rows; manual is rows without a data type ("other" rows); fail is the remaining rows.
     * Example: 5 rows (3 data, 2 other) become 3 rows (1 data, 2 other), giving sucess 2, fail 1,
     * manual 2.
     */
    protected void showResultActivity(){
		int oldDetectionsCount = 0;
		
		for(DetectionsDetailListElementInterface ele : elements){
			if(ele instanceof DetectionsDetailListItemElement){
				oldDetectionsCount++;
			}
		}
		// Reveals the summary area that holds the result count and, after a cancel, the cancel
		// message.
		findViewById(R.id.detection_result).setVisibility(View.VISIBLE);
		
		setListView(true);
		
		int newDetectionsCount = 0;
		int manualRepaireCount = 0;
		for(DetectionsDetailListElementInterface ele : elements){
			if(ele instanceof DetectionsDetailListItemElement){
				newDetectionsCount ++;
				if(((DetectionsDetailListItemElement)ele).getDataType() == null){
					manualRepaireCount ++;
				}
			}
		}
		int sucess = oldDetectionsCount - newDetectionsCount;
		int fail = newDetectionsCount - manualRepaireCount;
		
		
        
		String resultNum = getResultNumString(sucess,  fail, manualRepaireCount, R.string.repaireResultNum);
        TextView tv = (TextView)findViewById(R.id.detection_result_num);
        tv.setText(resultNum);
        
        // Only a run stopped with the repair-all cancel adds the cancel message to the summary.
        if(repaireAllButtonText == R.string.canceling){
        	tv = (TextView)findViewById(R.id.detection_result_over);
        	tv.setText(R.string.cancelRepaireMsg);
        }
        
        Button btAllRepaire = (Button)findViewById(R.id.detection_detail_repaire_all);
        // The button ends in reDetect, and it is made visible even if onCreate hid it.
        repaireAllButtonText = R.string.reDetect;
		btAllRepaire.setText(repaireAllButtonText);
		btAllRepaire.setEnabled(true);
		btAllRepaire.setVisibility(View.VISIBLE);
	}
    
    /**
     * The resource string must hold one format specifier matching an int, such as the defect or
     * fixed count.
     */
    public String getNumString(int count, int strId){
    	StringBuffer buffer = new StringBuffer();
		
		buffer.append(getString(strId));
		return String.format(buffer.toString(),count);
    }
    
    
    /**
     * Arguments are formatted in the order success, fail, manual, so the resource's specifiers
     * must follow that order.
     */
    public String getResultNumString(int sucess, int fail, int manual, int strId){
    	StringBuffer buffer = new StringBuffer();
		
		buffer.append(getString(strId));
		return String.format(buffer.toString(),sucess, fail, manual);
    }
    
    
    /**
     * Header row for one section; it is also the click listener for its own repair or cancel link.
     */
    public class DetectionsDetailListTitleElement implements DetectionsDetailListElementInterface,OnClickListener {
    	private String description;  
        /**
         * -1 means no title text is set; setText always replaces it.
         */
        private int title = -1; 
        private boolean canBeRepaired = false;
        final int COLOR_RED = 0xFFFF4C4C;
        final int COLOR_BLUE = 0xFF34C3FF;
        final int COLOR_GREY = 0xFF808080;
        int repaireTextID = R.string.repaire;
        int repaireTextColor = 0xFF34C3FF;
        /**
         * INIT resets the link to the blue repair text and WAITING switches it to cancel; FAILED
         * and SUCCESS leave the link unchanged.
         */
        STATE_TYPE stateType = STATE_TYPE.STATE_INIT;
        public void setState(STATE_TYPE state){
        	stateType = state;
        	switch(stateType){
        	case STATE_INIT:
        		repaireTextColor = 0xFF34C3FF;
        		repaireTextID = R.string.repaire;
        		break;
        	case STATE_FAILED:
        		break;
        	case STATE_SUCCESS:
        		break;
        	case STATE_WAITING:
        		repaireTextID = R.string.CANCLE;
        		repaireTextColor = 0xFF34C3FF;
        		break;
        	}
        	
        }
        public int getTitle() {
        	return title;
        }
        public void setText(int title, String description, boolean canBeRepaired) {
            this.title = title;
            this.description=description;
            this.canBeRepaired = canBeRepaired;
        }
        public int getLayoutId() {
            return R.layout.z_detections_detail_list_title;
        }
        @Override
        public View getViewForListElement(LayoutInflater layoutInflater, Context context,View pListView) {
            // A new view is inflated on every call and pListView is ignored.
            LinearLayout listViewElement = (LinearLayout) layoutInflater.inflate(getLayoutId(), null);
            
            
            if (this.title != -1) {
                TextView textTitle = (TextView) listViewElement.findViewById(R.id.detections_list_title_title);
                textTitle.setText(this.title);
            } 
            if(description != null){
	            TextView textDesc = (TextView) listViewElement.findViewById(R.id.detections_list_title_description);
	            if (description != null) {
	                textDesc.setText(description);
	            }
            }
            TextView textRepair = (TextView) listViewElement.findViewById(R.id.detections_list_title_repaire);
            // A repairable title shows the link, drawn red whenever it reads repaire whatever
            // repaireTextColor holds, and hides the OK area.
            if(canBeRepaired){
            	
            	textRepair.setText(repaireTextID);
            	if(repaireTextID == R.string.repaire){
            		textRepair.setTextColor(COLOR_RED);
            	}else{
            		textRepair.setTextColor(repaireTextColor);
            	}
            	
            	textRepair.setVisibility(View.VISIBLE);
            	textRepair.setOnClickListener(this);
            	View view = listViewElement.findViewById(R.id.detection_ok_layout); 
            	view.setVisibility(View.GONE);
            }else{
            	textRepair.setVisibility(View.GONE);
            	boolean isOK = false;
            	// The OK area appears only for data or app titles in SUCCESS state, which
            	// setData/AppDetections set when their list is empty.
            	if(title == R.string.detectionTypeApp || title == R.string.detectionTypeData){
            		if(stateType.equals(STATE_TYPE.STATE_SUCCESS)){
            			isOK = true;
            		}
            	}
            	
            	if(isOK && description != null){
            		View view = listViewElement.findViewById(R.id.detection_ok_layout); 
                	view.setVisibility(View.VISIBLE);
                	TextView textDesc = (TextView) listViewElement.findViewById(R.id.detection_ok_desc);
                	textDesc.setText(description);
            	}
            }
            
            return listViewElement;
        }
        /**
         * The first click starts that section's task and turns the link into a blue cancel. A
         * later click greys it and stops the task; the grey colour then blocks repeated stops.
         */
        @Override
        public void onClick(View v){
        	
        	boolean ret = false;
        	switch (v.getId()) {
            case R.id.detections_list_title_repaire:
            	TextView textRepair = (TextView) v;
            	if(repaireTextID == R.string.repaire){
                		if(title == R.string.detectionTypeData){
                			ret = startRepaireData();
                		}else if(title == R.string.detectionTypeApp){
                			ret = startRepaireApp();
                		}
                		
                		// The link changes only if the start call returned true; a failed SD check
                		// leaves it as repaire.
                		if(ret){
                			repaireTextID = R.string.CANCLE;
                			textRepair.setText(repaireTextID);
                			repaireTextColor = COLOR_BLUE;
                    		textRepair.setTextColor(repaireTextColor);
                		}
                }else{
                		if(repaireTextID == R.string.CANCLE && repaireTextColor != COLOR_GREY){
                			repaireTextColor = COLOR_GREY;
                			textRepair.setTextColor(repaireTextColor);
                			if(title == R.string.detectionTypeData){
                				stopRepaireData();
                			}
                			if(title == R.string.detectionTypeApp){
                				stopRepaireApp();
                			}
                		}
                }  
                break;
        	}
        }
	}
    
    /**
     * One row. mDataType null marks an "other" row (set via setOthersInfo), APPS marks an app row,
     * and any other type marks a data row; every render method branches on that.
     */
    public class DetectionsDetailListItemElement implements DetectionsDetailListElementInterface {
    	DataType mDataType = null;
    	Drawable itemIcon;
    	String itemName = null;
    	String itemState = null;
    	int iconID;
    	String appPakageName = null;
    	/**
    	 * The image currently spinning, kept so clearAnimationRotate can stop it when the row is
    	 * redrawn.
    	 */
    	ImageView waitingImage = null;
    	public void setItemType(DataType dt){
    		mDataType = dt;
    		// Default status text; app rows replace it through setAppInfo.
    		itemState = BackupApplication.getContext().getString(R.string.DataBackup_HasUpdate);
    		
    	}
    	
    	public String getApkPakageName(){
    		return appPakageName;
    	}
    	
    	public DataType getDataType(){
    		return mDataType;
    	}
    	
    	public String getItemName(){
    		return itemName;
    	}
        
        public int getLayoutId() {
            return R.layout.z_detections_detail_list_item;
        }
        @Override
        public View getViewForListElement(LayoutInflater layoutInflater, Context context,View pListView) {
            LinearLayout listViewElement = (LinearLayout) layoutInflater.inflate(getLayoutId(), null);
            // Picks the rendering for the current state, which the repair thread may have changed
            // since the last draw.
            switch(stateType){
            case STATE_INIT:
            	init(listViewElement);
            	break;
            case STATE_FAILED:
            	failed(listViewElement);
            	break;
            case STATE_SUCCESS:
            	success(listViewElement);
            	break;
            case STATE_WAITING:
            	waite(listViewElement);
            	break;
            }
            return listViewElement;
        }
        
        /**
         * Spins the image about its centre, one turn per 1000 ms, repeating until cleared.
         */
        private void startRunningAnimationRotate() {
        	if(waitingImage != null){
            	waitingImage.setBackgroundResource(R.drawable.progress_process);
            	waitingImage.setVisibility(View.VISIBLE);
                RotateAnimation animation_rotate = new RotateAnimation(0f, 360f,
                		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation_rotate.setRepeatCount(Animation.INFINITE);
                animation_rotate.setDuration(1000);
                waitingImage.startAnimation(animation_rotate);
            }
        }
        
        private void clearAnimationRotate(){
        	if(waitingImage != null){
        		waitingImage.clearAnimation();
            	waitingImage.setVisibility(View.GONE);
            	// Nulling the field makes a second clear do nothing.
            	waitingImage = null;
            }
        }
        /**
         * Written by the repair thread through setState and read on the UI thread in
         * getViewForListElement.
         */
        STATE_TYPE stateType = STATE_TYPE.STATE_INIT;
        /**
         * "Other" rows get an action button that reads itemState; data rows show the has-update
         * text; app rows show the detection's result string.
         */
        private void init(LinearLayout ll){
        	if(mDataType == null){
        		ImageView icon = (ImageView)ll.findViewById(R.id.detection_item_icon);
        		icon.setBackgroundResource(iconID);

        		TextView tvItemName = (TextView)ll.findViewById(R.id.detection_item_name);
	
        		tvItemName.setText(itemName);
	
        		Button btRepairBut = (Button)ll.findViewById(R.id.detection_item_repaire);
        		btRepairBut.setText(itemState);
        		btRepairBut.setVisibility(View.VISIBLE);
        		btRepairBut.setOnClickListener(buttonClickListener);
        	}else if(mDataType != DataType.APPS){
        		
        		initData(ll);
        		
        		itemState = BackupApplication.getContext().getString(R.string.DataBackup_HasUpdate);
	
        		TextView tvItemState = (TextView)ll.findViewById(R.id.detection_item_detail);
        		tvItemState.setText(itemState);
        		tvItemState.setVisibility(View.VISIBLE);
        		
        	}else{
        		initApp(ll);
	
        		TextView tvItemState = (TextView)ll.findViewById(R.id.detection_item_detail);
        		tvItemState.setText(itemState);
        		tvItemState.setVisibility(View.VISIBLE);
        	}
        }
        
        /**
         * "Other" rows show the button with no click handler while waiting. Data and app rows
         * start the spinner after initData/initApp has cleared any earlier one.
         */
        private void waite(LinearLayout ll){
        	if(mDataType == null){
        		ImageView icon = (ImageView)ll.findViewById(R.id.detection_item_icon);
        		icon.setBackgroundResource(iconID);

        		TextView tvItemName = (TextView)ll.findViewById(R.id.detection_item_name);
	
        		tvItemName.setText(itemName);
	
        		Button btRepairBut = (Button)ll.findViewById(R.id.detection_item_repaire);
        		btRepairBut.setText(itemState);
        		btRepairBut.setVisibility(View.VISIBLE);
        	}else if(mDataType != DataType.APPS){
        		
        		initData(ll);
        		
        		waitingImage = (ImageView)ll.findViewById(R.id.detection_item_wait);
        		startRunningAnimationRotate();
        	}else{
        		initApp(ll);
	
        		waitingImage = (ImageView)ll.findViewById(R.id.detection_item_wait);
        		startRunningAnimationRotate();
        	}
        }
        /**
         * Same layout as the waiting state, but with the success image in place of the spinner.
         */
        private void success(LinearLayout ll){
        	if(mDataType == null){
        		ImageView icon = (ImageView)ll.findViewById(R.id.detection_item_icon);
        		icon.setBackgroundResource(iconID);

        		TextView tvItemName = (TextView)ll.findViewById(R.id.detection_item_name);
	
        		tvItemName.setText(itemName);
	
        		Button btRepairBut = (Button)ll.findViewById(R.id.detection_item_repaire);
        		btRepairBut.setText(itemState);
        		btRepairBut.setVisibility(View.VISIBLE);
        		
        	}else if(mDataType != DataType.APPS){
        		
        		initData(ll);
        		
        		ImageView image = (ImageView)ll.findViewById(R.id.detection_item_wait);
        		image.setBackgroundResource(R.drawable.repaire_success);
        		image.setVisibility(View.VISIBLE);
        		
        	}else{
        		initApp(ll);
	
        		ImageView image = (ImageView)ll.findViewById(R.id.detection_item_wait);
        		image.setBackgroundResource(R.drawable.repaire_success);
        		image.setVisibility(View.VISIBLE);
        		
        	}
        }
        /**
         * Same layout, with the failure image.
         */
        private void failed(LinearLayout ll){
        	if(mDataType == null){
        		ImageView icon = (ImageView)ll.findViewById(R.id.detection_item_icon);
        		icon.setBackgroundResource(iconID);

        		TextView tvItemName = (TextView)ll.findViewById(R.id.detection_item_name);
	
        		tvItemName.setText(itemName);
	
        		Button btRepairBut = (Button)ll.findViewById(R.id.detection_item_repaire);
        		btRepairBut.setText(itemState);
        		btRepairBut.setVisibility(View.VISIBLE);
        	}else if(mDataType != DataType.APPS){
        		
        		initData(ll);
        		
        		ImageView image = (ImageView)ll.findViewById(R.id.detection_item_wait);
        		image.setBackgroundResource(R.drawable.repaire_failed);
        		image.setVisibility(View.VISIBLE);
        		
        	}else{
        		initApp(ll);
	
        		ImageView image = (ImageView)ll.findViewById(R.id.detection_item_wait);
        		image.setBackgroundResource(R.drawable.repaire_failed);
        		image.setVisibility(View.VISIBLE);
        	}
        }
        
        /**
         * Also overwrites itemName with the localized data name, which writeLogFile later prints.
         */
        private void initData(LinearLayout ll){
        	ImageView icon = (ImageView)ll.findViewById(R.id.detection_item_icon);
        	icon.setBackgroundResource(CommonFunctions.getDataIconRes(mDataType));

    		TextView tvItemName = (TextView)ll.findViewById(R.id.detection_item_name);
    		itemName = getString(CommonFunctionsStringRes.getDataNameRes(mDataType));
    		tvItemName.setText(itemName);
    		clearAnimationRotate();
        }
        /**
         * The icon is set only when the app detection supplied one.
         */
        private void initApp(LinearLayout ll){
        	if(itemIcon != null){
            	ImageView icon = (ImageView)ll.findViewById(R.id.detection_item_icon);
            	icon.setBackgroundDrawable(itemIcon);
        	}
            
    		TextView tvItemName = (TextView)ll.findViewById(R.id.detection_item_name);
    		tvItemName.setText(itemName);
    		clearAnimationRotate();
        }
        
        public void setAppInfo(Drawable icon, String name, String state, String pakName){
        	itemIcon = icon;
        	itemName = name;
        	itemState = state;
        	appPakageName = pakName;
        }
        
        /**
         * iconID also serves as the key onClickOtherButton uses to choose the action for this row.
         */
        public void setOthersInfo(int drawableID, String name, String state){
        	iconID = drawableID;
        	itemName = name;
        	itemState = state;
        }
        
        
        View.OnClickListener buttonClickListener = new OnClickListener() {            
            @Override
            public void onClick(View v) {
                onClickOtherButton(iconID);
            }
        };
		
		/**
		 * Returns true for all four constants; callers use the result only to decide whether to
		 * refresh.
		 */
		public boolean setState(STATE_TYPE state){
			
			boolean ret = true;
			stateType = state;
        	switch(stateType){
        	case STATE_INIT:
        		break;
        	case STATE_FAILED:
        		break;
        	case STATE_SUCCESS:
        		break;
        	case STATE_WAITING:
        		break;
        	default:
        		ret = false;
        	}
			
			return ret;
		}
		
		public STATE_TYPE getState(){
			
			return stateType;
		}
    }
    
    /**
     * Returns the first row whose data type equals dataType, or null if none matches.
     */
    private DetectionsDetailListItemElement getListItem(DataType dataType){
    	
    	DetectionsDetailListItemElement ret = null;
    	
    	for(DetectionsDetailListElementInterface ele : elements){
			if(ele instanceof DetectionsDetailListItemElement){
				DetectionsDetailListItemElement item = (DetectionsDetailListItemElement)ele;
				DataType dt = item.getDataType();
				if(dt != null && dt.equals(dataType)){
					ret = item;
					break;
				}
			}
		}
    	
    	return ret;
    }
    
    /**
     * Returns the first title with the given resource id, or null if none matches.
     */
    private DetectionsDetailListTitleElement getListTitle(int titleID){
    	
    	DetectionsDetailListTitleElement ret = null;
    	
    	for(DetectionsDetailListElementInterface ele : elements){
			if(ele instanceof DetectionsDetailListTitleElement){
				DetectionsDetailListTitleElement title = (DetectionsDetailListTitleElement)ele;
				if(title.getTitle() == titleID){
					ret = title;
					break;
				}
			}
		}
    	
    	return ret;
    }
    
    /**
     * Returns the first row whose package name equals pakageName, or null if none matches.
     */
    private DetectionsDetailListItemElement getListItem(String pakageName){
    	
    	DetectionsDetailListItemElement ret = null;
    	
    	for(DetectionsDetailListElementInterface ele : elements){
			if(ele instanceof DetectionsDetailListItemElement){
				DetectionsDetailListItemElement item = (DetectionsDetailListItemElement)ele;
				String pakName = item.getApkPakageName();
				if(pakName != null && pakName.equals(pakageName)){
					ret = item;
					break;
				}
			}
		}
    	
    	return ret;
    }
    
    /**
     * Posts to the list view so notifyDataSetChanged runs on the UI thread, which lets the repair
     * threads call it.
     */
    private void refreshList(){
    	listView.post(new Runnable(){

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}});
    }
    
    /**
     * Never-backed-up opens the backup screen and closes this one. Not-logged-in starts the auth
     * flow and sets the flag that onResume checks. For the lock, a stored key turns the lock on
     * and reloads at once; otherwise password setup opens with OpenLock and the return is flagged.
     */
    private void onClickOtherButton(int iconID){
    	
    	if(iconID == R.drawable.never_backup_icon){
    		Intent intent = new Intent();
			intent.setClass(this, DataDetailBackupActivity.class);
			startActivity(intent);
    		//jump to backup activity
			closeSelf();
			
    	}else if(iconID == R.drawable.not_login){
    		CommonFunctions.prepareAuthEnvir(this, true);
    		
    		bReturnFromLogin = true;
    	}else if(iconID == R.drawable.lock_key){
    		//lock key open
    		if(LockPreferences.getNumbericLockKey(context) != null){
    			LockPreferences.setNumbericLockOpen(context, true);
	    		reLoadView();
    		}else{
    			Intent intent = new Intent();
    			intent.setClass(context, SetNumbericPasswordActivity.class);
    			intent.putExtra("OpenLock", true);
    			startActivity(intent);
    			bReturnFromLockKey = true;
    		}
    	}
    }
    
    
    
    /**
     * Normal mode adds a title (repairable with the defect count, or a non-repairable SUCCESS "all
     * backed up") before one row per detection. Example: 3 detections give a defectsNum title
     * formatted with 3 and three rows. Result mode adds only the rows.
     */
    private void setDataDetections(boolean bResult) {
    	
        List <DetectionItems> list = DetectionsMgr.getInstance().getNeedRepaireDataDetections();
        if(list.isEmpty()){
            
            if(!bResult){
	        	DetectionsDetailListTitleElement ele = setTitleElement(R.string.detectionTypeData, getString(R.string.allDataBackuped), false);
	        	ele.setState(STATE_TYPE.STATE_SUCCESS);
            }
        }else{
        	if(!bResult)
        		setTitleElement(R.string.detectionTypeData, getNumString(list.size(), R.string.defectsNum), true);
        	
            for(DetectionItems item: list){
            	// The data list is cast element by element to DataDetections.
            	DataDetections dd = (DataDetections)item;
            	
            	DetectionsDetailListItemElement ele = new DetectionsDetailListItemElement();
            	ele.setItemType(dd.getDataType());
            	
            	elements.add(ele);
            }
        }
	}
    
    /**
     * Same layout as the data section; each row carries the app's icon, name, result text and
     * package name for later lookup.
     */
    private void setAppDetections(boolean bResult) {
    	
        List <DetectionItems> list = DetectionsMgr.getInstance().getNeedRepaireAppDetections();
        if(list.isEmpty()){
            
            if(!bResult){
            	DetectionsDetailListTitleElement ele = setTitleElement(R.string.detectionTypeApp, getString(R.string.allAppBackuped), false);
            	ele.setState(STATE_TYPE.STATE_SUCCESS);
            }
        }else{
        	if(!bResult)
        		setTitleElement(R.string.detectionTypeApp, getNumString(list.size(), R.string.defectsNum), true);
        	
            for(DetectionItems item: list){
            	AppDetections ad = (AppDetections)item;
            	
            	DetectionsDetailListItemElement ele = new DetectionsDetailListItemElement();
            	ele.setItemType(DataType.APPS);
            	ele.setAppInfo(ad.getAppIcon(), ad.getAppName(), ad.getResultString(), ad.getPakName());
            	
            	elements.add(ele);
            }
        }
		
	}
    
    /**
     * Checks up to three conditions in order: never backed up, not logged in, lock off. The title
     * is not repairable and appears only in normal mode. Example: no backup and no token give
     * count 2 and two rows after the title.
     */
    private void setOtherDetections(boolean bResult) {
    	
    	DetectionsDetailListItemElement neverBackupElement = null;
    	DetectionsDetailListItemElement notLoginElement = null;
    	DetectionsDetailListItemElement lockElement = null;
    	int count = 0;
    	if(CommonFunctions.getLastBackupTime() == null){
    		count++;
    		 neverBackupElement = new DetectionsDetailListItemElement();
    		 neverBackupElement.setOthersInfo(R.drawable.never_backup_icon, getString(R.string.neverBackup), getString(R.string.Backup));
    	}
    	if(CBZteAccountStatus.getInstance().getToken() == null){
    		count++;
    		notLoginElement = new DetectionsDetailListItemElement();
    		notLoginElement.setOthersInfo(R.drawable.not_login, getString(R.string.AccountNoLogin), getString(R.string.login));
    		
    	}
    	if(! LockPreferences.isNumbericLockOpen(context)){
    		count++;
    		lockElement = new DetectionsDetailListItemElement();
    		lockElement.setOthersInfo(R.drawable.lock_key, getString(R.string.lockGuideTitle), getString(R.string.Open));
    	}
    	
    	// The title is added before the rows so it is drawn above them.
    	if(count > 0 && ! bResult){
    		setTitleElement(R.string.detectionTypeOther, getNumString(count, R.string.defectsNum), false);
    	}
    	
    	if(neverBackupElement != null){
    		elements.add(neverBackupElement);
    	}
    	
    	if(notLoginElement != null){
    		elements.add(notLoginElement);
    	}
    	
    	if(lockElement != null){
    		elements.add(lockElement);
    	}
    	
    }
 
    /**
     * Appends at once, so the order of calls sets the display order.
     */
    private DetectionsDetailListTitleElement setTitleElement(int title, String description, boolean bCanBeRepaired){
    	DetectionsDetailListTitleElement ele = new DetectionsDetailListTitleElement();
	    ele.setText(title, description, bCanBeRepaired);
	    elements.add(ele);
	    return ele;
    }
    
    
	
    private void closeSelf() {
        this.finish();
    }
    
    /**
     * Common contract for title and item rows so the adapter can render either without knowing its
     * type.
     */
    public interface DetectionsDetailListElementInterface {
        public View getViewForListElement(LayoutInflater layoutInflater, Context context,View pListView);
        public int getLayoutId();
    }
    
    public void showCancelWaring(){
    	Toast.makeText(this, R.string.cancelRepaireMsg, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    @SuppressLint("Override")
    public void onBackPressed() {
    	// Running tasks are only flagged to stop and a toast is shown; the screen closes anyway
    	// while the threads finish their current item.
    	if(repaireAppTask != null || repaireDataTask != null){
    		stopRepaireData();
    		stopRepaireApp();
    		showCancelWaring();
    	}
    	closeSelf();
    }
    
    /**
     * Keeps its own list filled by addList. Every row reports disabled, so taps reach only the
     * buttons and links inside the row views.
     */
    public class DetectionsListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        protected ArrayList<DetectionsDetailListElementInterface> resultList;
        public DetectionsListAdapter(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            this.resultList = new ArrayList<DetectionsDetailListElementInterface>();
            
        }
        @Override
        public int getCount() {
            return this.resultList.size();
        }
        @Override
        public Object getItem(int position) {
            return this.resultList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the list is rebuilt rather than changed in place.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetectionsDetailListElementInterface element = this.resultList.get(position);
            // Passes convertView along, but both element types inflate a fresh view.
            return element.getViewForListElement(this.layoutInflater, this.context, convertView);
        }
       
        @Override
        public boolean isEnabled(int position){
            return false;
        }
        
        /**
         * Copies the element references at call time, so setListView calls it only after the list
         * is complete.
         */
        public void addList(List<DetectionsDetailListElementInterface> list){
        	resultList.addAll(list);
        }
    }
    

    /**
     * Builds one log entry per task. Each row that has left INIT adds a "name result" line, and
     * the lines are joined by newlines. Rows still INIT after a cancel are left out.
     */
    private void writeLogFile(boolean isApp, List<DetectionItems> list){
		

		int processType = 0;
		// 3: app repair log, 1: data repair log
		if(isApp){
			
			processType = 3;
		}else{

			processType = 1;
		}
		
		// Every entry is written with position 1, the current date and an empty second string.
		int position = 1;
		String date = CommonFunctions.getCurrentDate();
		StringBuffer buf = new StringBuffer();
		
		for(DetectionItems detection: list){
			DetectionsDetailListItemElement item = null;
			if(isApp){
				AppDetections ad = (AppDetections)detection;
				item = getListItem(ad.getPakName());
			}else{
				if(detection instanceof DataDetections){
					DataDetections dd = (DataDetections) detection;
					item = getListItem(dd.getDataType());
				}
				
			}
			
			String ret = getResultStr(item.getState());
			
			if(ret != null){
				if(buf.length() > 0){
					buf.append("\n");
				}
				
				buf.append(item.getItemName() + " " + ret);
			}
		}
		
		LogFile.getInstance().setLogFile(new LogEntry(processType, "", position, date, buf.toString()));
    }
    
    /**
     * Maps WAITING to the cancel text and SUCCESS or FAILED to the result texts; INIT yields null,
     * which writeLogFile skips.
     */
    private String getResultStr(STATE_TYPE stateType){
    	
    	String ret = null;
    	if(stateType.equals(STATE_TYPE.STATE_WAITING)){
			ret = getString(R.string.CANCLE);
		}else if(stateType.equals(STATE_TYPE.STATE_SUCCESS)){
			ret = getString(R.string.BackResSuccess);
		}else if(stateType.equals(STATE_TYPE.STATE_FAILED)){
			ret = getString(R.string.BackResFail);
			
		}
    	
    	return ret;
    }
}
