/*
 * Binds one settings-list row holding a title, an info line and a switch, and turns each switch
 * toggle into a side effect chosen by the row's settings type. A caller sets the texts and
 * starting state with setElementInfo, and the type with setElementType, before the row is drawn.
 * getViewForListElement then builds the view and registers this object as the switch listener.
 * Later toggles reach onCheckedChanged, which updates the cached state and then starts or stops
 * automatic backup, sets the SIM-contacts flag, or sets the periodic tip and its alarm.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.data.BackupSimContactsSettings;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AppUseTip;
import com.talletia.backup.service.AutoBackup;

public class TwoLineWithSwitchElement implements ListElementInterface,CompoundButton.OnCheckedChangeListener {
	
	private String info;

	private String title;

	/**
	 * Cached switch state, written both by setElementInfo and by every toggle, so a later rebuild
	 * of the row shows the latest value.
	 */
	private boolean bChecked ;
	
	/**
	 * Decides which branch of onCheckedChanged runs; while it is null no branch matches and a
	 * toggle only updates bChecked.
	 */
	private CommDefine.SettingsType type;
	
	@Override
	public int getLayoutId()
	{
		return R.layout.twolinewithswitchelement;
	}
	
	@Override
	public boolean isClickable()
	{
		return true;
	}
	
	@Override
	public View getViewForListElement(LayoutInflater inflater,Context context,View view)
	{
		LinearLayout itemView = null;		
		// A new row layout is inflated on every call with no parent, so each call returns a
		// separate view bound to the current fields.
		itemView = (LinearLayout)inflater.inflate(getLayoutId(), null);
		
		TextView textView_title = (TextView)itemView.findViewById(R.id.title);
		textView_title.setText(title);
		
		TextView textView_info = (TextView)itemView.findViewById(R.id.info);
		textView_info.setText(info);
		
		Switch switchButton = (Switch)itemView.findViewById(R.id.switchButton);
		// The state is applied before the listener is attached, so drawing the row does not fire
		// onCheckedChanged and does not register or cancel anything by itself.
		switchButton.setChecked(bChecked);
		switchButton.setOnCheckedChangeListener(this);
		
		return itemView;
	}

	public void setElementInfo(String title ,String info ,boolean bChecked)
	{
		this.title = title;
		this.info = info;
		this.bChecked = bChecked;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		bChecked = isChecked;
		
		if(type == CommDefine.SettingsType.AUTO_BACKUP)
		{
			AutoBackupSettings autoBackupSettings = new AutoBackupSettings();
			autoBackupSettings.setAutoBackupOpen(isChecked);
			if (isChecked)
			{
				// Default backup data is written only when the settings report a first setting;
				// this happens after the open flag is stored and before registration.
				if(autoBackupSettings.isFirstSetting())
				{
					autoBackupSettings.setDefaultBakcupData();
				}
				AutoBackup.getInstance().registerAutoBackup();
			} 
			else
			{
				AutoBackup.getInstance().unregisterAutoBackup();
			}
		}
		else if(type == CommDefine.SettingsType.BACKUP_SIM_CONTACTS)
		{
			BackupSimContactsSettings.setBackupSimContacts(isChecked);
		}
		else if(type == CommDefine.SettingsType.PERIOD_BACKUP_TIP)
		{
			AppUseTip.getInstance().setPeriodTip(BackupApplication.getContext(), isChecked);
			if(isChecked)
			{
				// When the tip is turned on, the first alarm is requested at the current time
				// rather than at a later offset.
				long nextTime = System.currentTimeMillis();
				AppUseTip.getInstance().startAlarmerForPeriodTip(BackupApplication.getContext(), nextTime);
			}
			else
			{
				AppUseTip.getInstance().cancelAlarm();
			}
		}
	}

	@Override
	public void setElementType(CommDefine.SettingsType type) {
		this.type = type;
	}

	@Override
	public CommDefine.SettingsType getElementType() {
		return type;
	}
	
}
