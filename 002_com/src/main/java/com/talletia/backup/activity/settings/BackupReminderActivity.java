/*
 * Settings screen for three backup reminders: the periodic tip, contact backup and app backup.
 * initView copies each stored setting into its checkbox, and each click handler flips the stored
 * value rather than reading the checkbox.
 */
package com.talletia.backup.activity.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AppUseTip;

public class BackupReminderActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		
		initView();
	}

	public void onClickTopBarBack(View v) {
		onBackPressed();
	}

	private void initView() {

		boolean bSelected = AppUseTip.getInstance().isPeriodTipOpen(this);
		CheckBox periodTipCheck = (CheckBox) this.findViewById(R.id.cb_30_day_check);
		periodTipCheck.setChecked(bSelected);

		boolean ret = AgreementPrefs.getContactBackupRemind();
		CheckBox contactsCheck = (CheckBox) this.findViewById(R.id.cb_contacts_check);
		contactsCheck.setChecked(ret);

		AutoBackupSettings autoBackupSettings = AutoBackupSettings.getInstance();
		// With automatic app backup on, the app reminder's note changes to the auto-backup text.
		// The checkbox itself is still set from the stored flag.
		if (autoBackupSettings.isAutoBackupApp()) {
			String note = getString(R.string.app_reminder_info_auto);
			TextView tv = (TextView) this.findViewById(R.id.cb_apps_info);
			tv.setText(note);
		}
		boolean bRet = AgreementPrefs.getAppBackupRemind();
		CheckBox appsCheck = (CheckBox) this.findViewById(R.id.cb_apps_check);
		appsCheck.setChecked(bRet);
	}

	/**
	 * Reads the stored state, not the checkbox, and flips it. Turning the tip on schedules the
	 * alarm counting from the current time; turning it off cancels the alarm.
	 */
	public void onClick30DayReminder(View v) {
		boolean bSelected = AppUseTip.getInstance().isPeriodTipOpen(this);
		AppUseTip.getInstance().setPeriodTip(BackupApplication.getContext(), !bSelected);
		if (!bSelected) {
			AppUseTip.getInstance().startAlarmerForPeriodTip(BackupApplication.getContext(), System.currentTimeMillis());
		} else {
			AppUseTip.getInstance().cancelAlarm();
		}
	}

	public void onClickAppBackupReminder(View v) {
		// Each click inverts the stored flag, so it relies on the checkbox having started from the
		// same value in initView.
		AgreementPrefs.setAppBackupRemind(!AgreementPrefs.getAppBackupRemind());
	}

	public void onClickContactBackupReminder(View v) {
		AgreementPrefs.setContactBackupRemind(!AgreementPrefs.getContactBackupRemind());
	}
}
