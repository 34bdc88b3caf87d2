/*
 * Caches restore-list data in static state shared by all callers. loadData refreshes the entry for
 * a type, reusing the matching DATA object or appending a new one, and getlistDataByType returns
 * that cached entry. getData fills an entry through the DataRestoreFileInfo singleton. loadApps
 * separately replaces the app list and its display maps from a fresh
 * AppsListRestoreActivityPresenter, which getAppInfoList and getAppList read back; clear drops
 * everything.
 */
package com.talletia.backup.utils;

import android.content.Context;
import android.os.Handler;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.data.BackupFileInfo;
import com.talletia.backup.presenter.AppsListRestoreActivityPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataLoadMgr
{
	/**
	 * Holds at most one entry per type, because loadData appends only when no entry matches.
	 */
	private static List<DATA> list = new ArrayList<DATA>();
	private static List<ApkInfo> fileList = null; // apk infos filled while loading the apps list

	private static List<Map<String, Object>> mapList = null; // show list information from fileList
	
	public static void clear(){
		list.clear();
		fileList = null ;
		mapList = null;
	}

	public static synchronized void loadData(Context context, Handler myHandler, int type, FlagLoadListThreadStop flagThreadStop){
		// This directory is deleted on every call, whatever the type.
		FileHelper.delDir(PathInfo.getDataFullPath() + "hippopotomonstrosesquippedaliophobia");
		boolean found = false;
		for(DATA data : list){
			// The stop flag is checked only before each comparison, so an entry already being
			// loaded runs to the end.
			if(flagThreadStop.isbStopLoadThread()){
				return ;
			}
			if(data.mType == type){
				getData(context, myHandler, data, flagThreadStop);
				found = true;
				break;
			}
		}

		// Without a match, the new entry is appended only after getData has filled it.
		if(!found){
			DATA newData = new DATA();
			newData.mType = type;
			getData(context, myHandler, newData, flagThreadStop);
			list.add(newData);
		}

	}
	
	public static DATA getlistDataByType(int type) {

		try {
			for (DATA data : list) {
				if (data.mType == type) {
					return data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;

	}
	
	private static void getData(Context context, Handler myHandler, DATA data, FlagLoadListThreadStop flagThreadStop){
		DataRestoreFileInfo drfi = DataRestoreFileInfo.getInstance();
		data.mFiles = drfi.getFileInfoFromPath(context, data.mType);
		// The files are stored in the shared singleton before mData is read from it. myHandler and
		// flagThreadStop are not used in this method.
		drfi.setFileInfo(data.mFiles);
		data.mData = drfi.getFileData();
	}

	public static void loadApps(Context context, Handler myHandler, FlagLoadListThreadStop flagThreadStop){

		// Clearing in place also empties any list a caller still holds from getAppInfoList or
		// getAppList.
		if( null != fileList )
			fileList.clear();
		if( null != mapList )
			mapList.clear();
		// This empty list is replaced right away, so after return fileList is whatever getFileList
		// gives.
		fileList = new ArrayList<ApkInfo>();
		
		AppsListRestoreActivityPresenter presenter = new AppsListRestoreActivityPresenter();
		mapList = presenter.loadAppsList();
		fileList = presenter.getFileList();
	}

	public static List<ApkInfo> getAppInfoList(){
		return fileList;
	}

	public static List<Map<String, Object>> getAppList(){
		return mapList;
	}

	public static class DATA {
		public List<BackupFileInfo> mFiles  = null;
		public List<Map<String, Object>> mData = null;
		int mType = 0;
	}

}
