/*
 * Cloud variant of the data-type picker. It flags the presenter as cloud before the base onCreate
 * starts loading. Next, from the action view or the menu, shows a toast when nothing is selected
 * and otherwise hands off through the presenter to CBProcessView. Row clicks also refresh the
 * title text and the options menu.
 */
package com.talletia.backup.view_blueBG;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.UtilThemeZte;

public class DataBackupToCloudActivity extends DataBackupListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set theme
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		if(!supportZteTheme)
			setTheme(R.style.TitleTheme);
		// Must precede super.onCreate, because the base class starts loading data there.
		mPresenter.setCloudPresenter(true);
		super.onCreate(savedInstanceState);
		nextItemListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPresenter.getSelectCount() <= 0) {
					Toast.makeText(DataBackupToCloudActivity.this, R.string.select_data_msg, Toast.LENGTH_SHORT).show();
				} else {
					mPresenter.handlerNextButtonCloudClick(CBProcessView.class);
				}
			}
		};
	}

	@Override
	public void postCreate() {
		// Runs after the base class has built title, so title is non-null here.
		title.setInfoTextViewVisibility();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		String contentList = mPresenter.getTitleString();
		title.setSelectTextView(contentList);
		// Rebuilds the menu, which rebinds the Next action view.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is overwritten in every known branch. Unknown items return
		// the superclass result.
		boolean flag = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				flag = true;
				break;
			case R.id.next:
				// Same check as nextItemListener, so both paths to Next behave alike.
				if (mPresenter.getSelectCount() <= 0) {
					Toast.makeText(DataBackupToCloudActivity.this, R.string.select_data_msg, Toast.LENGTH_SHORT).show();
				} else {
					mPresenter.handlerNextButtonCloudClick(CBProcessView.class);
				}
				flag = true;
				break;
			// The previous item and the home item both act like Back.
			case R.id.menu_previous:
				super.onBackPressed();
				flag = true;
				break;
			default:
				break;
		}
		return flag;
	}
}
