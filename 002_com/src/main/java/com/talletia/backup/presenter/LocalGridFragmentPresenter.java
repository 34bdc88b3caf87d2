/*
 * Routes taps on the local backup grid to the matching screens, but only when CommonFunctions
 * reports the SD card as usable. If there is no card, the caller gets false and the user sees a
 * toast or dialog. setContext must be called first, because every toast, dialog and activity start
 * uses the stored context. One-key backup reads which data types are switched on in the one-key
 * settings. With none switched on it opens the settings screen. Otherwise a worker thread compares
 * the space needed with the card's free space, then either shows a no-space dialog or starts the
 * process screen, and reports the result to the caller's Handler.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.talletia.backup.application.AppsGetAppsInfo;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.BackupDataItemInfo;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.data.OneKeyBackupSettings;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.LocalOneKeyBackupProcessActivity;
import com.talletia.backup.view_blueBG.OneKeyBackupSettingsActivity;
import com.talletia.backup.view_blueBG.PrivacyActivity;
import com.talletia.backup.view_blueBG.SelectContactsBackupActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalGridFragmentPresenter {
	private Context context = null;
	
	public void setContext(Context applicationContext)
	{
		this.context = applicationContext;
	}
	
	/**
	 * Starts cls only if the card check passes. Otherwise it logs, shows a short NoCardTitle toast
	 * and returns false. The restore and apps handlers below repeat the same check inline.
	 */
	public boolean handlerBackupDataToSDClick(Class<? extends Activity> cls){
		boolean bSDCardEnable = true;
		
		if (CommonFunctions.checkSDCardIsEnabled(context)) {
			gotoNextView(cls);
		}
		else
		{
			Logging.d("handlerBackupDataToSDClick,no SDcard");
			Toast.makeText(context, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
			bSDCardEnable = false;
		}
		
		return bSDCardEnable;
	}
	
	/**
	 * Launches cls by explicit class with no extras and without checking the card.
	 */
	public void gotoNextView(Class<? extends Activity> cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.startActivity(intent);
	}
	
	public boolean handlerSelectContactBackup() {
		return handlerBackupDataToSDClick(SelectContactsBackupActivity.class);
	}

	public boolean handlerSelectPrivacy() {
		return handlerBackupDataToSDClick(PrivacyActivity.class);
	}

	/**
	 * Unlike the handlers, this skips the SD card check.
	 */
	public void gotoNextGallery(Class<? extends Activity> cls) {
		gotoNextView(cls);
	}

	public boolean handlerRestoreDataClick(Class<?> cls){
		boolean bSDCardEnable = true;
		if(CommonFunctions.checkSDCardIsEnabled(context)){
			Intent intent = new Intent();
			intent.setClass(context, cls);
			context.startActivity(intent);
		}
		else
		{
			Logging.d("handlerRestoreDataClick,No SDcard");
			Toast.makeText(context, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
			bSDCardEnable = false;
		}
		return bSDCardEnable;
		
	}
	
	public boolean handlerBackupAppsToSDClick(Class<? extends Activity> cls){
		boolean bSDCardEnable = true;
		if(CommonFunctions.checkSDCardIsEnabled(context)) {
			Intent intent = new Intent();
			intent.setClass(context, cls);
			context.startActivity(intent);
		}
		else
		{
			Logging.d("handlerBackupAppsToSDClick,No SDcard");
			Toast.makeText(context, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
			bSDCardEnable = false;
		}
		return bSDCardEnable;
	}
	
	public boolean handlerRestoreAppsClick(Class<? extends Activity> cls){
		boolean bSDCardEnable = true;
		if(CommonFunctions.checkSDCardIsEnabled(context)){
			Intent intent = new Intent();
			intent.setClass(context, cls);
			context.startActivity(intent);
		}
		else
		{
			Logging.d("handlerRestoreAppsClick,no SDcard");
			Toast.makeText(context, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
			bSDCardEnable = false;
		}
		return bSDCardEnable;
	}
	
	/**
	 * The return value reflects only the card check. When the worker thread starts, this returns
	 * true before any space check, and the thread's outcome arrives later as a Boolean in msg.obj.
	 * An empty selection opens the settings screen with type 1, returns true and sends no message.
	 */
	public boolean oneKeyBackup(final Handler onekeybackupHandler) {
		boolean bSDCardEnable = true;
		if (CommonFunctions.checkSDCardIsEnabled(context))
		{
			final List<DataType> list = createLocalOneKeyBackupDataList();
			if(list == null || list.size() == 0)
			{
				this.gotoLocalOneKeyBackupSettingsView(OneKeyBackupSettingsActivity.class, 1);
			}
			else
			{
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Runs on the worker thread, so the caller is not held while
						// getOneKeyBackupNeedSpace builds app and item info for every selected
						// type.
						double needSizeB = getOneKeyBackupNeedSpace(list);
						double availSize = CommonFunctions.getSdCardAvailLongSpace();
						boolean bSDCardEnable = true;
						
						if(needSizeB > availSize){
							// dialog of no enough space
							Looper.prepare();
							BackupDialog.showNoSpaceSelection(context, false);
							Looper.loop();
							bSDCardEnable = false;
						}else{
							// The Bundle carries Integer lists rather than enums, so each type
							// travels as its ordinal under DATA_TYPE, in the same order as the
							// selection list.
							ArrayList<Integer> mIntTypeList = new ArrayList<Integer>();
							int i = 0;
							for(i = 0; i < list.size(); i++){
								int iValue = list.get(i).ordinal();
								if (iValue >= 0){
									mIntTypeList.add(iValue);
								}
							}
							
							// goto one key backup process activity	
							Intent intent = new Intent();
			        		Bundle bundle = new Bundle();
			        		bundle.putIntegerArrayList("DATA_TYPE", mIntTypeList);
			        		intent.putExtras(bundle);
			        		intent.setClass(context,LocalOneKeyBackupProcessActivity.class);
							context.startActivity(intent);
						}
						// Sent on both branches: false after the no-space dialog, true after the
						// process screen was started.
						Message msg = new Message();
						msg.obj = bSDCardEnable;
						onekeybackupHandler.sendMessage(msg);
					}
				}).start();
			}
		}
		else
		{
			// This path uses a dialog, not the toast the other handlers show.
			BackupDialog.showNocardAlertDialog(context);
			bSDCardEnable = false;
		}
		return bSDCardEnable;
	}
	
	/**
	 * parame travels as the OneKeyBackupType extra. oneKeyBackup passes 1, the same mode value
	 * passed to isLocalOnekeyBackupOpen.
	 */
	private void gotoLocalOneKeyBackupSettingsView(Class<? extends Activity> cls,int parame )
	{		
		Intent intent = new Intent();
		Bundle mbundle = new Bundle();
		mbundle.putInt("OneKeyBackupType",parame);
		intent.putExtras(mbundle);
		intent.setClass(context, cls);
		context.startActivity(intent);
	}
	
	/**
	 * For each entry in DataTypeList, looks up its localized name and keeps the type if the
	 * one-key setting for that name is on in mode 1.
	 */
	private List<DataType> createLocalOneKeyBackupDataList() {
		boolean bSelect;
		String dataName;
		List<DataType> list = new ArrayList<DataType>();
		List<DataType> dataTypeList = DataTypeList.getDataTypeList();
		for(int i = 0; i < dataTypeList.size(); i++){
			dataName = context.getString(CommonFunctions.getDataNameRes(dataTypeList.get(i)));
			bSelect = OneKeyBackupSettings.isLocalOnekeyBackupOpen(context,dataName,1);
			if(bSelect){
				list.add(dataTypeList.get(i));
			}
		}
		
		// Apps are checked separately under the apps_item name, so DataType.APPS, when selected,
		// is always the last entry.
		dataName = context.getString(R.string.apps_item);
		bSelect = OneKeyBackupSettings.isLocalOnekeyBackupOpen(context,dataName,1);
		if(bSelect){
			list.add(DataType.APPS);
		}
		
		return list;
	}
	
	/**
	 * Adds up the bytes each selected type would need and returns the total as a double for
	 * comparison with the card's free space.
	 */
	public double getOneKeyBackupNeedSpace(List<DataType> list) {
		int i = 0;
		long size = 0;
		for(i = 0; i < list.size(); i++)
		{
			// For APPS, the size of every app AppsGetAppsInfo reports is added. For example, apps
			// of 10 and 20 add 30.
			if (list.get(i) == DataType.APPS) {
				AppsGetAppsInfo gai = new AppsGetAppsInfo(context, true);
				List<BackupAppInfo> apkinfo = gai.getAppsDetailInfo();
				for (int j = 0; j < apkinfo.size(); j++) {
					size += apkinfo.get(j).getSize();
				}
				
			}else{
				BackupDataItemInfo dataItemInfo = new BackupDataItemInfo(context, list.get(i), null);
				size += dataItemInfo.getSize();
			}
		}
		
		return size;
	}
}
