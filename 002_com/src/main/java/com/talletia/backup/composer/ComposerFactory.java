/*
 * Picks the concrete Composer for a data type and a direction. Backup selection is a fixed mapping
 * by type, except for MMS, whose class depends on the configured MMS format. Restore selection for
 * most message-like types also probes the backup location on storage and picks a reader for the
 * format found there. Unsupported types yield null from the backup and restore factories, but an
 * IllegalArgumentException from createHasNotifyComposerEntity. The BackupItem methods wrap an item
 * into a BackupParameter and defer to those three factories.
 */
package com.talletia.backup.composer;

import android.content.Context;

import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.composer.alarm.AlarmBackupComposer;
import com.talletia.backup.composer.alarm.AlarmRestoreComposer;
import com.talletia.backup.composer.alarm.AlarmXmlRestoreComposer;
import com.talletia.backup.composer.app.AppBackupComposer;
import com.talletia.backup.composer.app.AppRestoreComposer;
import com.talletia.backup.composer.block.BlockBackupComposer;
import com.talletia.backup.composer.block.BlockRestoreComposer;
import com.talletia.backup.composer.browser.BrowserBackupComposer;
import com.talletia.backup.composer.browser.BrowserRestoreComposer;
import com.talletia.backup.composer.browser.ZTEBrowserBackupComposer;
import com.talletia.backup.composer.browser.ZTEBrowserRestoreComposer;
import com.talletia.backup.composer.calendar.CalendarBackupComposer;
import com.talletia.backup.composer.calendar.CalendarRestoreCpmposer;
import com.talletia.backup.composer.calendar.CalendarU960S3RestoreCpmposer;
import com.talletia.backup.composer.calendar.CalendarXmlRestoreComposer;
import com.talletia.backup.composer.callhistory.CallHistoryBackupComposer;
import com.talletia.backup.composer.callhistory.CallHistoryRestoreComposer;
import com.talletia.backup.composer.callhistory.CallHistoryXmlRestoreComposer;
import com.talletia.backup.composer.contact.ContactBakcupComposer;
import com.talletia.backup.composer.contact.ContactCompatibleTDRestoreComposer;
import com.talletia.backup.composer.contact.ContactRestoreComposer;
import com.talletia.backup.composer.contact.ContactU960S3RestoreComposer;
import com.talletia.backup.composer.favorites.FavoritesBackupComposer;
import com.talletia.backup.composer.favorites.FavoritesRestoreComposer;
import com.talletia.backup.composer.gallery.GalleryBackupComposer;
import com.talletia.backup.composer.gallery.GalleryRestoreComposer;
import com.talletia.backup.composer.mms.MmsBackupComposer;
import com.talletia.backup.composer.mms.MmsRestoreComposer;
import com.talletia.backup.composer.mms.MmsXmlRestoreComposer;
import com.talletia.backup.composer.mmspdu.MmsPduBackupComposer;
import com.talletia.backup.composer.mmspdu.MmsPduRestoreComposer;
import com.talletia.backup.composer.notepad.NotepadBackupComposer;
import com.talletia.backup.composer.notepad.NotepadRestoreComposer;
import com.talletia.backup.composer.notepad.NotepadXmlRestoreComposer;
import com.talletia.backup.composer.settings.SettingsBackupComposer;
import com.talletia.backup.composer.settings.SettingsRestoreComposer;
import com.talletia.backup.composer.sms.SmsBackupComposer;
import com.talletia.backup.composer.sms.SmsRestoreComposer;
import com.talletia.backup.composer.sms.SmsU960S3RestoreComposer;
import com.talletia.backup.composer.sms.SmsXmlRestoreComposer;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo;

import java.io.File;

/**
 * 该类的作用是为备份/恢复动作创建用到的Composer工厂，可以提供不同类型的Composer实例。 
 */
