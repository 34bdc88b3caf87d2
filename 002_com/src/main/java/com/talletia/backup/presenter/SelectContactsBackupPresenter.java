/*
 * Builds and edits the list of contacts offered for backup, each row a map with "name", "id" and
 * "pinyin" keys. createContactsMapList reads every contact ID, looks up one display name per ID,
 * and inserts each row in pinyin order through addToPinyinSortList. A row is selected when its map
 * contains the "Selected" key, whatever the value; the counting, marking and ID-collecting methods
 * all test only that key.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactsBackupPresenter {
	public static final String FIELD_NAME_PINYIN = "pinyin";
	Context context = null;
	
	public SelectContactsBackupPresenter(Context c) {
		context = c;
	}
	
	/**
	 * Returns true for an empty list, since no row lacks the key.
	 */
	public boolean isSelectedAll(List<Map<String,Object>> list) {
		boolean bRet = true;
		for (Map<String,Object> data : list) {
			if (!data.containsKey("Selected")) {
				bRet = false;
				break;
			}
		}
		return bRet;
	}
	
	public void setAllMarked(List<Map<String,Object>> list, boolean markAll) {
		for (Map<String,Object> data : list) {
			if (data.containsKey("Selected")) {
				if (!markAll) {
					data.remove("Selected");
				}
			} else {
				if (markAll) {
					data.put("Selected", "");
				}
			}
		}
	}
	
	public ArrayList<String> getSelectedContactsIDArrayList(List<Map<String,Object>> list) {
		ArrayList<String> value = new ArrayList<String>();
		for (Map<String,Object> data : list) {
			if (data.containsKey("Selected")) {
				value.add(data.get("id").toString());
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

	public void createContactsMapList(List<Map<String,Object>> list) {
		// getIDCursor gives null when there are no contacts or the query fails, otherwise a cursor
		// already on its first row, so the loop reads before moving.
		Cursor idCur = getIDCursor();
		Cursor nameCur = null;
		if (idCur != null) {
			while (!idCur.isAfterLast()) {
		    	try {
					int contactId = idCur.getInt(idCur.getColumnIndex(Contacts._ID));
					String sel = RawContacts.CONTACT_ID + " = " + contactId;
					String[] pro = { RawContacts.DISPLAY_NAME_PRIMARY};
					// Only the first raw contact row's display name is used; a contact whose query
					// returns no row is left out.
					nameCur = context.getContentResolver().query(RawContacts.CONTENT_URI, pro, sel, null, null);
					if (nameCur != null && nameCur.moveToFirst()) {

						String name = nameCur.getString(nameCur
								.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("name", name);
						map.put("id", contactId);
						addToPinyinSortList(list,map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					closeCursor(nameCur);
					// Advancing in finally keeps the loop moving even when a row throws, so one
					// bad contact cannot stall it.
					idCur.moveToNext();
				}
			}
			closeCursor(idCur);
		}	
	}
	
	/**
	 * Keeps the list in ascending case-insensitive pinyin order, so every row must already carry a
	 * "pinyin" value. Binary search stops at a neighbor, then one comparison puts the new row
	 * before it or, when equal or greater, after it. Example: pinyins [a, c, e] and new d: index 1
	 * moves start to 2, index 2 moves end to 1; d < e keeps index 2, giving [a, c, d, e]. An empty
	 * list skips the loop and inserts at 0.
	 */
	public void addToPinyinSortList(List<Map<String,Object>> list, Map<String,Object> map) { 

		int len = 0;
		int start = 0;
		int end = list.size() - 1;
		int index = 0;
		String curNamePinYin;

		String name = (String) map.get("name");
		String namePinYin = HanziToPinyin.getInstance().getFullPinYin(name);
		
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
	
	private Cursor getIDCursor() {
		Cursor idCur = null;
		try {
			String[] pro = { 
					Contacts._ID 
			};
			idCur = context.getContentResolver().query(Contacts.CONTENT_URI, pro, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			closeCursor(idCur);
			return null;
		}
		if (idCur == null || !idCur.moveToFirst()) {
			closeCursor(idCur);
			idCur = null;
		}
		return idCur;		
	}	
	
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}	
	}	
}
