/*
 * Base for backup and restore workers: a subclass supplies init, compose and getFolderDir, while
 * this class keeps the per-run state they share. That state is the data folder path, the item
 * counters, the cancel flag and the progress reporter. A run is expected to set a path with
 * setOutPath or setInPath first, since both join the base path with getFolderDir(). After that,
 * onStart, one increaseComposed per item and onEnd forward progress to the reporter when one is
 * set. setCancel and isCancel are synchronized so that a cancel made from another thread is seen
 * by the worker.
 */
package com.talletia.backup.composer;

import android.content.Context;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.reporter.IProgressReporter;

import java.io.File;
import java.util.HashMap;

/**
 * 这个类是所有Composer的父类，在实现具体的Composer的时候，应该从此继承。
 */
public abstract class Composer {
	/**
	 * Composer的名字。
	 */
	protected String name;
	/**
	 * 类型，参考DataType。
	 */
	protected DataType type;
	/**
	 * 当前处理的数据条目数量。
	 */
	protected int curNum;
	/**
	 * 总共需要处理的数据条目数量（用以计算处理进度）。
	 */
	protected int totalNum;
	/**
	 * 数据大小。
	 */
	protected long size;
	/**
	 * 进度更新接口，回调方式进行进度更新。
	 */
	protected IProgressReporter reporter;
	/**
	 * 是否取消处理中。
	 */
	protected boolean isCancel = false;
	/**
	 * 存储数据文件的路径。
	 */
	protected String path;
	/**
	 * 上下文环境
	 */
	protected Context context;
	
	/**
	 * 关联信息
	 */
	protected Object attached;
	
	/**
	 * Returns null here; subclasses that track backed-up entries can override it.
	 */
	public HashMap<String,Object> getBackupCountIDsMap(){
		return null;
	}
	
	public Composer(Context context){
		this.context = context;
	}
	
	/**
	 * Opaque extra object carried with the composer; this class only stores and returns it.
	 */
	public Object getAttached(){
		return attached;
	}
	
	public void setAttached(Object attached){
		this.attached = attached;
	}
	
	/**
	 * 获取上下文环境
	 * @return 上下文环境
	 */
	public Context getContext(){
		return context;
	}
	
	/**
	 * 设置取消或不取消备份/导入操作。
	 * @param bCancel true-取消，false-不取消。
	 */
	public synchronized void setCancel(boolean bCancel){
		isCancel = bCancel;
	}
	
	/**
	 * 获取是否取消了备份/导入操作。
	 * @return 是否取消了备份/导入操作。
	 */
	public synchronized boolean isCancel(){
		return isCancel;
	}
	
	/**
	 * 获取Composer的名字。
	 * @return Composer的名字。
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * 获取Composer的类型。
	 * @return Composer的类型。
	 */
	public DataType getType(){
		return type;
	}
	
	/**
	 * 获取当前处理的数据条目数量。
	 * @return 当前处理的数据条目数量。
	 */
	public int getCurNum(){
		return curNum;
	}
	
	/**
	 * 获取总共需要处理的数据条目数量（用以计算处理进度）。
	 * @return 总共需要处理的数据条目数量。
	 */
	public int getTotalNum(){
		return totalNum;
	}
	
	/**
	 * 获取处理的数据大小。
	 * @return 处理的数据大小。
	 */
	public long getSize(){
		return size;
	}
	
	/**
	 * 设置进度更新接口，回调方式进行进度更新。
	 * @param reporter 实现了进度更新接口的实例。
	 */
	public void setReporter(IProgressReporter reporter){
		this.reporter = reporter;
	}
	
	/**
	 * 设置数据文件的导出路径。
	 * @param outPath 导出路径。
	 */
	public void setOutPath(String outPath){
		// Avoids a doubled separator: with outPath "/sdcard/bak/" or "/sdcard/bak" and
		// getFolderDir() returning "Sms", path becomes "/sdcard/bak/Sms/" in both cases, always
		// ending with a separator.
		if (outPath.endsWith(File.separator)) {
			path = outPath + getFolderDir() + File.separator;
		} else {
			path = outPath + File.separator + getFolderDir() + File.separator;
		}
		// Only the export path is created on storage; setInPath leaves the folder as it finds it.
		CommonFunctions.mkSdDir(path);
	}
	
	/**
	 * 设置数据文件的导入路径。
	 * @param inPath 导入路径。
	 */
	public void setInPath(String inPath){
		if (inPath.endsWith(File.separator)) {
			path = inPath + getFolderDir() + File.separator;
		} else {
			path = inPath + File.separator + getFolderDir() + File.separator;
		}		
	}
	
	/**
	 * 获取数据文件的路径。
	 * @return 数据文件的路径。
	 */
	public String getPath(){
		return path;
	}
	
	/**
	 * 初始化Composer，实现相关逻辑。
	 * @return true - 初始化成功，false - 初始化失败。
	 */
	public abstract boolean init();
	/***
	 * 执行备份/导入动作，实现处理逻辑。
	 * @return 执行备份/导入的结果代码。
	 */
	public abstract int compose();
	/**
	 * 获取子Composer数据文件的目录名
	 * @return 子Composer数据文件的目录名
	 */
	public abstract String getFolderDir();
	
	/**
	 * 备份/导入开始，用以通知进度更新接口。
	 */
	public void onStart(){
		if (reporter != null) {
			reporter.updateStartStauts(this);
		}
	}
	
	/**
	 * 增加处理的数据个数，并更新当前进度。
	 */
	public void increaseComposed(){
		// The count is raised before reporting, so the reporter's view of curNum already includes
		// the item just finished.
		++curNum;
		if (reporter != null) {
			reporter.updateProcessStatus(this);
		}
	}	
	
	/**
	 * 备份/导入结束，用以通知进度更新接口。
	 */
	public void onEnd(int iEndCode){
		// No end status is sent after a cancel; type must be non-null here, because its ordinal
		// identifies the data kind to the reporter.
		if (null != reporter && !isCancel) {
			reporter.updateEndStatus(this.getType().ordinal(), iEndCode);
		}
	}
	
	public void clearData() 
	{
		// Deletes the folder named by path, so a path must have been set first or there is nothing
		// meaningful to delete.
		FileHelper fh = new FileHelper();
		Logging.d("clearData delte dir:" + this.path );
		fh.delDir(this.path);
	}
}
