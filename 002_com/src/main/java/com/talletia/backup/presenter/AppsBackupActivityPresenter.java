/*
 * Backup-screen presenter that loads the app list and records its size, reorders the shared list
 * by a chosen sort, and compares the selected size with free storage. setListView must run before
 * handlerMarkAll, which passes on the stored ListView.
 */
package com.talletia.backup.presenter;

import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.utils.Sorter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsBackupActivityPresenter extends AppsListBackupActivityPresenter{

	public AppsBackupActivityPresenter() {
		super();
	}
	ListView listView = null;
	public void setListView(ListView listView){
		this.listView = listView;
	}
	

	@Override
	public List<Map<String, Object>> loadAppsList(Handler myHandler,boolean isAllChecked) {
		// Both arguments are ignored, and the size of the loaded list goes to setListViewCount.
		List<Map<String, Object>> apps = loadAppsList();
		setListViewCount(apps.size());
		return apps;
	}
	@Override
	public void defaultSort()
	{
	    // Collections.sort is stable, so the last sort sets the main order and earlier ones only
	    // order ties: upgrade status, then backup status, then pinyin A-Z.
	    Collections.sort(list, Sorter.sort_Pin_yin_A_Z);
	    Collections.sort(list, Sorter.sort_UnBackup_Backup);
	    Collections.sort(list, Sorter.sort_UnBackup_Upgrade);
	    syncApkInfo();

	}
	@Override
	public void createSortSingleChoice(int sortPosition,BaseAdapter adapter){
		
        switch (sortPosition) {
        case 0:
            defaultSort();
            break;
        case 1:
        	Collections.sort(list, Sorter.sort_Pin_yin_A_Z);
            break;
        case 2:
        	Collections.sort(list, Sorter.sort_updateTime_Desc);
            break;

        case 3:
        	Collections.sort(list, Sorter.sort_size_asc);
            break;

        default:
            break;
        }
        syncApkInfo();
        adapter.notifyDataSetChanged();
	}
	
	@Override
	public void stopLoad(){
		bStopLoadThread = true;
	}
	@Override
	public boolean handlerMarkAll(){
		return super.handlerMarkAllClick(listView, true);	
	}
	/** True when the chosen apps need more room than the card has free (as handlerNextClick checks). */
	public boolean noFreeSpace(){
		// Integer division truncates: 5,767,168 free gives 5, so a selection of 5.5 means no
		// space.
		return nBackappDesc > CommonFunctions.getSdCardAvailLongSpace() / 1048576;
	}
	@Override
	public double getSelectSize(){
		return 	nBackappDesc;
	}
	
	
	
}
