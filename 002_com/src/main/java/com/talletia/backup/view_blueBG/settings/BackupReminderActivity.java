/*
 * Shows three reminder switches: a periodic backup tip, a contact backup reminder and an app
 * backup reminder. Each row map holds title, notes and isSelected. A click flips the stored
 * setting and the row's flag, then redraws the list. onListItemClick picks the action by position,
 * so the row order built in setListView must match its cases.
 */
package com.talletia.backup.view_blueBG.settings;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.DataClearListAdapter;
import com.talletia.backup.service.AppUseTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupReminderActivity extends ListActivity
{
	
	private DataClearListAdapter adapter;
	/**
	 * Rows 0, 1 and 2 are the periodic tip, contact and app reminders, in that order.
	 */
	public List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if(!CommonFunctions.getIsZTETheme())
		{
			setTheme(R.style.TitleTheme);
		}
		super.onCreate(savedInstanceState);
		setListView();
	}
	
	private void setListView()
	{
		Map<String, Object> periodTipItem = new HashMap<String, Object>();
		periodTipItem.put("title", getString(R.string.unbackup_reminder_title));
		periodTipItem.put("notes", getString(R.string.unbackup_reminder_info));
		// Each row's initial state is read from its stored setting, so the list opens showing the
		// saved values.
		periodTipItem.put("isSelected", AppUseTip.getInstance().isPeriodTipOpen(this));
		mapList.add(periodTipItem);

		Map<String, Object> contactItem = new HashMap<String, Object>();
		contactItem.put("title", getString(R.string.contact_reminder_title));
		contactItem.put("notes", getString(R.string.contact_reminder_info));
		contactItem.put("isSelected", AgreementPrefs.getContactBackupRemind());
		mapList.add(contactItem);

		Map<String, Object> appItem = new HashMap<String, Object>();
		appItem.put("title", getString(R.string.app_reminder_title));
		String note = getString(R.string.app_reminder_info);
		AutoBackupSettings autoBackupSettings = new AutoBackupSettings();
		// The app row's note text changes when automatic app backup is on.
		if (autoBackupSettings.isAutoBackupApp())
		{
			note = getString(R.string.app_reminder_info_auto);
		}
		appItem.put("notes", note);
		appItem.put("isSelected", AgreementPrefs.getAppBackupRemind());
		mapList.add(appItem);
		
		adapter = new DataClearListAdapter(this, R.layout.data_clear_list_item,
				mapList, 0);
		setListAdapter(adapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		switch (position)
		{
			case 0:
				// The new state is derived from the stored setting, not from the map, so the row
				// and the store stay in agreement.
				boolean bSelected = AppUseTip.getInstance().isPeriodTipOpen(this);
				mapList.get(position).put("isSelected", !bSelected);
				AppUseTip.getInstance().setPeriodTip(BackupApplication.getContext(), !bSelected);
				// Turning the tip on schedules its alarm from the current time; turning it off
				// cancels the alarm.
				if (!bSelected)
				{
					AppUseTip.getInstance().startAlarmerForPeriodTip(BackupApplication.getContext(), System.currentTimeMillis());
				}
				else
				{
					AppUseTip.getInstance().cancelAlarm();
				}
				break;
			case 1:
				handlerContactBackupReminder(position);
				break;			
			case 2:
				handlerAppBackupReminder(position);
				break;
			default:
				break;
		}
		
		// Redraws after any click; positions outside 0 to 2 change nothing.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置应用备份提醒开关
	 * @param position
	 */
	private void handlerAppBackupReminder(int position)
	{
		// Flips the stored app reminder and mirrors the new value into row 2.
		boolean bRet = AgreementPrefs.getAppBackupRemind();
		mapList.get(position).put("isSelected", !bRet);
		AgreementPrefs.setAppBackupRemind(!bRet);
	}
	
	/**
	 * 设置通讯录备份提醒开关
	 * @param position
	 */
	private void handlerContactBackupReminder(int position)
	{
		// Flips the stored contact reminder and mirrors the new value into row 1.
		boolean ret = AgreementPrefs.getContactBackupRemind();
		mapList.get(position).put("isSelected", !ret);
		AgreementPrefs.setContactBackupRemind(!ret);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		// The home item always returns true; other items return the superclass result.
		boolean superRet = super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
			case android.R.id.home:
				if(!isFinishing()){
					super.onBackPressed();
				}
				break;
			default:
				ret = superRet;
				break;
		}
		
		return ret;
	}
}
