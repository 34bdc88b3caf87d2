/*
 * Drives a backup run. startBackup creates the output folder, asks ComposerFactory for one
 * composer per BackupItem, posts the summed total, then runs every composer in order against the
 * shared output path before calling the subclass hook doBackup. Successful results are registered
 * in VersionInfo3G and written to the output folder, and if nothing succeeds the whole folder is
 * deleted. Cancellation surfaces as CloudBackupNetworkException, which ends the run without a
 * completed message, while any other exception still posts it; both clear the output unless the
 * first item is APPS.
 */
package com.talletia.backup.engine;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份逻辑控制传送数据，提供composer列表
 */
public abstract class BackupEngine {
	protected static final String TAG = "BackupEngine";
	protected boolean canceled;
	protected String outPath;
	protected String basePath;
	protected List composers;
    protected IProgressReporter reporter;
    protected Context context;
    public String getBasePath() {
		return basePath;
	}

	public BackupEngine(Context context, IProgressReporter reporter,String outPath){
    	this.context = context;
    	this.reporter =reporter;
    	this.outPath = outPath;
    	this.composers=new ArrayList();
    	
    }
    
    private void addComposer(Composer composer) {
    	if(composer!=null){
    		composer.setReporter(reporter);
    		composers.add(composer);
    	}
	}
    
    protected abstract void doBackup() throws IOException;
    
    /**
     * Creating outPath must succeed first, and the media scan runs before any composer exists.
     */
    private boolean setupComposers(List data) {
    	Log.d(TAG, "setupComposer begin...");
    	// 建立件夹结构
		if (isPathAvailable()) {
			new FileHelper().scanMedia(outPath, context);
			boolean created = createComposers(data);
			Log.d(TAG, "setupComposer finish");
			return created;
		}
		Log.e(TAG, "setupComposer failed");
		return false;
	}
    
    /**
     * Returns false at the first item the factory cannot map; composers created before it remain
     * added.
     */
    private boolean createComposers(List data) {
		for (BackupItem backupItem : (List<BackupItem>) data) {
			Composer composer = ComposerFactory.createComposer(backupItem,context);
			if (composer == null) {
				return false;
			} else {
				addComposer(composer);
			}
		}
		return true;
	}
    
    private void clearCloudData(){
    	FileHelper.deleteDirectoryByPath(outPath);
    }
    
    /**
     * Composers run strictly in list order. A canceled composer or a canceled result throws, which
     * skips the folder cleanup and the version-info write at the end.
     */
    private void runBackupThread() throws CloudBackupNetworkException {
		Log.d(TAG, "BackupThread begin...");
		boolean needRmEmptyDir = true;
		boolean needWriteVerInfo = false;
		for (int i = 0; i < composers.size(); i++) {
			Composer composer = (Composer) composers.get(i);
			Logger.debug("Backup->composer:"+composer.getName()+" start...");
			composer.setOutPath(outPath);

			if (composer.isCancel()) {
				Logger.debug("Backup->startComposer:"+composer.getName()+" canceled");
				throw new CloudBackupNetworkException("backup canceld.");
			}
			// 初始化(打开数据库等操作)
			composer.init();
			composer.onStart();
			Logger.debug("BackupThread-> composer:"+composer.getName()+" init finish");

			// 这里就是真实操作某项数据备份的过程
			int result = composer.compose();
			// 后处理
			composer.onEnd(result);
			Logger.debug("BackupThread-> composer:"+composer.getName()+" finish");

			// 8193: success, 8195: canceled, 8198: nothing to back up
			if (result == CommDefine.OKB_TASK_SUCCESS) {
				// APPS and GALLERY successes keep the folder but are not added to the version
				// info, so on their own they never trigger the XML write.
				if(!(DataType.APPS.equals(composer.getType())||DataType.GALLERY.equals(composer.getType()))){
					VersionInfo3G.getInstance().addComponent(composer);
					needWriteVerInfo = true;
					needRmEmptyDir = false;
				}else{
					needRmEmptyDir = false;
					
				}
			} else if (result == CommDefine.OKB_TASK_CANCEL) {
				throw new CloudBackupNetworkException("backup canceld.");
			}else {
				// Any other result except OKB_TASK_EXIST has its partial output removed with
				// clearData. The loop then moves on, so one failure does not stop later composers.
				if(CommDefine.OKB_TASK_EXIST != result){
					Logger.debug("backup " + composer.getName()+" result="+result+",clear tmp data");
					composer.clearData();
				}
			}
		}
		// For example, if three composers all fail, needRmEmptyDir stays true and the whole
		// outPath is deleted.
		if(needRmEmptyDir){
			deleteEmptyOutput();
		}
		if(needWriteVerInfo){
			VersionInfo3G.getInstance().writeVerInfo2Xml(outPath);
		}
	}
    
    private boolean isPathAvailable() {
		
		return FileUtils.makeDirs(outPath);
	}
    
    private void deleteEmptyOutput() {
		FileHelper.deleteDirectoryByPath(outPath);
	}
    
    /**
	 * 开始备份，先决条件，路径可用
	 * 
	 * @param data 备份数据列表
	 * @return whether the backup completed
	 */
	public boolean startBackup(List data) {
		try {
			if (!setupComposers(data)) {
				Logger.e("setupComposer failed.");
				throw new IOException("setupComposer failed.");
			}
			reporter.postMsgAllComposerDataCount(getTotalCount());
			runBackupThread();
			// doBackup runs after all composers, and the canceled flag is checked only after it
			// returns.
			doBackup();
			if (canceled) {
				throw new CloudBackupNetworkException("backup canceld.");
			}
			reporter.postMsgAllComposerCompleted();
			return true;
		} catch (CloudBackupNetworkException e) {
			e.printStackTrace();
			// The first item's data type decides whether output is cleared, so a list starting
			// with APPS keeps its files on any failure; items here need a non-null data type.
			if (!((BackupItem)data.get(0)).getDataType().equals(DataType.APPS))
				clearCloudData();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("backup exception:" + e.getMessage());
			if (!((BackupItem)data.get(0)).getDataType().equals(DataType.APPS))
				clearCloudData();
			// Unlike the cancel path, other failures still post the completed message before
			// returning false.
			reporter.postMsgAllComposerCompleted();
		}
		return false;
	}
	
	protected int getTotalCount() {
		int total = 0;
		for (Composer composer : (List<Composer>) composers) {
			total += composer.getTotalNum();
		}
		return total;
	}
	
	
	/**
	 * 终止所有存取数据的操作
	 */
	public void cancel() {
		// With no composers the canceled flag stays false, so a cancel before setup has no effect.
		if (composers != null && composers.size() > 0) {
			for (Composer composer : (List<Composer>) composers) {
				composer.setCancel(true);
			}
			canceled = true;
		}
	}

}
