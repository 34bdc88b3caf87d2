/*
 * Builds a one-screen menu of storage-clearing actions and sends each tap to the matching action.
 * The rows are made once in onCreate: local clearing always, cloud clearing only when the account
 * token is non-null, and privacy-data deletion only when PrivacyUtil.supportPrivacy() is true. A
 * tap is routed by the row's SettingsType rather than its position. Local clearing opens
 * ClearDataActivity when the SD card check passes and otherwise shows a toast. Cloud clearing
 * hands off to a new CloudGridFragmentPresenter, and privacy deletion shows PrivacyUtil's warning.
 * The action bar's home button behaves as back.
 */
package com.talletia.backup.view_blueBG;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.view.CustomerListAdapter;
import com.talletia.backup.common.view.ListElementInterface;
import com.talletia.backup.common.view.SingleListElement;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CloudGridFragmentPresenter;
import com.talletia.backup.utils.PrivacyUtil;

import java.util.ArrayList;

public class ClearSpaceActivity extends ListActivity {
	/**
	 * Filled in setListView in a fixed order of local, cloud, then privacy, which sets the row
	 * positions.
	 */
	private ArrayList<ListElementInterface> elements;
	private CustomerListAdapter adapter = null;
	private PrivacyUtil privacyUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setTheme comes before super.onCreate so the theme applies to the window being created.
		if (!CommonFunctions.getIsZTETheme()) {
			setTheme(R.style.TitleTheme); 
		}
		
		super.onCreate(savedInstanceState);
		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.cab_background_top_zte_light));
		setContentView(R.layout.settings_layout);
		
		setListView();
	}

	private void setListView() {

		adapter = new CustomerListAdapter(this);
		
		// Rows left out under their conditions simply shift later rows up, because taps are
		// handled by type and not by index.
		elements = new ArrayList<ListElementInterface>();
	
        setLocalClear(elements);
        
		setCloudClear(elements);

		//隐私资料删除
		setDelPrivacy(elements);

		adapter.addList(elements);
		setListAdapter(adapter);
	}
	
    //支持隐私资料的上传才在设置里面添加入口
	private void setDelPrivacy(ArrayList<ListElementInterface> elements) {
		boolean isSupport = PrivacyUtil.supportPrivacy();
		if (isSupport) {
			SingleListElement element = new SingleListElement();
			element.setText(getString(R.string.delPrivacyBackupDataInfo));
			element.setElementType(CommDefine.SettingsType.DELETE_PRIVACY);
			elements.add(element);
		}
	}

	private void setLocalClear(ArrayList<ListElementInterface> elements) {
		
		SingleListElement localElement = new SingleListElement();
	    localElement.setText(getString(R.string.clear_storage_local));
		localElement.setElementType(CommDefine.SettingsType.CLEAR_STORAGE_LOCAL);
		elements.add(localElement);
	}

	/*
	 * Add clear cloud to item;
	 */
	private void setCloudClear(ArrayList<ListElementInterface> elements) {
		
		// The token is checked only when the list is built, so a token change while this screen is
		// open does not add or remove the row.
		Object token = CBZteAccountStatus.getInstance().getToken();
		if(token != null)
		{
			SingleListElement localElement = new SingleListElement();
			localElement.setText(getString(R.string.clear_storage_cloud));
			localElement.setElementType(CommDefine.SettingsType.CLEAR_STORAGE_CLOUD);
			elements.add(localElement);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id); 
        // The position indexes the adapter's element list, which holds the rows added in
        // setListView.
        ListElementInterface element = (ListElementInterface)adapter.getItem(position);
		CommDefine.SettingsType type = element.getElementType();
		switch (type) {
		case CLEAR_STORAGE_LOCAL:
			// Opening ClearDataActivity requires the SD card check to pass, and otherwise only a
			// log line and toast result.
			if (CommonFunctions.sDcardJudge(this)) {
			     Intent intent = new Intent();
			     intent.setClass(this, ClearDataActivity.class);
			     startActivity(intent);
			} else {
				Logging.d("handlerRestoreDataClick,No SDcard");
				Toast.makeText(this, R.string.NoCardTitle,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case CLEAR_STORAGE_CLOUD:
			// A new presenter is created on each tap and given this activity as its context before
			// being called.
			CloudGridFragmentPresenter presenter = new CloudGridFragmentPresenter();
			presenter.setContext(this);
			presenter.handlerBackupToCloud(5);
			break;
		case DELETE_PRIVACY:
			// Support is checked again before acting, and the helper is kept in a field so it
			// outlives this click.
			boolean isSupport = PrivacyUtil.supportPrivacy(); 
			if (isSupport) {
				privacyUtil = new PrivacyUtil(this);
				privacyUtil.showDelWaring();
			}
			break;
		default:
			break;
		}
	}
	

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	
		// Enables the up arrow, whose taps arrive as android.R.id.home in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handler runs for every item, but its result is returned only for ids
		// other than home.
		boolean superRet = super.onOptionsItemSelected(item);
		
		boolean rslt;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Back is skipped when the activity is already finishing, yet home is still reported
			// as handled.
			if (!isFinishing()) { 
				super.onBackPressed();
			}
			
			rslt = true;
			break;
		default:
			rslt = superRet;		
			break;
		}
		
		return rslt;
	
	}
	
	
}
