/*
 * Shows a new version described by an UpdateApkInfo passed under the "VERSION_INFO" extra, and
 * lets the user start its download. onCreate fills in the version name, the size in MB and a list
 * made by splitting the feature text on "|", then wires the update button. Pressing the button
 * checks that the card is available and has at least the package size free. If so, it opens the
 * package URL with a VIEW intent and finishes. Otherwise a dialog explains why the download cannot
 * start.
 */
package com.talletia.backup.view_blueBG;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;
import com.talletia.backup.upgrade.UpdateApkInfo;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateVersionInfoActivity extends Activity {

	/** UpdateApkInfo */
	UpdateApkInfo mVersionInfo = null;
	/** The text of new version's infomation */
	private List<Map<String, Object>> updateInfo = null;
	/** Button for update apk */
	private Button updateButton = null;
	/** The context */
	private Context context = null;

	/* @see android.app.Activity#onCreate(android.os.Bundle) */
	public void onCreate(Bundle savedInstanceState) {
		boolean supportZTETheme = UtilThemeZte.supportZTETheme(this);

		if (!supportZTETheme) {
			setTheme(R.style.TitleTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateversioninfolayout);
		context = this;

		ListView listItems = (ListView) findViewById(R.id.UpdateInfo);
		listItems.setDividerHeight(0);
		listItems.setItemsCanFocus(false);

		// The caller must supply this extra; without it mVersionInfo is null and the following
		// line throws.
		mVersionInfo = (UpdateApkInfo) getIntent().getSerializableExtra(
				"VERSION_INFO");
		setVersionName(mVersionInfo.getVersionName());
		setVersionSize(String.valueOf(mVersionInfo.getSize()));

		getUpdateInfoList(mVersionInfo.getFeature());
		SimpleAdapter mListAdapter;
		mListAdapter = new SimpleAdapter(this, updateInfo,
				R.layout.update_list_layout, new String[] { "info" },
				new int[] { R.id.update_info });
		listItems.setAdapter(mListAdapter);

		setButtonView();
	}

	/* Update the version size */
	private void setVersionSize(String size) {
		int apkSize = Integer.parseInt(size);
		// Bytes become megabytes: for example, 5,242,880 / 1,048,576 gives "5.00MB". String.format
		// uses the default locale, so the decimal separator may be a comma.
		float apkSizeMB = apkSize / (1024.0f * 1024.0f);

		String buffer = getString(R.string.VersionSize);

		buffer = buffer + String.format("%.2f", apkSizeMB) + "MB";
		TextView text = (TextView) findViewById(R.id.NewversionSize);
		text.setText(buffer);
	}

	/** For the update button */
	private void setButtonView() {
		updateButton = (Button) findViewById(R.id.UpdateButton);
		updateButton.setOnClickListener(updateListener);
	}

	/** Listener for update button */
	private View.OnClickListener updateListener = new View.OnClickListener() {

		/** @see View.OnClickListener#onClick(View) */
		public void onClick(View v) {
			checkDownNewVersion();
		}
	};

	/** Opens the download of the new version when the card has room for it. */
	void checkDownNewVersion() {
			if (!CommonFunctions.checkSDCardIsEnabled(context)) {
				showResultDialog(R.string.NoCardTitle, R.string.NOSDcard);
			} else {
				long cardSpace = CommonFunctions.getSdCardAvailLongSpace();
				// Both values are in bytes, and equal space is enough to proceed.
				if (cardSpace >= mVersionInfo.getSize()) {
					Intent intent = new Intent();
					// The download is handed to whatever app handles VIEW for this URL. This
					// screen then finishes and is gone from the back stack.
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(mVersionInfo.getUrl());
					intent.setData(content_url);
					startActivity(intent);
					finish();
				} else {
					showResultDialog(R.string.Account_mgr_Attention,
							R.string.SdcardFull);
				}
			}
	}

	/* update the version name view */
	private void setVersionName(String versionName) {

		String buffer = getString(R.string.Newversion);

		// The Newversion string must contain a format placeholder for the name; without one, the
		// name does not appear.
		buffer = String.format(buffer, versionName);
		TextView text = (TextView) findViewById(R.id.Newversion);
		text.setText(buffer);
	}

	/* Get the update INfo list and display it */
	private void getUpdateInfoList(String updateInfoStr) {
		updateInfo = new ArrayList<Map<String, Object>>();
		int indexBegin = 0;
		// indexBegin stays 0 because temp is cut after each "|". For example, "a|b|c" gives a, b,
		// then the remainder c, and "a|b|" gives a and b because the empty tail is skipped. "a||b"
		// gives a, an empty item and b. Text with no "|", even an empty string, becomes a single
		// item.
		int indexEnd = updateInfoStr.indexOf("|");

		String temp = updateInfoStr;
		if (indexEnd != -1) {
			while (indexEnd != -1) {
				String updateItem = temp.substring(indexBegin, indexEnd);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("info", updateItem);
				updateInfo.add(map);

				temp = temp.substring(indexEnd + 1);
				indexEnd = temp.indexOf("|");
			}
			if (temp.length() > 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("info", temp);
				updateInfo.add(map);
			}
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("info", updateInfoStr);
			updateInfo.add(map);
		}
	}

    /**
     * Show the home button of the action bar as up navigation.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        // This turns on the up arrow; onOptionsItemSelected maps its android.R.id.home press to
        // back.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                super.onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

	/* @param nLabelID Lable res id
	 * @param nMsgID Msg res id */
	private void showResultDialog(int nLabelID, int nMsgID) {
		// The OK listener is empty, so closing the dialog leaves the user on this screen and they
		// can retry the update.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(nLabelID);
		builder.setMessage(nMsgID);
		builder.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		builder.create();
		builder.show();
	}
}
