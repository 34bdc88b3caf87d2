/*
 * Lets the user choose which data types a one-key backup includes, as either local or cloud. The
 * mode comes from the intent extra "OneKeyBackupType", which getDataFromActivity must read before
 * setTextView and setListView branch on it. Each row's checked state is read from
 * OneKeyBackupSettings under the row's localized name. A tap flips that state in the row map,
 * saves it under the same name, and redraws the list.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.view.TextCheckboxListAdapter;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.data.OneKeyBackupSettings;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneKeyBackupSettingsActivity extends Activity implements AdapterView.OnItemClickListener{

	private static final String MAPFLD_TITLE = "title";
	private static final String MAPFLD_CHECK = "checked";

	/**
	 * Each map holds a String under "title" and a Boolean under "checked"; list positions match
	 * adapter positions, so onItemClick indexes it directly.
	 */
	private List<Map<String, Object>> mapList = null;

	private TextCheckboxListAdapter adapter = null;
	
	// 1 = local one-key backup, 2 = cloud one-key backup
	private int oneKeyBackupType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		if (!supportZteTheme) {
            setTheme(R.style.TitleTheme);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onekeybackupsettings_layout);
		getDataFromActivity();	
		setTextView();		
		setListView();

	}
	
	private void setTextView(){
		TextView t = (TextView) findViewById(R.id.info);
		// Only the value 1 keeps the default title. Any other value, including 0, switches the
		// title and info text to cloud.
		if(oneKeyBackupType == 1)
			t.setText(R.string.local_onekeybackup_iteminfo);
		else{
			setTitle(R.string.cloud_onekeybackup_title);
			t.setText(R.string.cloud_onekeybackup_iteminfo);
		}
	}

	private void setListView() {

		mapList = new ArrayList<Map<String, Object>>();
	
		List<DataType> dataTypeList = null;
		// Only the value 2 selects the cloud list; 1, 0 or any other value uses the local data
		// type list.
		if(oneKeyBackupType == 2){
			dataTypeList = DataTypeList.getCloudDataTypeList();
		}
		else{
			dataTypeList = DataTypeList.getDataTypeList();
		}
		for (int i = 0; i < dataTypeList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The localized display name is the name passed to OneKeyBackupSettings, both when
			// reading here and when saving in onItemClick.
			String dataName = getString(CommonFunctions.getDataNameRes(dataTypeList.get(i)));
			boolean bSelect=OneKeyBackupSettings.isLocalOnekeyBackupOpen(this,dataName,oneKeyBackupType);
			map.put(MAPFLD_TITLE, dataName);
			map.put(MAPFLD_CHECK, bSelect);
			mapList.add(map);
		}
		
		// The apps row is added only when the type is exactly 1, after all data types, so it is
		// always the last row.
		if(oneKeyBackupType == 1){
			Map<String, Object> map = new HashMap<String, Object>();
			String dataName = getString(R.string.apps_item);
			boolean bSelect=OneKeyBackupSettings.isLocalOnekeyBackupOpen(this,dataName,oneKeyBackupType);
			map.put(MAPFLD_TITLE, dataName);
			map.put(MAPFLD_CHECK, bSelect);
			mapList.add(map);
		}

		
		ListView listview = (ListView) findViewById(R.id.checkList);
		adapter = new TextCheckboxListAdapter(this, R.layout.text_checkbox_list_item, mapList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// super runs first; its result is returned for other items.
		boolean superRet = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			// For items other than home, the result of the super call made above is returned.
			return superRet;
		}

		return true;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {

		// setListView always stores a Boolean here. For example, true becomes false in the map,
		// and false is saved for that name.
		boolean bCheck = (Boolean) mapList.get(position).get(MAPFLD_CHECK);
		mapList.get(position).put(MAPFLD_CHECK, !bCheck);
		
		String name=(String) mapList.get(position).get(MAPFLD_TITLE);
		OneKeyBackupSettings.setLocalOnekeyBackupOpen(this,oneKeyBackupType,name,!bCheck);
		
		// The adapter redraws from mapList, so the map must be updated before this call.
		adapter.notifyDataSetChanged();
	}
	
	public void  getDataFromActivity()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras the type stays 1. If a bundle lacks the key, getInt returns 0: this gives
		// the cloud title with the local list and no apps row.
		if(bundle != null)
		{
			oneKeyBackupType = bundle.getInt("OneKeyBackupType");
		}
	}

}
