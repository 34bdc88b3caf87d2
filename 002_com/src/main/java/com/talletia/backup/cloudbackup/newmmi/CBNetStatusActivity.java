/*
 * Shows which network the cloud backup or restore flow will use and lets the user continue or go
 * back. onCreate applies a fallback theme, inflates the layout and wires the two buttons. It then
 * reads the NetType and OptType extras from the launching intent to pick the title bar text,
 * heading and explanation. The Next button opens the screen chosen from OptType, forwarding only
 * OptType, and closes this one; Previous just closes it. The button fields must be set before the
 * text step, since that step may disable Next.
 */
package com.talletia.backup.cloudbackup.newmmi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.backup.cloudbackup.CBCommonDefInterface;
import com.talletia.backup.clouddisk.baidu.BaiduCloudDiskActivity;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.UtilThemeZte;
import com.talletia.backup.view_blueBG.CBSelectDbTypeView;
import com.talletia.backup.view_blueBG.DataBackupToCloudActivity;
import com.talletia.backup.view_blueBG.RestoreHistoryDataFramework;

public class CBNetStatusActivity extends Activity {
	private Button mNextButton;
	private Button mPreviousButton;
	private Context context;
	/**
	 * Both are filled from the intent extras in setTextView and read again by gotoNext when Next
	 * is pressed.
	 */
	private Integer netStatus;
	private Integer optType;
	

	private View.OnClickListener mNextListener = new View.OnClickListener() {
		public void onClick(View v) {
			gotoNext();
		}

	};

	private View.OnClickListener mPreviousListener = new View.OnClickListener() {
		public void onClick(View v) {
			gotoPrevious();
		}
	};


	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The fallback theme is applied before super.onCreate and setContentView so the window and
		// inflated views pick it up.
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		if (!supportZteTheme) {
			setTheme(R.style.TitleTheme);
		}

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cbnetstatus);
        
        context = this;

        // Must run before setTextView, which disables mNextButton when there is no network.
        setButtonView();
        
        setTextView();
        
    }


    
	/**
	 * Reads the extras and sets the activity title and both text views. A NetType matching none of
	 * the three constants leaves heading and content as empty strings. The history-data option
	 * gets the restore wording because isRestore accepts it.
	 */
	private void setTextView() {
		Bundle extras = getIntent().getExtras();

		netStatus = extras.getInt("NetType");
		optType = extras
				.getInt("OptType");

		String title = "";

		String content = "";
		
		// optType: 1 = backup, 2 = restore last backup, 3 = restore history data
		if (optType == CBCommonDefInterface.OPT_TYPE_BACKUP) {
			setTitle(R.string.App_CloudBackup);
		} else if (optType == CBCommonDefInterface.OPT_TYPE_RESTORE) {
			setTitle(R.string.CloudRestoreTitle);
		} else if (optType == CBCommonDefInterface.OPT_TYPE_HISTORY_DATA) {
			setTitle(R.string.HistoryData);		}
		

		// netStatus: -1 = wifi, 1 = mobile, 0 = no network
		if (netStatus == CBCommonDefInterface.CB_NET_WIFI_ACTIVE) {
			if (isBackup()) {
				title = getString(R.string.select_net_wifi_backup);
				content = getString(R.string.net_content_wifi_backup);
			} else if (isRestore()) {
				title = getString(R.string.select_net_wifi_restore);
				content = getString(R.string.net_content_wifi_restore);
			}
		} else if (netStatus == CBCommonDefInterface.CB_NET_23G_ACTIVE) {
			if (isBackup()) {
				title = getString(R.string.select_net_mobile_backup);
				content = getString(R.string.net_content_mobile_backup);
			} else if (isRestore()) {
				title = getString(R.string.select_net_mobile_restore);
				content = getString(R.string.net_content_mobile_restore);
			}
		} else if (netStatus == CBCommonDefInterface.CB_NET_NOT_ACTIVE) {
			title = getString(R.string.select_net_nonet);

			if (isBackup()) {
				content = getString(R.string.net_content_nonet_backup);
			} else if (isRestore()) {
				content = getString(R.string.net_content_nonet_restore);
			}

			// With no network only Previous stays usable, so the user cannot move on to a transfer
			// while offline.
			mNextButton.setEnabled(false);
		}

		TextView tvTitle = (TextView) findViewById(R.id.select);
		tvTitle.setText(title);

		TextView tvContent = (TextView) findViewById(R.id.netStatusContent);
		tvContent.setText(content);
	}
	
	
	private boolean isBackup() {
		return optType == CBCommonDefInterface.OPT_TYPE_BACKUP;
	}

	/**
	 * Both the last-backup restore and the history-data option count as restore when picking the
	 * text.
	 */
	private boolean isRestore() {
		return ((optType == CBCommonDefInterface.OPT_TYPE_RESTORE) || (optType == CBCommonDefInterface.OPT_TYPE_HISTORY_DATA));
	}

	private void setButtonView() {

		mNextButton = (Button) this.findViewById(R.id.next);
		mNextButton.setOnClickListener(mNextListener);
		mPreviousButton = (Button) this.findViewById(R.id.previous);
		mPreviousButton.setOnClickListener(mPreviousListener);

	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
	private void gotoPrevious() {
		this.finish();
	}

	/**
	 * optType 1, 2, 3, 7, 10, 11 and 12 have a target screen.
	 */
	private void gotoNext() {

		// Stays null when OptType matches none of the branches.
		Class<? extends Activity> cloudCls = null;
		
		if (optType == CBCommonDefInterface.OPT_TYPE_BACKUP) {
			cloudCls = DataBackupToCloudActivity.class;
		} else if (optType == CBCommonDefInterface.OPT_TYPE_RESTORE) {
			cloudCls = CBSelectDbTypeView.class;
		} else if (optType == CBCommonDefInterface.OPT_TYPE_HISTORY_DATA) {
			cloudCls = RestoreHistoryDataFramework.class;
		} else if (optType == 7 || optType == 10 || optType == 11 || optType == 12) {
			// app restore and the media options go through the cloud disk sign-in
			cloudCls = BaiduCloudDiskActivity.class;
		}

		gotoBackupSelectDbTypeView(cloudCls,optType);
	}

	/**
	 * Only OptType is forwarded; NetType is not. Finishing afterwards removes this screen from the
	 * back stack, so Back on the target screen skips it.
	 */
	private void gotoBackupSelectDbTypeView(Class<? extends Activity> cloudCls,int optType) {
		Intent intent = new Intent();
		intent.setClass(context, cloudCls);

		Bundle extras = new Bundle();
		extras.putInt("OptType",
				optType);
		
		intent.putExtras(extras);

		startActivity(intent);
		this.finish();

	}

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
