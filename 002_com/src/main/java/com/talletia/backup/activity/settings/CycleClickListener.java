/*
 * Maps a clicked button to a setting: the first table picks the backup cycle and the second the
 * cleanup cycle; an unmatched id changes nothing.
 */
package com.talletia.backup.activity.settings;

import android.view.View;

import com.talletia.backup.mmi.R;

class CycleClickListener implements View.OnClickListener {

	final AutoBackupSettingsActivity activity;
	
	CycleClickListener(AutoBackupSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 数据备份选择按钮切换
		int[] dataCycleIds = {
				R.id.cycle_1, R.id.cycle_2, R.id.cycle_3, R.id.cycle_4
		};
		// Codes line up with dataCycleIds by index, so cycle_3 stores 1 and cycle_4 stores 5; keep
		// both arrays in the same order.
		int[] dataCycleType = {
				2, 4, 1, 5
		};
		
		int viewId = v.getId();
		for (int i = 0 ; i < dataCycleIds.length ; i ++) {
			if (viewId == dataCycleIds[i]) {
				activity.pendingCycle = dataCycleType[i];
				activity.backupSettings.setDateMode(activity.pendingCycle);
				// Choosing a new backup cycle resets the day to 1.
				activity.backupSettings.setDay(1);
				
				activity.initCycleViews();

				return;
			}
		}
		
		// 数据清除选择按钮切换
		int[] cycleIds = {
				R.id.del_cycle_1, R.id.del_cycle_2, R.id.del_cycle_3, R.id.del_cycle_4
		};
		int[] cycleType = {
				1, 2, 3, 4
		};
		for (int i = 0 ; i < cycleIds.length ; i ++) {
			if (viewId == cycleIds[i]) {
				activity.backupSettings.setCycle(cycleType[i]);
				
				activity.initDelCycleViews();
				
				return;
			}
		}
	}

}
