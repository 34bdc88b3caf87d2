/*
 * Reminds the user about contact backups every fourteen days while the reminder is enabled in
 * AgreementPrefs. The time of the last check is stored in the "autocheckver" preferences, and
 * setAlarm schedules a one-shot RTC_WAKEUP broadcast to this receiver fourteen days after it. When
 * the alarm fires early, the receiver only re-arms it. Otherwise it checks for contact changes,
 * shows a notification if there are any, renews the stamp and re-arms. activeReminder starts the
 * cycle.
 */
package com.talletia.backup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupDataUpdateReminder;

public class ContactsReminderReceiver extends BroadcastReceiver {
	private static final long TIME_BETWEEN_2_REMINDER = DateUtils.DAY_IN_MILLIS * 14; // 2 weeks
	private static final String KEY_CONTACTS_REMINDER_STAMP = "ContactsReminderStamp";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AgreementPrefs.getContactBackupRemind()) { // 仅在联系人备份提醒时才工作
			// With a stamp ten days old, 10 < 14 days, so the alarm is re-armed for four days
			// later. A missing stamp reads as 0, so the check runs at once.
			if ((System.currentTimeMillis() - getReminderStamp()) < TIME_BETWEEN_2_REMINDER) { // 小于备份提醒间隔,再设定下一次检查
				setAlarm();
			} else { // 仅在超过提醒间隔时才检查联系人数据变化并提醒用户更新
				if (BackupDataUpdateReminder.getInstance().checkAndUpdateContactChanged(BackupApplication.getContext())){
					RestoreAppService.ChangeObserver.showConactUpateNotification(BackupApplication.getContext());
				}
				setReminderStamp();
				setAlarm();
			}
		}
	}

	public static void activeReminder() {
		// The returned change flag is ignored, so no notification is shown on activation.
		BackupDataUpdateReminder.getInstance().checkAndUpdateContactChanged(BackupApplication.getContext());
		setReminderStamp();
		setAlarm();
	}

	public static void setAlarm() {
		// With reminders off nothing is scheduled, so the chain stops.
		if (AgreementPrefs.getContactBackupRemind()) { // 仅在联系人备份提醒时才工作
			try {
				long reminderTime = getReminderStamp() + TIME_BETWEEN_2_REMINDER;
				Context context = BackupApplication.getContext();
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// The same intent and request code 0 give the same PendingIntent, so each set
				// replaces the earlier alarm.
				PendingIntent sender = PendingIntent
						.getBroadcast(context, 0, new Intent(context, ContactsReminderReceiver.class), 0);


				alarm.set(AlarmManager.RTC_WAKEUP, reminderTime, sender);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void setReminderStamp() {
		SharedPreferences setting = BackupApplication.getContext().getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putLong(KEY_CONTACTS_REMINDER_STAMP, System.currentTimeMillis());
		// commit writes synchronously, so the setAlarm call that follows reads the new stamp.
		editor.commit();
	}

	private static long getReminderStamp() {
		SharedPreferences setting = BackupApplication.getContext().getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
		return setting.getLong(KEY_CONTACTS_REMINDER_STAMP, 0);
	}

}
