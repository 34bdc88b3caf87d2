/*
 * Persists the user's agreement acceptance, a few UI and reminder flags, and the per-type backup
 * baselines in the app's private SharedPreferences. Most values live in the "agreement" file. Only
 * the contact reminder snapshot uses a separate "contact_reminder" file, so it can move
 * independently of the backup baseline. Each baseline getter builds a fresh HashMap with 0 and ""
 * defaults, and each setter writes the same keys back with commit(), so a saved map read again
 * compares equal under HashMap.equals. Methods without a Context parameter go through
 * BackupApplication.getContext().
 */
package com.talletia.backup.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;

public class AgreementPrefs {

	/**
	 * Key of the acceptance flag inside the file; it has the same text as AGREEMENT_FILE, but the
	 * two are used in different roles.
	 */
	private static final String AGREEMENT = "agreement";

	/**
	 * Name of the preferences file that every method here uses, except the two contact reminder
	 * methods.
	 */
	private static final String AGREEMENT_FILE = "agreement";

	/**
	 * A separate file for the reminder's contact snapshot, so its contact_count and
	 * contact_changelog keys never collide with the identically named baseline keys in the
	 * agreement file.
	 */
	private static final String CONTACT_REMINDER_FILE = "contact_reminder";

	/**
	 * Returns false until setAcceptAgreement(context, true) has been committed, because a missing
	 * key reads as false.
	 */
	public static boolean isAcceptAgreement(Context context) {
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		return agreementPrefs.getBoolean(AGREEMENT, false);
	}

	/**
	 * commit() writes synchronously before returning, so a read right after this call sees the new
	 * value; its boolean result is ignored.
	 */
	public static void setAcceptAgreement(Context context, boolean accept) {
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		Editor editor = agreementPrefs.edit();
		editor.putBoolean(AGREEMENT, accept);
		editor.commit();
	}
	
	/**
	 * The map must hold Integer values under the two count keys and String values under the two
	 * changelog keys, as getSmsCountAndId returns them; a null map writes nothing. These key names
	 * must match the snapshot map they are compared with, since any entry that differs counts as a
	 * change.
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
	 * Never returns null. Keys not yet saved come back as 0 and "", so a baseline that was never
	 * saved is unequal to any snapshot holding a nonzero count.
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
	
	/**
	 * Same contract as setSmsCountAndId, but the MMS changelog keys carry an _id_ infix that the
	 * SMS ones lack, so the two key sets are not interchangeable.
	 */
	public static void setMmsCountAndId(Context context, HashMap<String, Object> map) {
		if (null == map) {
			return;
		}
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		Editor editor = agreementPrefs.edit();
		editor.putInt("mms_inbox_count", (Integer) map.get("mms_inbox_count"));
		editor.putString("mms_inbox_id_changelog", (String) map.get("mms_inbox_id_changelog"));
		editor.putInt("mms_outbox_count", (Integer) map.get("mms_outbox_count"));
		editor.putString("mms_outbox_id_changelog", (String) map.get("mms_outbox_id_changelog"));
		editor.commit();
	}
	