public class ComposerFactory {
	/**
	 * 创建备份Composer的实例。
	 * @param backupParam 包含备份入口及相关参数的BackupParameter实例。
	 * @return 与备份入口对应的Composer的实例。
	 */
	public static Composer createBackupComposerEntity(BackupParameter backupParam, Context context){
		
		// getType() is switched on directly, so a null type throws NullPointerException before any
		// case is chosen.
		switch (backupParam.getType()) {
		case PHONEBOOK:
			return new ContactBakcupComposer(context,backupParam);
		case MMS:
			// MMS is the only backup type whose class is not fixed here; createMmsBackupComposer
			// reads the configured format and can also return null.
			return createMmsBackupComposer(backupParam, context);
		case SMS:
			return new SmsBackupComposer(context, backupParam);
		case CALENDAR:
			return new CalendarBackupComposer(context);
		case APPS:
			return new AppBackupComposer(context, backupParam);
		case CALLHISTORY:
			return new CallHistoryBackupComposer(context, backupParam);
		case BROWSER:
			return new BrowserBackupComposer(context);
		case ALARM:
			return new AlarmBackupComposer(context);
		case NOTES:
			return new NotepadBackupComposer(context);
		case SETTINGS:
			return new SettingsBackupComposer(context);
		case FAVORITES:
			return new FavoritesBackupComposer(context);
		case GALLERY:
			return new GalleryBackupComposer(context);
		case BLOCK:
			return new BlockBackupComposer(context);
		case ZTEBROWSER:
			return new ZTEBrowserBackupComposer(context);

		// SMSMMS has no composer of its own and falls through with every unlisted type to return
		// null, so callers must handle a null result.
		case SMSMMS:
		default:
			break;
		}
		
		return null;
	}
	
	/**
	 * 创建导入Composer的实例。
	 * @param backupParam 包含导入入口及相关参数的BackupParameter实例。
	 * @return 与导入入口对应的Composer的实例。
	 */
	public static Composer createRestoreComposerEntity(BackupParameter backupParam, Context context){
		// Types whose stored format can vary (contacts, MMS, SMS, calendar, call history, alarm,
		// notes) go through a helper that inspects backupParam.getPath(); the rest map to one
		// restore class each.
		switch (backupParam.getType()) {
		case PHONEBOOK:
			return createContactsRestoreComposer(backupParam, context);
		case MMS:
			return createMmsRestoreComposer(backupParam, context);
		case SMS:
			return createSmsRestoreComposer(backupParam, context);
		case CALENDAR:
			return createCalendarRestoreComposer(backupParam, context);
		case CALLHISTORY:
			return createCallHistoryRestoreComposer(backupParam, context);
		case ALARM:
			return createAlarmRestoreComposer(backupParam, context);
		case APPS:
			return new AppRestoreComposer(context, backupParam);
		case NOTES:
			return createNotepadRestoreComposer(backupParam, context);
		case SETTINGS:
			return new SettingsRestoreComposer(context);
		case BROWSER:
			return new BrowserRestoreComposer(context);
		case FAVORITES:
			return new FavoritesRestoreComposer(context);
		case GALLERY:
			return new GalleryRestoreComposer(context);
		case BLOCK:
			return new BlockRestoreComposer(context);
		case ZTEBROWSER:
			return new ZTEBrowserRestoreComposer(context);
	
		// As in the backup factory, SMSMMS and unlisted types end in null.
		case SMSMMS:
		default:
			break;
		}
		
		return null;
	}
	
