/*
 * Builds one dash-separated text listing the kinds of backup data found in a series of entry
 * names. Each setRemarkByDataItem call tests a name against ten type predicates and appends the
 * localized label of the first type whose flag is still clear, then sets that flag. As a result,
 * each label appears at most once, in the order its type is first seen. getRemarks trims the
 * leading dash from the accumulated text and returns it.
 */
package com.talletia.backup.utils;

import android.content.Context;

import com.talletia.backup.composer.calendar.CalendarZipRestoreComposer;
import com.talletia.backup.composer.contact.VcfZipRestoreComposer;
import com.talletia.backup.composer.mmszip.ZipMmsComposer;
import com.talletia.backup.composer.sms.SmsZipComposer;
import com.talletia.backup.composer.alarm.AlarmRestoreComposer;
import com.talletia.backup.composer.browser.BrowserRestoreComposer;
import com.talletia.backup.composer.callhistory.CallHistoryRestoreComposer;
import com.talletia.backup.composer.favorites.WallpaperComposer;
import com.talletia.backup.composer.notes.NoteRestoreComposer;
import com.talletia.backup.composer.settings.SettingsRestoreComposer;
import com.talletia.backup.mmi.R;

class RemarkCollector {
	/**
	 * Once a flag is set, its branch is skipped, so a later name of that type falls through to the
	 * remaining predicates.
	 */
	boolean hasCalendar = false;
	boolean hasContact = false;
	boolean hasSms = false;
	boolean hasMms = false;
	boolean hasAlarms = false;
	boolean hasBrowser = false;
	boolean hasCallHistory = false;
	boolean hasDeskTop = false;
	boolean hasNote = false;
	boolean hasSettings = false;

	/**
	 * Holds segments of the form "-Label" and stays empty until a name first matches.
	 */
	String remark = "";
	
	public String getRemarks(){
		// Every segment starts with "-", so "-Calendar-Contacts" becomes "Calendar-Contacts". The
		// trimmed text is stored back, and an empty remark is returned as is.
		if (remark.startsWith("-")) {
			remark = remark.substring(1);
		}
		
		return remark;
	}
	
	/**
	 * At most one branch fires per call, and a name matching no unflagged type leaves all state
	 * unchanged.
	 */
	public void setRemarkByDataItem(String name, Context context){		
		// When a name satisfies several predicates, branch order decides which type claims it.
		if (hasCalendar == false
				&& CalendarZipRestoreComposer.isCalendarEntry(name)) {
			hasCalendar = true;
			remark += "-" + context.getString(R.string.Sel_Calendar);
		} else if (hasContact == false
				&& VcfZipRestoreComposer.isContactEntry(name)) {
			hasContact = true;
			remark += "-" + context.getString(R.string.Sel_Contacts);
		} else if (hasSms == false
				&& SmsZipComposer.isMsgBoxPath(name)) {
			hasSms = true;
			remark += "-" + context.getString(R.string.Sel_Messages);
		}else if (hasMms == false
				&& ZipMmsComposer.isMsgBoxEntry(name)) {
			hasMms = true;
			remark += "-" + context.getString(R.string.Sel_MMS);
		}else if (hasAlarms == false
				&& AlarmRestoreComposer.isU960S3Alarm(name)) {
			hasAlarms = true;
			remark += "-" + context.getString(R.string.Sel_Alarms);
		}else if (hasBrowser == false
				&& BrowserRestoreComposer.isU960S3Browser(name)) {
			hasBrowser = true;
			remark += "-" + context.getString(R.string.Sel_Browser);
		}else if (hasCallHistory == false
				&& CallHistoryRestoreComposer.isU960S3CallHistory(name)) {
			hasCallHistory = true;
			remark += "-" + context.getString(R.string.Sel_CallHistory);
		}else if (hasDeskTop == false
				&& WallpaperComposer.isWallpaperPath(name)) {
			hasDeskTop = true;
			remark += "-" + context.getString(R.string.Sel_Favorites);
		}else if (hasNote == false
				&& NoteRestoreComposer.isNotesDb(name)) {
			hasNote = true;
			remark += "-" + context.getString(R.string.Sel_Notes);
		}else if (hasSettings == false
				&& SettingsRestoreComposer.isU960S3Settings(name)) {
			hasSettings = true;
			remark += "-" + context.getString(R.string.Sel_Settings);
		}		
	}
}
