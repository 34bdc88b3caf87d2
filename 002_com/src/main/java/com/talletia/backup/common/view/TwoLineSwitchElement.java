/*
 * A clickable two-line row with a checkbox switch. It is also the switch's listener, so toggling
 * it both updates the stored state and, depending on its HomeItemType, turns automatic backup, SIM
 * contact backup or the periodic backup reminder on or off. Rows of any other type only record the
 * new checked state.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.HomeItemType;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.data.SimContactsBackup;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AppUseTip;
import com.talletia.backup.service.AutoBackup;

/**
 * TwoLineSwitchElement类实现ListElement和OnCheckedChangeListener类，用于辅助设置中带开关的双行元素。
 *
 */
public class TwoLineSwitchElement implements CompoundButton.OnCheckedChangeListener, ListElement {

	private HomeItemType type;
	private String title;
	private String info;
	private boolean checked;

	// 是否显示NEW图标
	private int newImageVisibility = View.GONE;

	@Override
	public int getLayoutId() {
		return R.layout.twolinewithswitchelement;
	}

	@Override
	public View createView(LayoutInflater inflater, Context context,
			View convertView) {
		LinearLayout currentView = (LinearLayout) inflater.inflate(
				getLayoutId(), null);

		TextView textView = (TextView) currentView.findViewById(R.id.title);
		textView.setText(title);

		TextView infoView = (TextView) currentView.findViewById(R.id.info);
		infoView.setText(info);

		CheckBox toggle = (CheckBox) currentView
				.findViewById(R.id.switchButton);
		// The checked state is applied before the listener is attached, so building the view does
		// not itself fire the side effects in onCheckedChanged.
		toggle.setChecked(checked);
		toggle.setOnCheckedChangeListener(this);

		ImageView unreadImageView=(ImageView) currentView.findViewById(R.id.newImage);
		unreadImageView.setVisibility(newImageVisibility);
		
		return currentView;
	}

	public void setNewImageVisibility(int option){
		this.newImageVisibility = option;
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public void setType(HomeItemType type) {
		this.type = type;
	}

	public void setContent(String title, String info, boolean checked) {
		this.title = title;
		this.info = info;
		this.checked = checked;
	}

	@Override
	public HomeItemType getType() {
		return this.type;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The stored state is kept in step so that a later createView shows the switch as the user
		// left it.
		this.checked = isChecked;
		if (type == HomeItemType.AUTO_BACKUP) {
			AutoBackupSettings manager = AutoBackupSettings.getInstance();
			manager.setAutoBackupOpen(isChecked);
			if (isChecked) {
				// When auto backup is switched on, an unset cycle is reset to defaults before
				// registering, so registration always has a cycle to use.
				if (manager.isCycleUnset()) {
					manager.resetToDefaults();
				}
				AutoBackup.getInstance().registerAutoBackup();
			} else {
				AutoBackup.getInstance().unregisterAutoBackup();
			}
		} else if (type == HomeItemType.BACKUP_SIM_CONTACTS) {
			SimContactsBackup.setItemEnabled(isChecked);
		}  else if (type == HomeItemType.PERIOD_BACKUP_TIP) {
			// The reminder preference is saved first. When it is switched on, the alarm is started
			// from the current time; when it is switched off, the pending alarm is cancelled.
			AppUseTip.getInstance(). setPeriodTip(BackupApplication.getAppContext(), isChecked);
            if (isChecked) {
            	AppUseTip.getInstance().startAlarmerForPeriodTip(BackupApplication.getAppContext(), System.currentTimeMillis());
            } else {
            	AppUseTip.getInstance().cancelAlarm();
            }
		}
	}
}
