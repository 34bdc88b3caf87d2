/*
 * Drives the screen that lists what a chosen backup folder can restore and lets the user tick
 * items to restore. setContext reads the folder's name, optional crypt name and path from the
 * launching Intent. getDataList then scans the folder per data type and builds one map per
 * restorable type. Those maps hold both an Enable flag and a check flag. Toggle, mark-all and
 * counting methods read and write the check flag for rows below listViewCount. On Next, the
 * checked types' ordinals are sent with the original name and path to a process activity.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.data.RestoreDataItemInfo;
import com.talletia.backup.format.db.NotepadDBBackup;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.VersionInfo;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreFilesDetailPresenter {
	/**
	 * Key for the user's tick state, kept apart from the fixed Enable flag.
	 */
	private static final String MAPFLD_CHECK = "itemCheck";
	private Context ct;
	private String name;
	/**
	 * Keeps the Intent's name even when a crypt name replaces name. The process activity and the
	 * contact file lookup use it.
	 */
	private String nameTemp;
	private String filePath;
	private String cryptName;
	/**
	 * Bounds every loop over mapList, so it must be set and must not exceed mapList's size.
	 */
	private int listViewCount;
	List<RestoreDataItemInfo> restoreList;
	private List<Map<String, Object>> mapList = null;
	private ArrayList<Integer> mIntAppList = new ArrayList<Integer>();
	private ArrayList<Integer> mCountList = new ArrayList<Integer>();
	
	public String getName() {
		return name;
	}

	public String getPath() {
		return filePath;
	}
	
	/**
	 * Must be called before anything else. It reads the extras and sets the title to name, which
	 * is the crypt name when one was given.
	 */
	public void setContext(Context ct,Activity act)
	{
		this.ct = ct;
		
		getDataFromActivity(act);
		
		act.setTitle(name);
	}
	
	/**
	 * Joins path and name without adding a separator.
	 */
	public String getAbsolutePath() {
		return filePath + name;
	}
	
	private void getDataFromActivity(Activity act) {
		Bundle bundle = act.getIntent().getExtras();
		name = bundle.getString("name");
		cryptName = bundle.getString("crypt");
		filePath = bundle.getString("path");
		
		// for get .vcf file to update
		nameTemp = name; // save original name for update process
		
		if (cryptName != null) {
			name = cryptName;
		}
	}

	public void setListViewCount(int listViewCount){
		this.listViewCount = listViewCount;
	}
	/**
	 * Sums file lengths recursively. A missing directory gives 0, and a listFiles null result is
	 * treated as empty.
	 */
	public long dirSize(File dir) {
		long result = 0;
		if(dir.exists()){
		File[] fileList = dir.listFiles();
			for (int i = 0; fileList != null && i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					result += dirSize(fileList[i]);
				} else {
					result += fileList[i].length();
				}
			}
		}
		return result;
	}
	
	/**
	 * Stores its result in restoreList as well as returning it, and getDataList reads the field.
	 * If external storage is not mounted, this returns null and leaves restoreList empty.
	 */
	public List<RestoreDataItemInfo> getRestoreApps(Context cx,
			String name, String fullPath) {
		VersionInfo.getInstance().readVerInfoFromXml(fullPath + name);
		restoreList = new ArrayList<RestoreDataItemInfo>();
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist == false) {
			return null;
		}
		
		String path = fullPath + name + "/";
		VersionInfo3G.getInstance().readVerInfoFromXml(path);
		List<DataType> dataTypeList =getRestoreDataTypeList();
		int k = 0, itemCount = 0;
		for (k = 0; k < dataTypeList.size(); k++) {
			// Each type with a valid restore file under path becomes an item carrying the count
			// from getItemCountFromBackupXml.
			if (CommonFunctions.isRestoreFileValid(dataTypeList.get(k), path)) {
				itemCount = CommonFunctions.getItemCountFromBackupXml(dataTypeList.get(k));
				RestoreDataItemInfo restoreItem = new RestoreDataItemInfo(ct, dataTypeList.get(k), itemCount);
				restoreList.add(restoreItem);
			}
		}

		if (restoreList == null || restoreList.size() == 0) {
			return null;
		}

		return restoreList;
	}
	
	/**
	 * Adds NOTES or BROWSER when the standard type is unsupported but the alternate notepad or
	 * browser is, so those backups can still be listed.
	 */
	private List<DataType> getRestoreDataTypeList(){
		
		List<DataType> dataTypeList = DataTypeList.getDataTypeList();
		
		if (!CommonFunctions.isSupportDataType(DataType.NOTES)
				&& NotepadDBBackup.isSupportZteCloudNotepad()) {
			dataTypeList.add(DataType.NOTES);
		}
		
		if (!CommonFunctions.isSupportDataType(DataType.BROWSER)
				&& CommonFunctions.isSupportDataType(DataType.ZTEBROWSER)) {
			dataTypeList.add(DataType.BROWSER);
		}
		
		return dataTypeList;
	}
	
	/**
	 * Reorders names to follow the fixed list. Names not on it are dropped, call history is left
	 * out on isTabletP60, and no match returns null.
	 */
	public String[] sortRestoreApps(Context cx, String[] restoreApps) {
		ArrayList<String> appList = new ArrayList<String>();
		ArrayList<String> sortRestoreList = new ArrayList<String>();

		appList.add(cx.getString(R.string.Sel_Contacts));
		appList.add(cx.getString(R.string.Sel_Messages));
		appList.add(cx.getString(R.string.Sel_Calendar));
		appList.add(cx.getString(R.string.Sel_MMS));
		if (!VersionInfo.getInstance().isTabletP60()) {
			appList.add(cx.getString(R.string.Sel_CallHistory));
		}
		appList.add(cx.getString(R.string.Sel_Browser));
		appList.add(cx.getString(R.string.Sel_Settings));
		appList.add(cx.getString(R.string.Sel_Alarms));
		appList.add(cx.getString(R.string.Sel_Notes));
		appList.add(cx.getString(R.string.Sel_Favorites));

		for (int i = 0; i < appList.size(); i++) {
			for (int j = 0; j < restoreApps.length; j++) {
				if (appList.get(i).equals(restoreApps[j])) {
					sortRestoreList.add(restoreApps[j]);
					break;
				}
			}
		}
		if (sortRestoreList.size() > 0) {
			return sortRestoreList.toArray(new String[0]);
		}
		return null;
	}
	
	public List<Map<String, Object>> getDataList() {

		Map<String, Object> map;
		getRestoreApps(ct, name, filePath);
		if (restoreList == null || restoreList.size() == 0 ) {
			return null;
		}

		mapList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < restoreList.size(); i++) {
			map = createMap(i);
			mapList.add(map);
		}

		return mapList;
	}
	
	/**
	 * Enabled rows start checked and disabled rows start unchecked. A size or number of 0 shows as
	 * an empty string.
	 */
	private Map<String, Object> createMap(int i) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appName", ct.getString(restoreList.get(i).getNameRes()));
		map.put("icon", restoreList.get(i).getIcon());
		map.put("AppEnumID", restoreList.get(i).getDataID());
		map.put("hasUpdate", restoreList.get(i).isUpdate());
		map.put("perAppSize", restoreList.get(i).getSize());
		map.put("hasUpdate", false);
		if (restoreList.get(i).getSize() == 0) {
			map.put("size", "");
		} else {
			map.put("size", getSizeUnit(restoreList.get(i).getSize()));
		}
		if (restoreList.get(i).getNumber() == 0) {
			map.put("number", "");
		} else {
			map.put("number", Integer.toString(restoreList.get(i).getNumber()));
		}
		map.put(MAPFLD_CHECK, restoreList.get(i).isEnable());
		map.put("Enable", restoreList.get(i).isEnable());
		return map;
	}
	
	public String getSizeUnit(long size) {
		String unit = ct.getString(R.string.Unit).toString();
		String str = CommonFunctions.getSizelongStr(size);
		
		str += " " + unit;
		return str;
	}
	
	public boolean isEnableItem(int index) {
		return (Boolean) mapList.get(index).get("Enable");
	}


	/**
	 * Flips the check only on enabled rows, then redraws.
	 */
	public void handlerItemClick(BaseAdapter adapter, int position, boolean is40) {

		if (isEnableItem(position)) {

			boolean bCheck = (Boolean) mapList.get(position).get(MAPFLD_CHECK);
			mapList.get(position).put(MAPFLD_CHECK, !bCheck);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns true when every enabled row is checked, including when no row is enabled.
	 */
	public boolean isMarkAll() {
		boolean bRet = true;

		for (int i = 0; i < listViewCount; i++) {
			if (isEnableItem(i)) {

				if (mapList.get(i).get(MAPFLD_CHECK).equals(false)) {
					bRet = false;
					break;
				}
			}
		}

		return bRet;
	}
	
	/**
	 * For example, with 3 checked rows, SelectedNumber is formatted with 3. With none, TapToSelect
	 * is shown.
	 */
	public String getTitleString() {

		int count = getSelectCount();

		String buffer;
		if (count > 0) {
			buffer = ct.getString(R.string.SelectedNumber);
			buffer = String.format(buffer, count);
		} else {
			buffer = ct.getString(R.string.TapToSelect);
		}

		return buffer;
	}
	
	public int getSelectCount() {
		int count = 0;

		for (int i = 0; i < listViewCount; i++) {
			if (isEnableItem(i)) {

				if (mapList.get(i).get(MAPFLD_CHECK).equals(true)) {
					count++;
				}
			}
		}

		return count;
	}
	
	/**
	 * If all rows were checked, they are all unchecked, and otherwise all are checked. Returns the
	 * state before the click.
	 */
	public boolean markAllClick(BaseAdapter adapter) {
		boolean bDeleteMark = isMarkAll();
		setMarkOrUnMark(adapter, !bDeleteMark);
		return bDeleteMark;
	}
	
	private void setMarkOrUnMark(BaseAdapter adapter, boolean bDeleteMark) {

		for (int i = 0; i < listViewCount; i++) {
			if (isEnableItem(i)) {
				if (mapList == null) {
					return;
				}
				mapList.get(i).put(MAPFLD_CHECK, bDeleteMark);
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends ProcessType 2, the original name, the crypt name, the checked ordinals, the path and
	 * CountList. getCountNumberList clears mCountList, so CountList is sent empty.
	 */
	public void startProcessActivity(Class<? extends Activity> cls) {
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("ProcessType", 2);
		bundle.putString("FileName",nameTemp); // origin name
		bundle.putString("cryptName", cryptName);
		bundle.putIntegerArrayList("AppList", mIntAppList);
		bundle.putString("path",filePath);
		bundle.putIntegerArrayList("CountList", getCountNumberList());
        intent.putExtras(bundle);
		intent.setClass(ct, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ct.startActivity(intent);
		
	}
	
	/**
	 * Rebuilds the selection first. Nothing checked means no launch, and m_bHoldEvent also
	 * suppresses it.
	 */
	public void handleNextButtonClick(boolean m_bHoldEvent, Class<? extends Activity> cls) {
		
		getListViewSelectedItem();

		if (mIntAppList == null || mIntAppList.size() == 0) {
			return;
		}
		
		if (!m_bHoldEvent) {
			startProcessActivity(cls);
		}
	}
	
	private String[] getNameArrary() {
		String[] nameArrary = { ct.getString(R.string.Sel_Contacts),
				ct.getString(R.string.Sel_Messages),
				ct.getString(R.string.Sel_MMS),
				ct.getString(R.string.Sel_Calendar),
				ct.getString(R.string.Sel_CallHistory),
				ct.getString(R.string.Sel_Browser),
				ct.getString(R.string.Sel_Settings),
				ct.getString(R.string.Sel_Alarms),
				ct.getString(R.string.Sel_Notes),
				ct.getString(R.string.Sel_Favorites),
				ct.getString(R.string.Sel_SMSMMS) };
		return nameArrary;
	}
	/**
	 * Returns the position in getNameArrary's fixed order, or -1. That order puts MMS before
	 * Calendar, unlike sortRestoreApps.
	 */
	public int getIndex(String name) {
		String[] nameArrary = getNameArrary();
		for (int i = 0; i < nameArrary.length; i++) {
			if (name.equals(nameArrary[i])) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Collects the ordinal of every checked row's type. Only checked rows are read, not Enable.
	 */
	public void getListViewSelectedItem() {

		mIntAppList.clear();
		for (int i = 0; i < listViewCount; i++) {

			if (mapList.get(i).get(MAPFLD_CHECK).equals(true)) {
				mIntAppList.add(((DataType) mapList.get(i).get("AppEnumID")).ordinal());
			}
		}
			}

	public ArrayList<Integer> getCountNumberList() {
		mCountList.clear();
		return mCountList;
	}
	
	/**
	 * Replaces the menu item with an inflated icon-and-title view that carries the listener, and
	 * makes the item visible.
	 */
	public void bindMenuItemAction(Context context,MenuItem item, OnClickListener listener, int strID, int drawableId) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.option_menu_style, null);
		
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		
		TextView text = (TextView) view.findViewById(R.id.title);
		text.setText(strID);
		
		view.setOnClickListener(listener);
				
		item.setActionView(view);
        item.setVisible(true);
	}
	
	/**
	 * True only when a PHONEBOOK row exists and its vcf file exists.
	 */
	public boolean hasContacts() {
		if (mapList == null || mapList.size() < 1) {
			return false;
		}
		for (Map<String, Object> map : mapList) {
			DataType type = (DataType) map.get("AppEnumID");
			if (type == DataType.PHONEBOOK) {
				File file = getContactFile();
				return (file != null);
			}
		}
		return false;
	}
	/**
	 * Looks under the original name, not the crypt name, for Contact/contact.vcf. Returns null if
	 * it is missing or is not a regular file.
	 */
	public File getContactFile() {
		String path = filePath + nameTemp; // origin name
		File vcf = new File(path + File.separator + "Contact" + File.separator
				+ "contact.vcf");
		if (!vcf.exists() || !vcf.isFile()) {
			vcf = null;
		}
		return vcf;
	}
}
