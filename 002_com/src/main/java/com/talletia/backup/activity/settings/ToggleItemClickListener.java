/*
 * Flips the checked flag of the tapped row and tells the adapter to redraw.
 */
package com.talletia.backup.activity.settings;

import android.view.View;
import android.widget.AdapterView;

class ToggleItemClickListener implements AdapterView.OnItemClickListener {

	final AutoBackupSettingsActivity activity;
	
	ToggleItemClickListener(AutoBackupSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row map must hold a Boolean under checked; a missing value fails on unboxing with a
		// NullPointerException.
		boolean selected = (Boolean) activity.itemList.get(position).get("checked");
		activity.itemList.get(position).put("checked", !selected);
		activity.listAdapter.notifyDataSetChanged();
	}

}
