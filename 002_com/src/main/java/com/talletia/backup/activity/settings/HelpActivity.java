/*
 * Help screen of collapsible sections, each opened by its own checkbox. The root section is hidden
 * when the CommonFunctions socket check reports true.
 */
package com.talletia.backup.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_help_layout);
		
		// A true result hides both the root checkbox and its section. Otherwise the underlined
		// explanation text opens the linked page with ACTION_VIEW.
		boolean hasRoot = CommonFunctions.isBSocket6939IsListen();
		if (hasRoot) {
			findViewById(R.id.z_help_root).setVisibility(View.GONE);
			findViewById(R.id.z_help_root_layout).setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) findViewById(R.id.z_help_root_explain);
			tv.setText(Html.fromHtml("<u>什么是root权限?</u>"));
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse("http://zh.wikipedia.org/wiki/Root_(Android%E7%B3%BB%E7%BB%9F)");  
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
		}
	}
	
	public void onClickTopBarBack(View v){  
		onBackPressed();
    } 
	
	public void onClickCheckBox(View v) {
		CheckBox cb = (CheckBox)v;
		showViewByCheckbox(cb);
	}
	
	/**
	 * Works like an accordion. The five checkboxes and five sections are matched by array index,
	 * only the section of the box just checked stays visible, and every other box is unchecked.
	 * Unchecking a box leaves showID at 0, which matches no id, so all sections close.
	 */
	private void showViewByCheckbox(CheckBox v){
		int showID = 0;
		if (v.isChecked()) {
			showID = v.getId();
		}
		
		int[] cbIDs = {R.id.z_help_checkbox_pos, R.id.z_help_checkbox_cloud, R.id.z_help_checkbox_free, R.id.z_help_checkbox_permission, R.id.z_help_checkbox_root};
		int[] viewIDs = {R.id.help_backup_pos_layout, R.id.help_backup_cloud_layout, R.id.z_help_show_free_layout, R.id.z_help_permission_layout, R.id.z_help_root_layout};
		for(int i = 0; i < cbIDs.length; i++) {
			if (showID == cbIDs[i]) {
				findViewById(viewIDs[i]).setVisibility(View.VISIBLE);
			}else {
				CheckBox cb = (CheckBox) findViewById(cbIDs[i]);
				cb.setChecked(false);
				findViewById(viewIDs[i]).setVisibility(View.GONE);
			}
		}
	}
	
	
}
