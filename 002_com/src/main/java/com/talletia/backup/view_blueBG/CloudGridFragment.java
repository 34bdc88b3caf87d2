/*
 * Fragment that fills the cloud screen with tiles: backup and restore always, plus one-key backup
 * and history restore when ApplicationConfig reports isDubeg. The same flag also selects
 * cloud_grid_4_layout instead of cloud_grid_layout. The fragment's presenter receives the host
 * activity as its context before any tile is built.
 */
package com.talletia.backup.view_blueBG;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CloudGridFragmentPresenter;
import com.talletia.backup.utils.ApplicationConfig;

public class CloudGridFragment extends Fragment {

	
	private Context context = null;
	
	private CloudGridFragmentPresenter mPresenter = new CloudGridFragmentPresenter();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;		
		if(ApplicationConfig.getInstance().isDubeg())
		{
			v = inflater.inflate(R.layout.cloud_grid_4_layout, container, false);
		}
		else
		{
			v = inflater.inflate(R.layout.cloud_grid_layout, container, false);
		}
		
		// context must be set before initLinearLayoutItem runs, because each CustomButton is
		// constructed with it.
		context = getActivity();
		mPresenter.setContext(context);
		//
		// Backup data
		//
		initLinearLayoutItem(v,R.id.cloudBackupData,R.drawable.ic_backupdata_cloud,R.string.local_backup_data, R.id.backuptocloud);
		//
		// Restore data
		//
		initLinearLayoutItem(v,R.id.cloudRestoreData,R.drawable.ic_restoredata_cloud,R.string.local_restore_data, R.id.restorefromcloud);
		// This is the same condition that chose cloud_grid_4_layout, so the two extra tiles are
		// added only alongside that layout.
		if(ApplicationConfig.getInstance().isDubeg())
		{
			initLinearLayoutItem(v,R.id.cloudBackupOnekey,R.drawable.ic_onekeybackup_cloud,R.string.local_backup_onekey, R.id.oneKeyBackupToCloud);
			initLinearLayoutItem(v,R.id.historyDataRestore,R.drawable.ic_backup_history_cloud,R.string.HistoryData, R.id.cloudrestore);
		}
		
		return v;
	}
	
	/**
	 * Adds one CustomButton to the container with the given id. The type is the tile's view id, which
	 * LauncherActivity.buttonClick dispatches on.
	 */
	private void initLinearLayoutItem(View v, int linearLayouIds,
			int iconIds, int strIds, int type) {
		LinearLayout backupData = (LinearLayout) v.findViewById(linearLayouIds);
		CustomButton backupDataButton = new CustomButton(context, iconIds,strIds, type);
		backupData.addView(backupDataButton);
	}

	
	/**
	 * Returns the single presenter created with the fragment, so the caller works with the same
	 * instance that onCreateView gave a context.
	 */
	public CloudGridFragmentPresenter getCloudGridFragmentPresenter() {
		return mPresenter;
	}
	
}
