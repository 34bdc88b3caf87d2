/*
 * Drives backup, restore and deletion of privacy-space data kept in a folder under the backup
 * path, working from an activity passed to the constructor. The actual backup and restore are done
 * by an external service reached through intent actions; supportPrivacy checks whether that
 * service package has a matching activity. This class checks whether the folder exists and warns
 * before overwriting or deleting. Deletion runs on a worker thread behind a spinner dialog, and
 * its result is posted back to the UI thread as a toast.
 */
package com.talletia.backup.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.InitBackupActivity;

import java.io.File;
import java.util.List;

public class PrivacyUtil {

	/**
	 * Every dialog, toast and startActivity call below goes through this activity, so it must not
	 * be null.
	 */
	private Activity act = null;
	
	private static final String COM_ZTE_HEARTYSERVICE = "com.talletia.heartyservice";
	private static final String HEARTYSERVICE_ACTION_PRIVACY_BACKUP = "com.talletia.heartyservice.intent.action.ACTION_PRIVACY_BACKUP";
	private static final String HEARTYSERVICE_ACTION_PRIVACY_RESTORE = "com.talletia.heartyservice.intent.action.ACTION_PRIVACY_RESTORE";
	
	
	public static String getPrivacyDir(){
		// Built by string concatenation, so the result depends on PathInfo.getFolderPath ending
		// with a separator.
		return PathInfo.getFolderPath() + "Privacy";
	}
	
	
	private static final String PRIVACY_BACKUP_DIR = "privacy_backup_dir";
	
	
	/**
	 * Shared by showDelProgressDlg and the worker thread's UI callback, which dismisses it.
	 */
	ProgressDialog dialog = null;
	
	public PrivacyUtil(Activity activity){
		act = activity;
	}

	public static boolean supportPrivacy() {

		try {
			Intent i = new Intent(HEARTYSERVICE_ACTION_PRIVACY_BACKUP);
			i.setPackage(COM_ZTE_HEARTYSERVICE);
			PackageManager pm = BackupApplication.getContext().getPackageManager();
			 // The query is limited to the service's package, so a true result means that package
			 // handles the backup action.
			 List<ResolveInfo> actived = pm.queryIntentActivities(i, PackageManager.GET_INTENT_FILTERS);
			 if(actived != null && actived.size() > 0){
				 return true;
			 }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	
	
	
	/**
	 * 执行隐私空间，首先判断是否已有备份数据，如果没有直接调接口备份，如果有，提示用户会清空之前的数据
	 * @return 操作是否成功
	 */
	public boolean preBackupPrivacy(){
		
		File target;
		boolean  result = false;
		if (!CommonFunctions.sDcardJudge(act) ) {
			
			Toast.makeText(act, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
		}else{
			target = new File(getPrivacyDir());
			// An existing folder means earlier backup data is present, so the user is warned
			// first; either way the method returns true.
			if (target.exists()) {
				shoeDelWaringBeforeBackup();
				result = true;
			} else {
				
				Intent i = new Intent(HEARTYSERVICE_ACTION_PRIVACY_BACKUP);
				// Request code 0 is hard-coded here and below; result handling belongs to the
				// calling activity.
				act.startActivityForResult(i, 0);
				result = true;
				
			}			
		}
		
		return result;
	}
    
	
	/**
	 * 显示提醒信息，点击确定清空之前的数据和备份数据
	 */
	private void shoeDelWaringBeforeBackup(){
		final DialogConfirm dialog = new DialogConfirm(act, R.layout.dialog_custom, act
				.getString(R.string.Account_mgr_Attention), act.getString(R.string.privacyBackupWarning), false, false);
		View confirm = dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm);
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick( View v) {

				dialog.dismiss();
				Intent i = new Intent(HEARTYSERVICE_ACTION_PRIVACY_BACKUP);
				act.startActivityForResult(i, 0);
			}
		});

		View cancle = dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle);
		cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick( View v) {

				dialog.dismiss();
				// Classes are compared through their toString text, so only an InitBackupActivity
				// is closed when the user declines.
				if (act.getClass().toString().equals(InitBackupActivity.class.toString())) {
					act.finish();
				}
			}
		});
		
		
	}
	
	
	
	
	/**
	 * 恢复隐私空间的数据
	 */
	public void restorePrivacy(){
		
		File target;
		
		target = new File(getPrivacyDir());
		if (!target.exists()) {
			
			Toast.makeText(act, R.string.BackResNoData, Toast.LENGTH_SHORT).show();
		}else{
			Intent i = new Intent(HEARTYSERVICE_ACTION_PRIVACY_RESTORE);
			// The folder path is sent as an extra so the service knows where to read the data
			// from.
			i.putExtra(PRIVACY_BACKUP_DIR, getPrivacyDir());
			act.startActivity(i);
		}
	}
	
	
	/**
	 * 显示删除提示框
	 */
	public void showDelWaring(){
		
		File target;
		
		target = new File(getPrivacyDir());
		// With no folder there is nothing to delete, so only a toast is shown and no dialog is
		// built.
		if (!target.exists()) {
			
			Toast.makeText(act, R.string.BackResNoData, Toast.LENGTH_SHORT).show();
		}else{
			final DialogConfirm dialog = new DialogConfirm(act, R.layout.dialog_custom, act
					.getString(R.string.Account_mgr_Attention), act.getString(R.string.delPrivacyBackupDataWarning), false,
					false);
			final View confirm = dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm);
			confirm.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick( View v) {

					dialog.dismiss();
					showDelProgressDlg();
				}
			});
			final View cancle = dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle);
			cancle.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick( View v) {

					dialog.dismiss();

				}
			});
			
		}
		
	}
	
	
	public void showDelProgressDlg(){
		
		dialog = new ProgressDialog(act);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(act.getString(R.string.DialogDelSelFilesProcess).toString());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel( DialogInterface dialog) {

			}
		});
		dialog.show();
		// FileHelper.delDir runs off the UI thread. The dismiss call and toasts are posted back
		// through runOnUiThread because views may only be touched on the UI thread.
		Thread task = new Thread(){
			public void run(){
				final boolean ret = FileHelper.delDir(getPrivacyDir());
				act.runOnUiThread( new Runnable(){
					 public void run(){
						 dialog.dismiss();
						 
						 if (ret) {
							
							Toast.makeText(act, R.string.files_deleted, Toast.LENGTH_SHORT).show();
						}else{
							
							Toast.makeText(act, R.string.BackResFail, Toast.LENGTH_SHORT).show();
						}
					 }
				});
				
			}
			
		};
		task.start();
		
		
		
	}
	
	
	
	
}