	/**
	 * Narrower backup factory covering six types. Unlike createBackupComposerEntity, it always
	 * builds MmsBackupComposer for MMS without consulting the configured format, and it rejects
	 * any other type with an exception instead of returning null.
	 */
	public static Composer createHasNotifyComposerEntity(BackupParameter backupParam, Context context){
		switch (backupParam.getType()) {
		case PHONEBOOK:
			return new ContactBakcupComposer(context,backupParam);
		case MMS:
			return new MmsBackupComposer(context, backupParam);
		case SMS:
			return new SmsBackupComposer(context, backupParam);
		case CALENDAR:
			return new CalendarBackupComposer(context);
		case CALLHISTORY:
			return new CallHistoryBackupComposer(context, backupParam);
		case NOTES:
			return new NotepadBackupComposer(context);
		default:
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * The BackupItem forms of the three factories above: the item's type and content are the
	 * parameter's type and payload (it names no path).
	 */
	public static Composer createComposer(BackupItem item, Context context) {
		return createBackupComposerEntity(new BackupParameter(item.getDataType(), item.getContent()), context);
	}

	public static Composer createRestoreComposer(BackupItem item, Context context, Context activity) {
		return createRestoreComposerEntity(new BackupParameter(item.getDataType(), item.getContent()), context);
	}

	/**
	 * Unlike the other two wrappers, this one throws IllegalArgumentException for a type outside
	 * the six handled by createHasNotifyComposerEntity.
	 */
	public static Composer createLimitedComposer(BackupItem item, Context context) {
		return createHasNotifyComposerEntity(new BackupParameter(item.getDataType(), item.getContent()), context);
	}
	
	private static Composer createMmsBackupComposer(BackupParameter backupParam, Context context) {
		// The format string is compared case-sensitively: "VMSG" gives MmsBackupComposer, "PDU"
		// gives MmsPduBackupComposer, and any other value returns null, which the caller passes on
		// unchanged; a null format would throw NullPointerException here.
		if (ApplicationConfig.getInstance().getMmsFormat().equals("VMSG")) {
			return new MmsBackupComposer(context, backupParam);
		} else if (ApplicationConfig.getInstance().getMmsFormat().equals("PDU")) {
			return new MmsPduBackupComposer(context, backupParam);
		}
		return null;
	}
	
	private static Composer createCalendarRestoreComposer(BackupParameter backupParam, Context context) {
		String backupFile = backupParam.getPath() + "/"
				+ TDCompatibleTools.getFolderFileByDataType(backupParam.getType()) + "/"
				+ TDCompatibleTools.getFileNameByDataType(backupParam.getType());
		File file = new File(backupFile);
		if (file.exists()) {
			return new CalendarXmlRestoreComposer(context);
		}else{
			// Otherwise the path itself is tested: an existing regular file ending in ".zip"
			// selects the U960S3 reader, and anything else, including a missing path, falls back
			// to CalendarRestoreCpmposer. A .zip path always reaches this test, because a regular
			// file has no children and so the first probe under it cannot exist.
			File fileCalendar = new File(backupParam.getPath());
			if(fileCalendar.exists() && fileCalendar.isFile() && backupParam.getPath().endsWith(".zip")){
				return new CalendarU960S3RestoreCpmposer(context);
			}else{
				return new CalendarRestoreCpmposer(context);
			}
		}
	}
	
	private static Composer createMmsRestoreComposer(BackupParameter backupParam, Context context) {
		// MMS first checks a fixed "Mms/mms_backup.xml" under the path; with path "/sdcard/bak"
		// that is "/sdcard/bak/Mms/mms_backup.xml", and its presence selects the PDU reader.
		String backupFile = backupParam.getPath() +"/Mms/mms_backup.xml";
		
		File file = new File(backupFile);
		if (file.exists()) {
			return new MmsPduRestoreComposer(context, backupParam);
		}else{
			File fileMms = new File(backupParam.getPath());
			// A .zip archive also goes to the PDU reader, unlike SMS, contacts and calendar, which
			// use their U960S3 readers for archives.
			if(fileMms.exists() && fileMms.isFile() && backupParam.getPath().endsWith(".zip")){
				return new MmsPduRestoreComposer(context, backupParam);
			}else{
				// Only after both PDU cases fail is the TDCompatibleTools layout tried, giving
				// MmsXmlRestoreComposer if present and MmsRestoreComposer otherwise.
				backupFile = backupParam.getPath() + "/"
						+ TDCompatibleTools.getFolderFileByDataType(backupParam.getType()) + "/"
						+ TDCompatibleTools.getFileNameByDataType(backupParam.getType());
				file = new File(backupFile);
				if (file.exists()) {
					return new MmsXmlRestoreComposer(context);
				} else {
					return new MmsRestoreComposer(context, backupParam);
				}
			}
			
		}
	}
	
	private static Composer createSmsRestoreComposer(BackupParameter backupParam, Context context) {
		String backupFile = backupParam.getPath() + "/"
				+ TDCompatibleTools.getFolderFileByDataType(backupParam.getType()) + "/"
				+ TDCompatibleTools.getFileNameByDataType(backupParam.getType());
		File file = new File(backupFile);
		// Same probe order as calendar: the layout file first, then a .zip archive, then the
		// default reader; the SMS readers for the last two cases also receive backupParam.
		if (file.exists()) {
			return new SmsXmlRestoreComposer(context);
		}else{
			File fileSms = new File(backupParam.getPath());
			if(fileSms.exists() && fileSms.isFile() && backupParam.getPath().endsWith(".zip")){
				return new SmsU960S3RestoreComposer(context, backupParam);
			}else{
				return new SmsRestoreComposer(context, backupParam);
			}
		}
	}
	
	private static Composer createAlarmRestoreComposer(BackupParameter backupParam, Context context) {
		String backupFile = backupParam.getPath() + "/"
				+ TDCompatibleTools.getFolderFileByDataType(backupParam.getType()) + "/"
				+ TDCompatibleTools.getFileNameByDataType(backupParam.getType());
		// Alarms have no archive case: the layout file picks the XML reader, and every other path,
		// even a missing one, gets AlarmRestoreComposer.
		File file = new File(backupFile);
		if (file.exists()) {
			return new AlarmXmlRestoreComposer(context);
		}
		
		return new AlarmRestoreComposer(context);
	}
	
	private static Composer createCallHistoryRestoreComposer(BackupParameter backupParam, Context context) {
		String backupFile = backupParam.getPath() + "/"
				+ TDCompatibleTools.getFolderFileByDataType(backupParam.getType()) + "/"
				+ TDCompatibleTools.getFileNameByDataType(backupParam.getType());
		
		File file = new File(backupFile);
		// Call history has the same two outcomes as alarms: the XML reader when the layout file
		// exists, the default reader otherwise.
		if (file.exists()) {
			return new CallHistoryXmlRestoreComposer(context);
		}else{
			return new CallHistoryRestoreComposer(context);
		}
		
		
	}
	
	private static Composer createNotepadRestoreComposer(BackupParameter backupParam, Context context) {
		String backupFile = backupParam.getPath() + "/"
				+ TDCompatibleTools.getFolderFileByDataType(backupParam.getType()) + "/"
				+ TDCompatibleTools.getFileNameByDataType(backupParam.getType());
		
		File file = new File(backupFile);
		if (file.exists()) {
			// Notes follow the same two-way choice, with NotepadRestoreComposer for any path
			// lacking the layout file.
			return new NotepadXmlRestoreComposer(context);
		}
		
		return new NotepadRestoreComposer(context);
	}
	
	private static Composer createContactsRestoreComposer(BackupParameter backupParam, Context context) {
		VersionInfo.getInstance().isTDdata();
		
		// Contacts use the same layout probe, but a hit selects ContactCompatibleTDRestoreComposer
		// rather than an XML reader.
		String backupFile = backupParam.getPath() + "/"
				+ TDCompatibleTools.getFolderFileByDataType(backupParam.getType()) + "/"
				+ TDCompatibleTools.getFileNameByDataType(backupParam.getType());
		
		File file = new File(backupFile);
		if (file.exists()) {
			return new ContactCompatibleTDRestoreComposer(context);
		}else{
			File fileContact = new File(backupParam.getPath());
			// An existing .zip file selects the U960S3 contacts reader; any other path, including
			// a missing one, selects ContactRestoreComposer.
			if(fileContact.exists() && fileContact.isFile() && backupParam.getPath().endsWith(".zip")){
				return new ContactU960S3RestoreComposer(context);
			}else{
				return new ContactRestoreComposer(context);
			}
			
		}
		
	}
	
}
