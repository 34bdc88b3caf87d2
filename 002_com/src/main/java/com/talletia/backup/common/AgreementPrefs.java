package com.talletia.backup.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;

/**
 * Stores the agreement flag and the per-type count and changelog snapshots together in one private
 * preferences file. Each setter's keys must match its getter's exactly, because callers compare a
 * getter's map to a fresh map with equals.
 */
public class AgreementPrefs {

	private static final String AGREEMENT = "agreement";

	private static final String AGREEMENT_FILE = "agreement";

	public static boolean isAcceptAgreement(Context context) {
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		return agreementPrefs.getBoolean(AGREEMENT, false);
	}

	public static void setAcceptAgreement(Context context, boolean accept) {
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		Editor editor = agreementPrefs.edit();
		editor.putBoolean(AGREEMENT, accept);
		// commit writes synchronously before returning. Its success result is not checked.
		editor.commit();
	}
	
	/**
	 * A null map is ignored. A missing or non-Integer count value throws when the value is cast or
	 * unboxed.
	 */
	public static void setSmsCountAndId(Context context, HashMap<String, Object> map) {
		if (null == map) {
			return;
		}
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		Editor editor = agreementPrefs.edit();
		editor.putInt("sms_inbox_count", (Integer) map.get("sms_inbox_count"));
		editor.putString("sms_inbox_changelog", (String) map.get("sms_inbox_changelog"));
		editor.putInt("sms_outbox_count", (Integer) map.get("sms_outbox_count"));
		editor.putString("sms_outbox_changelog", (String) map.get("sms_outbox_changelog"));
		editor.commit();
	}
	
	/**
	 * With nothing stored yet, this returns a count of 0 and an empty changelog. So any non-empty
	 * database map compares unequal until the first save.
	 */
	public static HashMap<String, Object> getSmsCountAndId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sms_inbox_count", prefs.getInt("sms_inbox_count", 0));
		map.put("sms_inbox_changelog", prefs.getString("sms_inbox_changelog", ""));
		map.put("sms_outbox_count", prefs.getInt("sms_outbox_count", 0));
		map.put("sms_outbox_changelog", prefs.getString("sms_outbox_changelog", ""));
		return map;
	}
	
	public static void setMmsCountAndId(Context context, HashMap<String, Object> map) {
		if (null == map) {
			return;
		}
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		Editor editor = agreementPrefs.edit();
		// MMS changelog keys carry "_id_changelog", unlike the SMS keys. Producers of this map
		// must use these exact names.
		editor.putInt("mms_inbox_count", (Integer) map.get("mms_inbox_count"));
		editor.putString("mms_inbox_id_changelog", (String) map.get("mms_inbox_id_changelog"));
		editor.putInt("mms_outbox_count", (Integer) map.get("mms_outbox_count"));
		editor.putString("mms_outbox_id_changelog", (String) map.get("mms_outbox_id_changelog"));
		editor.commit();
	}
	
	public static HashMap<String, Object> getMmsCountAndId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mms_inbox_count", prefs.getInt("mms_inbox_count", 0));
		map.put("mms_inbox_id_changelog", prefs.getString("mms_inbox_id_changelog", ""));
		map.put("mms_outbox_count", prefs.getInt("mms_outbox_count", 0));
		map.put("mms_outbox_id_changelog", prefs.getString("mms_outbox_id_changelog", ""));
		return map;
	}
	
	public static void setCalllogCountAndMD5(Context context, HashMap<String, Object> map) {
		if (null == map) {
			return;
		}
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		Editor editor = agreementPrefs.edit();
		// The count and changelog go under "calllog_" keys. getCalllogCountAndMD5 reads those same
		// keys back.
		editor.putInt("calllog_count", (Integer) map.get("calllog_count"));
		editor.putString("calllog_id_changelog", (String) map.get("calllog_id_changelog"));
		editor.commit();
	}
	
	public static HashMap<String, Object> getCalllogCountAndMD5(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("calllog_count", prefs.getInt("calllog_count", 0));
		map.put("calllog_id_changelog", prefs.getString("calllog_id_changelog", ""));
		return map;
	}
	
	public static void setContactCountAndId(Context context, HashMap<String, Object> map) {
		if (null == map) {
			return;
		}
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		Editor editor = agreementPrefs.edit();
		editor.putInt("contact_count", (Integer) map.get("contact_count"));
		editor.putString("contact_changelog", (String) map.get("contact_changelog"));
		editor.commit();
	}
	
	public static HashMap<String, Object> getContactCountAndId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("contact_count", prefs.getInt("contact_count", 0));
		map.put("contact_changelog", prefs.getString("contact_changelog", ""));
		return map;
	}
	
	public static void setNoteCountAndId(Context context, HashMap<String, Object> map) {
		if (null == map) {
			return;
		}
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		Editor editor = agreementPrefs.edit();
		editor.putInt("note_count", (Integer) map.get("note_count"));
		editor.putString("note_changelog", (String) map.get("note_changelog"));
		editor.commit();
	}
	
	public static HashMap<String, Object> getNoteCountAndId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("note_count", prefs.getInt("note_count", 0));
		map.put("note_changelog", prefs.getString("note_changelog", ""));
		return map;
	}
}
