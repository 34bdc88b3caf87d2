/*
 * Gives app-list presenters a base that does nothing: each method is empty or returns false, zero,
 * 0.0 or null, so a subclass overrides only what its screen uses. Callers of the base
 * loadAppsList, deleteApps or getCloudDisk get null and must check for it.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talletia.backup.clouddisk.controller.CloudDisk;

import java.util.List;
import java.util.Map;

public class AppPresenter {
	public void stopLoad(){}
	public void createSortSingleChoice(int sortPosition,BaseAdapter adapter){}
	public	boolean handlerRestoreAppsInstall(){return false;}
	public boolean handlerMarkAll(){return false;};
	public void setContext(Context mContext){}
	public void handlerItemClick(int position){}
	public List<Map<String, Object>>deleteApps(Handler progressHandler){return null;}
	public void setListView(ListView listView){}
	public List<Map<String, Object>> loadAppsList(Handler myHandler,boolean isAllChecked){return null;}
	public void defaultSort(){};
	public int getSelectCount(){return 0;}
	public CloudDisk getCloudDisk(){return null;}
	public void setActivity(Activity activity){}
	public double getSelectSize(){return 0.0;}
	public boolean isMarkAll() { return false;};

}
