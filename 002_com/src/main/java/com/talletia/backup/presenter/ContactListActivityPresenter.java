/*
 * Gathers phone numbers from SMS threads and the call log, looks each one up in the contacts
 * provider, and turns the results into rows for a selectable contact list. getPhoneNumberList must
 * run first, because it fills phoneNumberList. createContactsMapList then walks that list by
 * index, and each index yields at most one row map with name, id, number and check keys. Numbers
 * tied to a raw contact with a display name go to a named group sorted by pinyin, and all others
 * go to a number group sorted as strings. The combined list is kept in mapList, which isMarkAll
 * reads.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import com.talletia.backup.common.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactListActivityPresenter {
    
    /**
     * Result of one contact lookup. It starts as in-contact with id 0 and an empty name, and
     * addInfoToContactItem clears inContact when it finds no raw contact or no display name.
     */
    public static final class ContactItemInfo {
        public int contactId;
        public String name;
        public boolean inContact;
        
        public ContactItemInfo() {
            contactId = 0;
            name = "";
            inContact = true;
        }
    }
    
    /**
     * Filled by getPhoneNumberList. createContactsMapList and the append methods all read it by
     * the same index, so it must not change between those calls.
     */
    private List<String> phoneNumberList;//phone number list
    private Context context = null;// Context
    /**
     * Set by createContactsMapList. Until then it is null, which makes isMarkAll return false.
     */
    private List<Map<String, Object>> mapList = null;// Showed content to User view

    public ContactListActivityPresenter(Context context) {
        this.context = context;
    }

    /**
     * get PhoneNumberList from messages and call log
     */
    public void getPhoneNumberList() {
        // A fresh list is made on each call, so repeated calls do not pile up numbers. Messages
        // are read before the call log, which adds only numbers not already present. Numbers from
        // messages are not checked against each other, so they may repeat.
        phoneNumberList = new ArrayList<String>();
        getPhoneNumFromMessage();
        getPhoneNumFromCallLog();
    }
    
    private void getPhoneNumFromMessage() {
        Cursor cur = null;
        Cursor numberCur = null;
        String canonicalAddressUri = "content://mms-sms/canonical-addresses";

        try {
            // The rows read here are expected to carry a recipient_ids column, which the loop
            // reads by name.
            cur = context.getContentResolver().query(
                    Uri.parse("content://sms/"),
                    new String[] { "recipient_ids from threads--" }, null, null,
                    null);

            if (cur != null && cur.moveToFirst()) {
                do {
                    // recipient_ids holds one or more integers separated by spaces. Anything else
                    // throws, and the catch ends the whole scan, keeping the numbers gathered so far.
                    String[] recipientIds = cur
                            .getString(cur.getColumnIndex("recipient_ids")).trim().split(" +");
                    for (String recipientId : recipientIds) {
                    // Each id is matched against _id in the canonical addresses table to get its
                    // address text.
                    int recipient_id = Integer.parseInt(recipientId);
                    numberCur = context.getContentResolver().query(
                            Uri.parse(canonicalAddressUri),
                            new String[] { "address" }, "_id =" + recipient_id,
                            null, null);
                    // A recipient without an address is skipped.
                    if (numberCur == null || !numberCur.moveToFirst()) {
                        closeCursor(numberCur);
                        numberCur = null;
                        continue;
                    }
                    String number = numberCur.getString(numberCur.getColumnIndex("address"));
                    if((number!=null)&&(number.length()>0)){
                    	phoneNumberList.add(number);
                    }
                    closeCursor(numberCur);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeCursor(cur);
            // Closes the last per-thread cursor when the loop is left through an
            // exception.
            closeCursor(numberCur);
        }

    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
    
    private void getPhoneNumFromCallLog(){
        final String CONTENT_CALL_LOG_CALLS = "content://call_log/calls";
        Cursor cur = null;

        try {
            cur = context.getContentResolver().query(
                    Uri.parse(CONTENT_CALL_LOG_CALLS),
                    new String[] {"number" }, null, null, null);

            if (cur != null && cur.moveToFirst()) {
                do {
                    String num = cur.getString(cur.getColumnIndex("number"));
                    // A null number passes this check and is added once. That entry later throws
                    // in createQuerySelectionString, and addInfoToContactItem's catch drops it.
                    if (!phoneNumberList.contains(num)) {
                        phoneNumberList.add(num);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
    }
    
    /**
     * Get RawphoneContact infomation
     */
    public List<Map<String, Object>> createContactsMapList() {
    	// Requires getPhoneNumberList first. Named entries sorted by pinyin come first, then bare
    	// numbers sorted as strings. With no entries at all, mapList becomes an empty list.
    	List<Map<String, Object>> mapNames = new LinkedList<Map<String, Object>>();
        List<Map<String, Object>> mapNumbers = new LinkedList<Map<String, Object>>();
        // Each index is handled on its own, and an entry whose lookup throws is left out of both
        // groups.
        for (int i = 0; i < phoneNumberList.size(); i++) {
            addItemToMapList(mapNames, mapNumbers, i);
        }

		if (mapNames.size() > 0) {
			mapList = sortContactsNameList(mapNames);
			if (mapNumbers.size() > 0) {
				mapList.addAll(sortPhoneNumList(mapNumbers));
			}
		} else if (mapNumbers.size() > 0) {
			mapList = sortPhoneNumList(mapNumbers);
		} else {
			mapList = new LinkedList<Map<String, Object>>();
		}

		return mapList;
	}

    /**
     * Returns false and adds nothing when the lookup threw. Otherwise the entry goes to the named
     * group if a display name was found, and to the number group if not.
     */
    private boolean addItemToMapList(List<Map<String, Object>> mapNames,
            List<Map<String, Object>> mapNumbers, int index) {
        ContactItemInfo contactItem = new ContactItemInfo();
        boolean bRet = addInfoToContactItem(index, contactItem);
        if (!bRet) {
            return false;
        }

        if (contactItem.inContact) {
            appendInContactEntry(mapNames, index, contactItem);
        } else {
            appendOutOfContactEntry(mapNumbers, index, contactItem);
        }

        return true;
    }

    private void appendOutOfContactEntry(List<Map<String, Object>> mapNumbers,
            int index, ContactItemInfo contactItem) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The number doubles as the name, so sortPhoneNumList orders these rows by number. The id
        // stays 0 unless a raw contact matched but had no display name.
        map.put("name", phoneNumberList.get(index));
        map.put("id", contactItem.contactId);
        map.put("number", phoneNumberList.get(index));
        map.put("check", false);
        mapNumbers.add(map);
    }

    private void appendInContactEntry(List<Map<String, Object>> mapNames, int index, ContactItemInfo contactItem) {
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("name", contactItem.name);
        map.put("id", contactItem.contactId);
        map.put("number",phoneNumberList.get(index));
        map.put("check", false);
        mapNames.add(map);
    }

    /**
     * Makes two queries. The first Phone row whose number matches any spelling from
     * createQuerySelectionString gives a raw contact id. The first Data row of that raw contact
     * then gives the display name, and only the first match of each query is used. Returns false
     * when anything throws, including a null number.
     */
    private boolean addInfoToContactItem(int index, ContactItemInfo contactItem) {
        Cursor idCur = null;
        Cursor nameCur = null;

        try {
			String number = phoneNumberList.get(index);
			StringBuilder selectionBuilder = createQuerySelectionString(number);
			idCur = context.getContentResolver().query(
					CommonDataKinds.Phone.CONTENT_URI,
					new String[] { CommonDataKinds.Phone.RAW_CONTACT_ID },
					selectionBuilder.toString(), null, null);

            if (idCur != null && idCur.moveToFirst()) {
                contactItem.contactId = idCur.getInt(idCur
                        .getColumnIndex(CommonDataKinds.Phone.RAW_CONTACT_ID));
				// The id is quoted as a string literal. It comes from getInt, so it holds only
				// digits and perhaps a sign.
				String sel = ContactsContract.Data.RAW_CONTACT_ID + " ='"
						+ contactItem.contactId + "'";
				nameCur = context.getContentResolver().query(Data.CONTENT_URI,
						new String[] { Data.DISPLAY_NAME }, sel, null, null);
                if (nameCur != null && nameCur.moveToFirst()) {
						contactItem.name = nameCur.getString(nameCur
								.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                } else {
                    contactItem.inContact = false;
                }
            } else {
                contactItem.inContact = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeCursor(idCur);
            closeCursor(nameCur);
        }

        return true;
    }

	/**
	 * Builds an IN clause over four spellings of the number. Example: 8613812345678 (13 chars)
	 * keeps 13812345678 and spaces it as 138 1234 5678, so it matches 13812345678, 8613812345678,
	 * +86 138 1234 5678 and 138 1234 5678. An input of exactly 11 chars is spaced but not trimmed.
	 */
	private StringBuilder createQuerySelectionString(String num) {
		int len = num.length();
		String number = num;
		// Keeps the last 11 characters. Inputs shorter than 11 are used unspaced in every
		// spelling.
		if (len > 11) {
			number = number.substring(len - 11);
		}
		String tempNum = number;
		if (len >= 11) {
			tempNum = number.substring(0, 3) + " " + number.substring(3, 7)
				+ " " + number.substring(7, 11);
		}
		// single quotes are doubled so the values stay inside their SQL literals
		StringBuilder selectionBuilder = new StringBuilder(
				CommonDataKinds.Phone.NUMBER).append(" IN ( '").append(number.replace("'", "''"))
				.append("',").append("'").append(num.replace("'", "''")).append("',").append("'")
				.append("+86 ").append(tempNum.replace("'", "''")).append("',").append("'")
				.append(tempNum.replace("'", "''")).append("')");
		return selectionBuilder;
	}

    /**
     * binary search for the insert position in number list
     * 
     * @return insert position
     */
	private static int getNumberInsertPos(List<String> numberList, String number) {
		int start = 0;
		int end = numberList.size() - 1;
		int index = 0;
		String curNum;
		while (start <= end) {
			index = (start + end) / 2;
			curNum = numberList.get(index);

			if (number.compareTo(curNum) == 0) {
				break;
			} else if (number.compareTo(curNum) > 0) {
				start = index + 1;
			} else {
				end = index - 1;
			}
		}

		if (index < numberList.size()) {
			curNum = numberList.get(index);
			if (number.compareTo(curNum) >= 0) {
				index++;
			}
		}
		numberList.add(index, number);
		return index;
    }
    
    
	/**
	 * Keeps numList and tempList in step. Each map goes into tempList at the index its name took
	 * in numList, so tempList ends up ordered by the name string.
	 */
	private List<Map<String, Object>> sortPhoneNumList(
			List<Map<String, Object>> sortedList) {
		List<String> numList = new LinkedList<String>();
		List<Map<String, Object>> tempList = new LinkedList<Map<String, Object>>();
		for (Map<String, Object> map : sortedList) {
			int index = getNumberInsertPos(numList, (String)map.get("name"));
			tempList.add(index, map);
		}
    	return tempList;
    }

	/**
	 * Uses the same parallel scheme as sortPhoneNumList, but the position comes from
	 * CommonFunctions.getPinyinInsertPosByName for the display name.
	 */
	private List<Map<String, Object>> sortContactsNameList(List<Map<String, Object>> sortedList) {
		List<String> pinyinList= new LinkedList<String>();
		List<Map<String, Object>> tempList = new LinkedList<Map<String, Object>>();
		for (Map<String, Object> map : sortedList) {
			int index = CommonFunctions.getPinyinInsertPosByName(pinyinList,
					(String) map.get("name"));
			tempList.add(index, map);
		}
    	return tempList;
    }

    /**
     * check is all select
     * @return true if all select
     */
	public boolean isMarkAll() {
		if (mapList != null) {
			int listSize = mapList.size();
			for (int i = 0; i < listSize; i++) {
				if (!(Boolean) mapList.get(i).get("check")) {
					return false;
				}
			}
			return true;
		}
		return false;

	}
}
