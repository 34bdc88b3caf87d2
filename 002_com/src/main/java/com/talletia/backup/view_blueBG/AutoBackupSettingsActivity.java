/*
 * Lets the user turn scheduled backup on or off with a switch in the action bar, and choose how
 * often it runs, on which day, how long backups are kept and which data types are included. Each
 * choice is written to an AutoBackupSettings object as soon as it is made. Spinner positions are
 * shifted by one through getAutoBackupTypeNum before they are stored, and the checkbox list is
 * mirrored in itemMap, keyed by each DataType's string form. The switch registers or unregisters
 * the AutoBackup service, and leaving the screen registers it again. onCreate must build the
 * switch first, because that step loads the on/off state that decides whether the settings panel
 * starts hidden.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.composer.DataType;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.view.TextCheckboxListAdapter;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AutoBackup;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoBackupSettingsActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Keys of each row map handed to TextCheckboxListAdapter: the display name and the checkbox
     * state.
     */
    private static final String MAPFLD_TITLE = "title";
    private static final String MAPFLD_CHECK = "checked";
	private Spinner settingAutoBakcupCycle;
	private Spinner settingAutoBakcupDate;
	private Spinner settingAutoBakcupPreservationCycle;
	/**
	 * Spinner-derived values; after setSpinnerView, choseValueCycle holds the stored mode, where 2
	 * means weekly and anything else monthly.
	 */
	private int choseValueCycle;
	private int choseValueDate;
	private int choseValuePreservationCycle;
	/**
	 * Label of the chosen day as shown in the date spinner, spliced into the toast shown when the
	 * switch is turned on.
	 */
	private String choseValueDateToastView = null;
	private ArrayAdapter<String> adapter;
	/**
	 * Day lists swapped into the date spinner: arrayAdapterweek for weekly mode, arrayAdapterdate
	 * for monthly mode.
	 */
	ArrayAdapter<CharSequence> arrayAdapterdate;
	ArrayAdapter<CharSequence> arrayAdapterweek;
	private AutoBackupSettings autoBackupSettings;
	private TextCheckboxListAdapter adapterMapList = null;
	private List<Map<String, Object>> mapList = null;
	private LinearLayout layout;
	private TextView emptyTextView;
	Switch actionBarSwitch;
	/**
	 * Mirrors the saved on/off state; it is loaded in setTitleView before onCreate tests it.
	 */
	private boolean bSwitch = false;
	/**
	 * Maps DataType.toString() to whether that type is backed up; list rows are matched to it by
	 * their position in DataTypeList.
	 */
	private Map<String, Boolean> itemMap;

    @Override
    protected void onCreate(Bundle icicle)
    {
        // The title theme is applied only when the device theme check fails, and it must be set
        // before super.onCreate to take effect.
        boolean theme = UtilThemeZte.supportZTETheme(this);
        if (!theme)
        {
            setTheme( R.style.TitleTheme);
        }
        super.onCreate(icicle);
        autoBackupSettings = new AutoBackupSettings();
        itemMap = new HashMap<String, Boolean>();
        setContentView(R.layout.autobackupsettings_layout);
        // Must run before the bSwitch test below, because handlerSwitch is what reads the saved
        // switch state.
        setTitleView();
        if (!bSwitch)
        {
            setAutoBakcupLayoutwhenOff();
        }
        // The item map is filled before setListView, which reads a checkbox state for each data
        // type from it.
        initItemMap();
        setSpinnerView();
        setListView();
    }
    
    @Override
    protected void onDestroy()
    {
        // Runs on every exit from the screen, so the schedule is registered again with whatever
        // settings were changed here.
        AutoBackup.getInstance().registerAutoBackup();
        super.onDestroy();
    }

    /**
     * Hides the settings panel and shows the empty-state text, looking up both views each time it
     * is called.
     */
    private void setAutoBakcupLayoutwhenOff()
	{
		layout = (LinearLayout) findViewById(R.id.settingAutoBakcupLayout);
		emptyTextView = (TextView) findViewById(R.id.autoBackup_empty);
		layout.setVisibility(View.GONE);
		emptyTextView.setVisibility(View.VISIBLE);
	}

	private void handlerSwitch()
	{
		bSwitch = autoBackupSettings.isAutoBackupOpen();
		// The checked state is set before the listener is attached, so restoring the saved state
		// does not trigger onCheckedChanged, re-register the service or show a toast.
		actionBarSwitch.setChecked(bSwitch);
		actionBarSwitch.setOnCheckedChangeListener(this);
	}

	private void setTitleView()
	{
		actionBarSwitch = new Switch(this);
		actionBarSwitch.setPadding(0, 0, 10, 0);
		// Enables the custom-view display option so the switch appears at the right of the action
		// bar.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarSwitch,
		        new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
		                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		setTitle(R.string.auto_backup);
		handlerSwitch();

	}

	private void setSpinnerView()
	{
		// Stored values are one-based while spinner positions are zero-based, so each is shifted
		// down by one; for example, a stored date mode of 2 selects position 1, "every week".
		choseValueCycle = getAutoBackupTypeNum(autoBackupSettings.getDateMode(), false);
		choseValueDate = getAutoBackupTypeNum(autoBackupSettings.getDay(), false);
		choseValuePreservationCycle = getAutoBackupTypeNum(autoBackupSettings.getCycle(), false);

		String[] autoBackupTime = { getString(R.string.autobackup_everymonth),getString(R.string.autobackup_everyweek) };
		settingAutoBakcupCycle = (Spinner) findViewById(R.id.settingAutoBakcupCycle);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, autoBackupTime);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		settingAutoBakcupCycle.setAdapter(adapter);
		settingAutoBakcupCycle.setSelection(choseValueCycle, true);
		settingAutoBakcupCycle.setOnItemSelectedListener(this);
		settingAutoBakcupDate = (Spinner) findViewById(R.id.settingAutoBakcupDate);
		// set spinner from resource in XML file
		arrayAdapterweek = ArrayAdapter.createFromResource(this, R.array.timedweek_labels,
		        android.R.layout.simple_spinner_item);
		arrayAdapterweek.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		arrayAdapterdate = ArrayAdapter.createFromResource(this, R.array.timedate_labels,
		        android.R.layout.simple_spinner_item);
		arrayAdapterdate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Converts the position back to the stored mode, so 2 means weekly and selects the
		// day-of-week list; any other value uses the day-of-month list.
		choseValueCycle = getAutoBackupTypeNum(choseValueCycle, true);
		if (choseValueCycle == 2)
		{
			settingAutoBakcupDate.setAdapter(arrayAdapterweek);

		} else
		{
			settingAutoBakcupDate.setAdapter(arrayAdapterdate);
		}

		settingAutoBakcupDate.setSelection(choseValueDate, true);
		settingAutoBakcupDate.setOnItemSelectedListener(this);
		// Caches the chosen day's label now, so the toast has text even if the date spinner is
		// never changed.
		choseValueDateToastView = settingAutoBakcupDate.getItemAtPosition(choseValueDate).toString();

		settingAutoBakcupPreservationCycle = (Spinner) findViewById(R.id.settingAutoBakcupPreservationCycle);
		// Only the selection and the listener are set here; this class assigns no adapter to this
		// spinner.
		settingAutoBakcupPreservationCycle.setSelection(choseValuePreservationCycle, true);
		settingAutoBakcupPreservationCycle.setOnItemSelectedListener(this);
	}

	private void setListView()
	{
		mapList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		// Rows follow the order of DataTypeList, and onItemClick relies on that order to map a
		// clicked position back to its DataType.
		List<DataType> typeList = DataTypeList.getDataTypeList();
		String dataName;
		for (int i = 0; i < typeList.size(); i++)
		{
			map = new HashMap<String, Object>();
			dataName = getString(CommonFunctions.getDataNameRes(typeList.get(i)));
			map.put(MAPFLD_TITLE, dataName);
			map.put(MAPFLD_CHECK, itemMap.get(typeList.get(i).toString()));
			mapList.add(map);
		}

		ListView listview = (ListView) findViewById(R.id.checkList);

		adapterMapList = new TextCheckboxListAdapter(this, R.layout.text_checkbox_list_item,
		        mapList);
		listview.setAdapter(adapterMapList);
		listview.setOnItemClickListener(this);
	}

	private void initItemMap() {
	    // Saved items are used after the first setup; before that, the default selection is shown.
	    if (!autoBackupSettings.isFirstSetting()) {
	        itemMap = autoBackupSettings.getItems();
	    } else {
	        itemMap = autoBackupSettings.getDefaultAutoBakcupItems();
	    }
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The Up arrow behaves like Back; any other item returns the superclass's context-item result.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		boolean isMenuItemProcessHandled = true;
		switch (item.getItemId())
		{
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			isMenuItemProcessHandled = super.onContextItemSelected(item);
			break;
		}
		return isMenuItemProcessHandled;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		
		// Toggles the row's flag in place and redraws the list, then copies the new value into
		// itemMap under the DataType at the same position and saves the whole map.
		boolean bCheck = (Boolean) mapList.get(position).get(MAPFLD_CHECK);
		 
		mapList.get(position).put(MAPFLD_CHECK, !bCheck);
		adapterMapList.notifyDataSetChanged();
		itemMap.put(DataTypeList.getDataTypeList().get(position).toString(),(Boolean) mapList.get(position).get(MAPFLD_CHECK));
		autoBackupSettings.setItems(itemMap);
    }

    @Override
	public void onCheckedChanged(CompoundButton autoBackupSettingsSwitchView, boolean switchStatus)
	{
		// The new state is saved before anything else, so it persists whether the switch goes on
		// or off.
		autoBackupSettings.setAutoBackupOpen(switchStatus);
		String toastText = "";
		// Builds the confirmation text from the current mode and the cached day label: start text,
		// then every week or every month, then the day label, then run text.
		if (choseValueCycle == 2)
		{
			toastText = getString(R.string.autobackup_start) + getString(R.string.autobackup_everyweek)
					+ choseValueDateToastView + getString(R.string.autobackup_run);
		} else
		{
			toastText = getString(R.string.autobackup_start) + getString(R.string.autobackup_everymonth)
					+ choseValueDateToastView + getString(R.string.autobackup_run);
		}
		if (switchStatus)
		{
			layout.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
			// On the first enable, default backup data is written before registering, so the
			// schedule has a selection to run with.
			if (autoBackupSettings.isFirstSetting())
			{
				autoBackupSettings.setDefaultBakcupData();
			}
			AutoBackup.getInstance().registerAutoBackup();
			Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
		} else
		{
			setAutoBakcupLayoutwhenOff();
			AutoBackup.getInstance().unregisterAutoBackup();
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long itemID)
	{
		// Dispatches by spinner id; each case converts the position to its one-based stored value
		// and saves it at once.
		switch (parent.getId())
		{
		case R.id.settingAutoBakcupCycle:
			choseValueCycle = getAutoBackupTypeNum(position, true);
			if (choseValueCycle == 2)
			{
				// Replaces the date adapter only when the new mode needs the other list, so
				// reselecting the same mode keeps the current day list.
				if (settingAutoBakcupDate.getAdapter() != arrayAdapterweek)
					settingAutoBakcupDate.setAdapter(arrayAdapterweek);

			} else
			{
				if (settingAutoBakcupDate.getAdapter() != arrayAdapterdate)
					settingAutoBakcupDate.setAdapter(arrayAdapterdate);
			}
			autoBackupSettings.setDateMode(choseValueCycle);
			break;
		case R.id.settingAutoBakcupDate:
			choseValueDate = getAutoBackupTypeNum(position, true);

			// Keeps the label of the picked day for the next switch-on toast.
			choseValueDateToastView = parent.getItemAtPosition(position).toString();
			autoBackupSettings.setDay(choseValueDate);
			break;
		case R.id.settingAutoBakcupPreservationCycle:
			choseValuePreservationCycle = getAutoBackupTypeNum(position, true);
			autoBackupSettings.setCycle(choseValuePreservationCycle);
			break;
		default:
			break;
		}

	}

	/**
	 * Converts between spinner position and stored value: true adds one (position 0 becomes 1),
	 * false subtracts one (stored 1 becomes position 0).
	 */
	private int getAutoBackupTypeNum(int listNum, boolean listToBackupType)
	{
		if (listToBackupType)
		{
			return listNum + 1;
		} else
		{
			return listNum - 1;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
}
