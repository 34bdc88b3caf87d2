/*
 * Builds and edits the list of contact groups offered for backup, each row a map with "groupName",
 * "groupID", "groupNumber" and "pinyin". createGroupsMapList collects groups through GroupsUtil
 * and inserts each one that has members in pinyin order. Selection is marked by the presence of
 * the "Selected" key, which the count, mark-all and ID and name collectors test.
 */
package com.talletia.backup.presenter;

import android.content.Context;

import com.talletia.backup.format.vxx.vcard.GroupsUtil;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGroupsBackupPresenter {
	private Context context = null;
	private GroupsUtil groupsUtil = null;
	
	public SelectGroupsBackupPresenter(Context c) {
		context = c;
		// Built once on this context's content resolver and reused by every createGroupsMapList
		// call.
		groupsUtil = new GroupsUtil(context.getContentResolver());
	}
	
	public boolean isSelectedAll(List<Map<String,Object>> list) {
		boolean bRet = true;
		for (Map<String,Object> map : list) {
			if (!map.containsKey("Selected")) {
				bRet = false;
				break;
			}
		}
		return bRet;
	}
	
	public void setAllMarked(List<Map<String,Object>> list, boolean markAll) {
		for (Map<String,Object> map : list) {
			if (map.containsKey("Selected")) {
				if (!markAll) {
					map.remove("Selected");
				}
			} else {
				if (markAll) {
					map.put("Selected", "");
				}
			}
		}
	}
	
	public ArrayList<String> getSelectedGroupsIDArrayList(List<Map<String,Object>> list) {
		ArrayList<String> value = new ArrayList<String>();
		for (Map<String,Object> map : list) {
			if (map.containsKey("Selected")) {
				value.add(map.get("groupID").toString());
			}
		}
		return value;
	}
	public ArrayList<String> getSelectedGroupsNameArrayList(List<Map<String,Object>> list) {
		ArrayList<String> value = new ArrayList<String>();
		for (Map<String,Object> map : list) {
			if (map.containsKey("Selected")) {
				value.add(map.get("groupName").toString());
			}
		}
		return value;
	}
	
	
	public String getTitleString(List<Map<String,Object>> list) {
		int count = getSelectedCount(list);
		String buffer;
		if (count > 0) {
			buffer = context.getString(R.string.SelectedNumber);
			buffer = String.format(buffer, count);
		} else {
			buffer = context.getString(R.string.TapToSelect);
		}
		return buffer;
	}
	
	public int getSelectedCount(List<Map<String,Object>> list){
		int count = 0;
		for (Map<String,Object> map : list) {
			if (map.containsKey("Selected")) {
				count++;
			}
		}
		return count;
	}
	
	public void createGroupsMapList(List<Map<String,Object>> list) {
		// initAllContactsGroup runs before getAllGroups on each build.
		groupsUtil.initAllContactsGroup();
		List<GroupsUtil.GroupsData> groups = groupsUtil.getAllGroups();
		for (GroupsUtil.GroupsData gd : groups){			
			int groupMemberCount = gd.initGroupMemberCount();
			// Groups with a member count of zero or less are skipped; the count is stored as a
			// string for display.
			if (groupMemberCount > 0){
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("groupName", gd.getTitle());
				map.put("groupID", gd.getID());
				map.put("groupNumber",String.valueOf(groupMemberCount));
				addToPinyinSortList(list,map);
			}
		}
	
	}
	
	/**
	 * Same insertion as for contacts but keyed on the group title: binary search finds a neighbor,
	 * then one comparison places the row before it or, when equal or greater, after it. Example:
	 * pinyins [b, d] and new d: index 0 (b) moves start to 1, index 1 (d) is equal and breaks; d
	 * >= d gives index 2, so the new row follows the existing one.
	 */
	public void addToPinyinSortList(List<Map<String,Object>> list, Map<String,Object> map) { 

		int len = 0;
		int start = 0;
		int end = list.size() - 1;
		int index = 0;
		String curNamePinYin;

		String name = (String) map.get("groupName");
		String namePinYin = HanziToPinyin.getInstance().getFullPinYin(name);
		
		// Same key text as the contacts presenter's FIELD_NAME_PINYIN.
		String FIELD_NAME_PINYIN = "pinyin";//key
		map.put(FIELD_NAME_PINYIN, namePinYin);

		while (start <= end) {

			index = (start + end) / 2;

			curNamePinYin = (String) list.get(index).get(FIELD_NAME_PINYIN);

			if (namePinYin.compareToIgnoreCase(curNamePinYin) == 0) {
				break;
			} else if (namePinYin.compareToIgnoreCase(curNamePinYin) > 0) {
				start = index + 1;
			} else {
				end = index - 1;
			}
		}

		len = list.size();
		if (index < len) {
			curNamePinYin = (String) list.get(index).get(FIELD_NAME_PINYIN);

			if (namePinYin.compareToIgnoreCase(curNamePinYin) >= 0) {
				index = index + 1;
			}
		}

		list.add(index, map);
	
	}	
}