	/**
	 * Reads the MMS baseline with the same 0 and "" defaults as the SMS getter.
	 */
	public static HashMap<String, Object> getMmsCountAndId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mms_inbox_count", prefs.getInt("mms_inbox_count", 0));
		map.put("mms_inbox_id_changelog", prefs.getString("mms_inbox_id_changelog", ""));
		map.put("mms_outbox_count", prefs.getInt("mms_outbox_count", 0));
		map.put("mms_outbox_id_changelog", prefs.getString("mms_outbox_id_changelog", ""));
		return map;
	}
	
	/**
	 * Stores the call log baseline as an Integer under calllog_count and a String under
	 * calllog_id_changelog; a null map writes nothing.
	 */
	public static void setCalllogCountAndMD5(Context context, HashMap<String, Object> map) {
		if (null == map) {
			return;
		}
		SharedPreferences agreementPrefs = context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE);
		Editor editor = agreementPrefs.edit();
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
	
	/**
	 * Stores the backup baseline for contacts in the agreement file. The reminder's own snapshot,
	 * which uses the same key names, is written by saveContactFileCounts into the other file.
	 */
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
	
	/**
	 * Note baseline with two keys, like the contact one; a null map writes nothing.
	 */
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

	/** The snapshots under the names the update checker uses; the same keys as above. */
	public static HashMap<String, Object> getContactCounts(Context context) {
		return getContactCountAndId(context);
	}

	/**
	 * These aliases only delegate, so a map saved through one name is read back through the other.
	 */
	public static void saveContactCounts(Context context, HashMap<String, Object> map) {
		setContactCountAndId(context, map);
	}

	public static HashMap<String, Object> getCallLogCounts(Context context) {
		return getCalllogCountAndMD5(context);
	}

	public static void saveCallLogCounts(Context context, HashMap<String, Object> map) {
		setCalllogCountAndMD5(context, map);
	}

	public static HashMap<String, Object> getSmsCounts(Context context) {
		return getSmsCountAndId(context);
	}

	public static void saveSmsCounts(Context context, HashMap<String, Object> map) {
		setSmsCountAndId(context, map);
	}

	public static HashMap<String, Object> getMmsCounts(Context context) {
		return getMmsCountAndId(context);
	}

	public static void saveMmsCounts(Context context, HashMap<String, Object> map) {
		setMmsCountAndId(context, map);
	}

	public static HashMap<String, Object> getNoteCounts(Context context) {
		return getNoteCountAndId(context);
	}

	public static void saveNoteCounts(Context context, HashMap<String, Object> map) {
		setNoteCountAndId(context, map);
	}

	/** The contact snapshot of the contact reminder, kept apart from the backup baseline. */
	public static HashMap<String, Object> getContactFileCounts(Context context) {
		// Reads the contact_reminder file, so values written by setContactCountAndId never appear
		// here.
		SharedPreferences prefs = context.getSharedPreferences(CONTACT_REMINDER_FILE, Context.MODE_PRIVATE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("contact_count", prefs.getInt("contact_count", 0));
		map.put("contact_changelog", prefs.getString("contact_changelog", ""));
		return map;
	}

	/**
	 * Writes only to the contact_reminder file. It requires an Integer contact_count and a String
	 * contact_changelog; a null map writes nothing.
	 */
	public static void saveContactFileCounts(Context context, HashMap<String, Object> map) {
		if (null == map) {
			return;
		}
		Editor editor = context.getSharedPreferences(CONTACT_REMINDER_FILE, Context.MODE_PRIVATE).edit();
		editor.putInt("contact_count", (Integer) map.get("contact_count"));
		editor.putString("contact_changelog", (String) map.get("contact_changelog"));
		editor.commit();
	}

	/**
	 * Unset flags read as false, so the reminder stays off until setContactBackupRemind(true) has
	 * been called.
	 */
	public static boolean getContactBackupRemind() {
		return getFlag("contact_backup_remind");
	}

	public static void setContactBackupRemind(boolean remind) {
		setFlag("contact_backup_remind", remind);
	}

	public static boolean getAppBackupRemind() {
		return getFlag("app_backup_remind");
	}

	public static void setAppBackupRemind(boolean remind) {
		setFlag("app_backup_remind", remind);
	}

	public static void setNotRemindAgain(boolean notRemind) {
		setFlag("not_remind_again", notRemind);
	}

	/**
	 * Uses the caller's Context rather than the application one, but writes to the same agreement
	 * file as the flags.
	 */
	public static void setLauncherMask(Context context, boolean show) {
		context.getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE).edit().putBoolean("launcher_mask", show).commit();
	}

	/** When the pictures were last moved to the card, or null. */
	public static String getGalleryMoveTime() {
		return BackupApplication.getContext().getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE)
				.getString("gallery_move_time", null);
	}

	/**
	 * Shared reader for the flags that take no Context. It depends on
	 * BackupApplication.getContext(), which is set when the Application object is constructed.
	 */
	private static boolean getFlag(String key) {
		return BackupApplication.getContext().getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}

	/**
	 * Shared writer for those flags; commit() makes the change visible to getFlag as soon as this
	 * returns.
	 */
	private static void setFlag(String key, boolean value) {
		BackupApplication.getContext().getSharedPreferences(AGREEMENT_FILE, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}
}
