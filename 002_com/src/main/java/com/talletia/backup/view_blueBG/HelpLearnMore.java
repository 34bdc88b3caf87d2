/*
 * Shows a two-section help page for either local or cloud backup, chosen by the integer extra
 * HELP_TYPE in the starting intent. onCreate reads that extra into type before setTextView fills
 * the title and info views from the matching strings; the order matters because setTextView
 * branches on type.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.UtilThemeZte;

public class HelpLearnMore extends Activity {
	private static final int LOCAL_BACKUP = 0;
	private static final int CLOUD_BACKUP = 1;
	private int type = LOCAL_BACKUP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		if (supportZteTheme == false) {
			setTheme(R.style.TitleTheme);		
		} 
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.help_learn_more);

		getDataFromActivity();
		setTextView();
	}

	private void setTextView() {
		TextView title1 = (TextView) findViewById(R.id.title1);
		TextView info1 = (TextView) findViewById(R.id.info1);
		// A type other than 0 or 1 matches neither branch, so all four views keep whatever the
		// layout gives them.
		if (type == LOCAL_BACKUP) {
			title1.setText(R.string.Help_local_title);
			info1.setText(R.string.Help_learn_more_local_backup_info);
			TextView title2 = (TextView) findViewById(R.id.title2);
			TextView info2 = (TextView) findViewById(R.id.info2);
			title2.setText(R.string.Help_learn_more_local_restore_title);
			info2.setText(R.string.Help_learn_more_local_restore_info);
			// The second title and info pair is made visible explicitly in both branches.
			title2.setVisibility(View.VISIBLE);
			info2.setVisibility(View.VISIBLE);
		} else if (type == CLOUD_BACKUP) {
			title1.setText(R.string.Help_cloud_title);
			info1.setText(R.string.Help_learn_more_cloud_backup_info);	
			TextView title2 = (TextView) findViewById(R.id.title2);
			TextView info2 = (TextView) findViewById(R.id.info2);
			title2.setText(R.string.Help_learn_more_cloud_attention_title);
			info2.setText(R.string.Help_learn_more_cloud_attention_info);
			title2.setVisibility(View.VISIBLE);
			info2.setVisibility(View.VISIBLE);
		}

	}

	private void getDataFromActivity() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, type keeps its LOCAL_BACKUP default. With extras but no HELP_TYPE key,
		// getInt returns 0, which also means LOCAL_BACKUP.
		if (bundle != null) {
			type = bundle.getInt("HELP_TYPE");
		}

	}
	
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Home behaves like the back key; every other item goes to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
}
