/*
 * Shows a two-row list screen for moving data to a new phone, with a Backup row and a Restore row,
 * and hands every action to the OneKeyBackupPresenter built in onCreate. Each onResume first calls
 * the presenter's initChangePhoneView and then rebuilds the title, the list and the footer. The
 * Backup row's note text and the footer's time line come from the presenter's current answers.
 * Tapping a row either starts the presenter's backup or restore at once, or, when
 * isRequestFromClound is true and the network status is not -1, first shows a confirmation dialog.
 * onActivityResult with request code 0 resumes a restore only once this app is the default SMS
 * app.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.OneKeyBackupPresenter;
import com.talletia.backup.presenter.RestoreListAdapter;
import com.talletia.backup.utils.DefaultSmsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangePhoneActivity extends ListActivity implements AdapterView.OnItemClickListener
{
    public static final String KEY_DO_TYPE = "DO_TYPE";
    public static final String KEY_DATA_DIR_NAME = "DATA_DIR_NAME";
    
    private OneKeyBackupPresenter oneKeyBackupPresenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is chosen before super.onCreate and setContentView so that it applies to the
        // views inflated from the layout.
        if(!CommonFunctions.getIsZTETheme()) {
        	setTheme(R.style.TitleTheme);
        }
        // requestWindowFeature must come before setContentView, because Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.databackuplistactivity);
        // The presenter is created only here, and onResume, onItemClick, onBackPressed and
        // onActivityResult all use this one instance.
        oneKeyBackupPresenter = new OneKeyBackupPresenter(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs before the list and footer are built, and both of those read isRequestFromClound
        // and getDisplayData from the same presenter.
        oneKeyBackupPresenter.initChangePhoneView();
        setCustomTitle();
        initListView();
        initCustomBottom();
    }

	public void onBackPressed() {
		// Both the hardware back key and the title bar's back button, which goes through
		// backToPreviousActivity, stop the presenter task here.
		oneKeyBackupPresenter.stopTask();
		super.onBackPressed();
	}

    /**
     * 标题设置
     */
    private void setCustomTitle()
    {
        LinearLayout linearHostTop = (LinearLayout)findViewById(R.id.topView);
        ListActivityTitle title = new ListActivityTitle(this, backPressedListener, linearHostTop);
        title.setSelectTextView(getString(R.string.localmore_changephone));
    }

    /**
     * 返回监听事件
     */
    private final View.OnClickListener backPressedListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            backToPreviousActivity();
        }
    };

    /**
     * Smart交互:返回上层界面
     */
    private void backToPreviousActivity()
    {
        // Goes through this class's onBackPressed, so the presenter task is stopped as well.
        onBackPressed();
    }

    private void initListView()
    {
        List<Map<String, Object>> mapList = getData();
        // Row order follows getData, so position 0 is the backup item and position 1 is the
        // restore item; onItemClick relies on exactly this order.
        BaseAdapter adapter = new RestoreListAdapter(this,R.layout.data_restore_list_item, mapList, 0);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
    }

    /**
     * Each row map uses the keys title, notes and notes2, and notes2 is null on both rows. Only
     * the backup note changes, with different text when the presenter reports a cloud request.
     */
    private List<Map<String, Object>> getData()
    {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> backupItem = new HashMap<String, Object>();
        backupItem.put("title", getString(R.string.App_Backup));
        if (oneKeyBackupPresenter.isRequestFromClound()) {
        	backupItem.put("notes", getString(R.string.cloudmore_changephone_msg));        	
        } else {
        	backupItem.put("notes", getString(R.string.changePoneBack));
        }
        backupItem.put("notes2", null);
        data.add(backupItem);

        Map<String, Object> restoreItem = new HashMap<String, Object>();
        restoreItem.put("title", getString(R.string.App_Restore));
        restoreItem.put("notes", getString(R.string.changePoneRestore));
        restoreItem.put("notes2", null);
        data.add(restoreItem);
        
        return data;
    }

    private void initCustomBottom()
    {
        LinearLayout linearHostBottom = (LinearLayout)findViewById(R.id.bottomView);
        ListActivityFooter footer = new ListActivityFooter(this, linearHostBottom);
        footer.setTextViewInfo(R.string.change_phone_info);
        int color = R.color.gray_backup;
        footer.setTextColor(color);
        linearHostBottom.setBackgroundResource(R.color.list_background_backup);
        String displayDate = oneKeyBackupPresenter.getDisplayData();
        // When getDisplayData returns null the footer gets no time line, so no backup date is
        // shown.
        if (displayDate != null) {
            footer.setTextViewTimeText(String.format(getString(R.string.DataBackupTimeInfo), displayDate));            
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The type codes 8 and 9 go to the dialog. showCloudBackupAttention treats 8 as backup and
        // any other value as restore.
        switch (position) {
	        case 0:
	        	if (!isShowNetworkExistDialog(8)) {
	        		oneKeyBackupPresenter.handlerBackup();	
	        	}
	            break;
	        case 1:
	        	if (!isShowNetworkExistDialog(9)) {
	        		oneKeyBackupPresenter.handlerRestore();            	
	        	}
	            break;
	        default:
	        	break;
	    }
    }

    /**
     * 
     * Fota升级方式, 进入还原界面
     */
    private void startFotaUpdateRestore()
    {
        // 设置为还原
        Intent intent = new Intent();
        // Unlike the change-phone flows, this intent carries opt_type and app_name rather than
        // changephone_type and old_file.
        Bundle bundle = new Bundle();
        bundle.putString("opt_type", "RESTORE");
        bundle.putString("app_name", "zdmApp");
        intent.putExtras(bundle);
        intent.setClass(this, LocalOneKeyBackupProcessActivity.class);
        startActivity(intent);
    }
    
    /**
     * Returns true only when a dialog was shown, which means the caller must not start the action
     * itself because the dialog's OK button does. For example, a non-cloud request, or a status of
     * -1, returns false and the caller starts the backup or restore at once.
     */
    private boolean isShowNetworkExistDialog(int type)
    {
    	if (oneKeyBackupPresenter.isRequestFromClound()) {
    		Integer netStatus = CommonFunctions.getNetworkConnectivityStatus();
            if (netStatus != -1) {
                showCloudBackupAttention(this, type, netStatus);
                return true;
            }
    	}
    	return false;
    }
    
    private void showCloudBackupAttention(final Context context,
            final int optType, final Integer netStatus) {
        // The dialog text is chosen by BackupToCloudDialog from the operation type and the network
        // status.
        String dialogInfo = new BackupToCloudDialog().getDialogInfoString(context, optType, netStatus);
        final DialogConfirm dialog = new DialogConfirm(context, R.layout.dialog_custom,
                context.getString(R.string.Account_mgr_Attention), dialogInfo, true, false);
        View.OnClickListener OkOnClickListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                // With a status of 0, OK only closes the dialog. For example, type 8 with status 0
                // starts nothing, while type 8 with any other non-(-1) status calls handlerBackup.
                if(netStatus != 0) {
                    if(8 == optType){
                        oneKeyBackupPresenter.handlerBackup();
                    } else{
                        oneKeyBackupPresenter.handlerRestore();
                    }
                }
            }
        };
        View.OnClickListener cancleOnClickListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        };
        DialogInterface.OnCancelListener cancleListener = new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                // This dialog is the callback parameter, which shadows the outer DialogConfirm of
                // the same name.
                dialog.dismiss();
            }
        };
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm).setOnClickListener(OkOnClickListener);
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle).setOnClickListener(cancleOnClickListener);
        dialog.setOnCancelListener(cancleListener);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			// Restore continues only if the app is now the default SMS app; otherwise the result
			// is dropped and the screen stays as it is.
			if (DefaultSmsUtil.isSmsDefaultApp()) {
				oneKeyBackupPresenter.changePhoneViewRestore();
			}
		}
	}
}
