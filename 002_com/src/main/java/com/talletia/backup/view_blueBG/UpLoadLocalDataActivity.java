/*
 * Drives a screen that uploads a local backup folder to the cloud in stages run on worker threads:
 * checkLocalData sorts the folder's data types into uploadable and not uploadable, checkCloudData
 * fetches the existing cloud records, checkCloudResult asks before overwriting matching ones, and
 * upLoadData copies the chosen folders into a temp directory, zips them and sends the zip. Each
 * stage posts its UI changes through runOnUiThread and checks the shared isCancel flag, which the
 * Cancel button sets, between steps. Progress lives in percentBackground, raised in small steps
 * during preparation and then driven by speed callbacks during transfer. When the user leaves
 * while the background button is shown, a background service is told to show a notification
 * carrying the same percent.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.backup.cloudbackup.CBCommonDefInterface;
import com.talletia.backup.cloudbackup.CBTransModule;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;
import com.talletia.backup.cloudbackup.utils.CloudDataInfoWaiter;
import com.talletia.backup.cloudbackup.utils.CloudZipBuilder;
import com.talletia.backup.cloudbackup.utils.CloudZipUploader;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.CommonFunctionsStringRes;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.view.ButtonWithoutIcon;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.BackgroundRunningService;
import com.talletia.backup.service.CBHttpTransmissionSpeedReceiver;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpLoadLocalDataActivity extends Activity{
	
    /**
     * Unit sizes used only by getByteString to format byte counts.
     */
    private final int KByte = 1024;

    private final int MByte = 1024 * KByte;  
	
	/**
	 * Formatted total upload size, computed once on the first speed update and reused by
	 * showSuccess to show "total/total".
	 */
	private String totalSize = null;
    
    /**
     * Root of the local backup folder, taken from the "path" intent extra; each data type's folder
     * name is appended to it when copying.
     */
    private String uploadDataPath = null;

    private Context context = null;
    
	private ButtonWithoutIcon mCancleButton = null;
	
	private ButtonWithoutIcon updateButton = null;
    
	private TextView mPercentTxt = null;
	
	/**
	 * Data types that have items in the backup and are also cloud types; only these are compared
	 * with the cloud and uploaded.
	 */
	private List<DataType> localDataList = new ArrayList<DataType>();
	
	/**
	 * Types that have items but are not cloud types; they are only listed to the user.
	 */
	List<DataType> notUploadTypeList = new ArrayList<DataType>();
	
	/**
	 * Filled by CloudDataInfoWaiter with the records already stored in the cloud.
	 */
	List<BackUpDataInfo> cloudDataList = new ArrayList<BackUpDataInfo>();
	
	/**
	 * Set by the Cancel button and read by every worker stage between steps, so a cancelled run
	 * stops at its next check rather than at once.
	 */
	boolean isCancel = false;
	
	private CBTransModule mTransModule = null;

	private CBHttpTransmissionSpeedReceiver speedReceiver = null;

	private boolean isNotificationShowing = false;
	
	/**
	 * Set when the activity closes itself, so onStop does not start a background notification on
	 * the way out.
	 */
	private boolean isCancelToOnStop = false;
	
	/**
	 * Overall percent shown on screen and sent to the notification service; showProgress keeps it
	 * at or below 100.
	 */
	int percentBackground = 0;
	
	/**
	 * Share of the percent range left for the network transfer, fixed to 100 minus
	 * percentBackground just before uploading.
	 */
	private int percentForUpload = 0;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and requestWindowFeature are applied before setContentView, since window
		// features must be requested before content is added.
		boolean isZTETheme = CommonFunctions
				.getIsZTETheme();
		if (!isZTETheme) {
			this.setTheme(R.style.TitleTheme);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_data_progress_layout);
		context = this;
		setView();
		TextView tv = (TextView)findViewById(R.id.upload_PromptTxt);
		tv.setText(R.string.checking_local_data);
		// Starts the first worker stage at once, so checking begins as soon as the screen is
		// shown.
		startUploadTask();
	}
	
	private void setView(){
		mCancleButton = (ButtonWithoutIcon) findViewById(R.id.upload_BackupCancleButton);
		mCancleButton.setText(R.string.Cancel);
		mCancleButton.setOnClickListener(mBackupCancleListener);
		updateButton = (ButtonWithoutIcon) findViewById(R.id.upload_update);
		updateButton.setText(R.string.Background_button);
		updateButton.setOnClickListener(mUpdateListener);
		updateButton.setVisibility(View.VISIBLE);
		mPercentTxt = (TextView) findViewById(R.id.upload_PercentTxt);
	}
	
	/**
	 * Cancelling stops work before any dialog: isCancel is set and the transfer is cancelled
	 * first, so the run ends whatever the user picks next. The button text tells the two states
	 * apart: while it still reads Cancel, work is in progress and a confirmation is shown; once a
	 * final state has relabelled it Finish, it simply closes.
	 */
	private View.OnClickListener mBackupCancleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isCancel = true;
			if (null != mTransModule) {
				mTransModule.cancel();
			}
			updateButton.setVisibility(View.GONE);
			if (mCancleButton.getText().equals(getString(R.string.Cancel))) {
				String title = getString(R.string.ProcessBackCancleTitle);
				String content = getString(R.string.ProcessBackCancleContent);
				showDialogCancleBackup(title, content);
			} else {
				closeSelf();
			}
		}
	};
	
	/**
	 * Both the confirm button and cancelling the dialog close the screen, because the work was
	 * already cancelled by the caller.
	 */
	private void showDialogCancleBackup(String title, String content) {
		final DialogConfirm dialog = new DialogConfirm(this,
				R.layout.dialog_custom, title, content, true, true);
		View btnCancle = dialog.getDialogLayout().findViewById(
				R.id.btn_dialog_confirm);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				closeSelf();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				closeSelf();
			}
		});
	}
	
	/**
	 * The activity is not finished here; it is removed by launching LauncherActivity with
	 * CLEAR_TOP, which clears the activities above an existing instance, and SINGLE_TOP, which
	 * reuses that instance instead of creating a new one.
	 */
	private void closeSelf() {
		isCancelToOnStop = true;
		Intent in = new Intent(this,LauncherActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}

	private View.OnClickListener mUpdateListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			startUpdate();
		}
	};
	
	/**
	 * Runs on the UI thread and hands the file checks to a new thread, keeping disk work off the
	 * main thread.
	 */
	private void startUploadTask() {
		Intent intent = getIntent();
		uploadDataPath = intent.getStringExtra("path");
		
		new Thread(checkLocalData).start();
	}

	/**
	 * First stage: loads version info from the chosen folder, then counts items per type. Types
	 * with a count above zero go to localDataList if they are cloud types, otherwise to
	 * notUploadTypeList; types with no items are skipped.
	 */
	Runnable checkLocalData = new Runnable() {
		@Override
		public void run() {
			List<DataType> AllDataTypeList = DataTypeList.getDataTypeList();
			List<DataType> cloudDataTypeList = DataTypeList.getCloudDataTypeList();
			
			VersionInfo3G.getInstance_2().readVerInfoFromXml(uploadDataPath);
			
			increaseProgress();
			
			for (DataType dt : AllDataTypeList) {
				if (CommonFunctions.getItemCountFromBackupXml(dt) > 0) {
					if (cloudDataTypeList.contains(dt)) {
						localDataList.add(dt);
					} else {
						notUploadTypeList.add(dt);
					}
				}
			}
			if (isCancel) {
				return;
			}
			
			if (notUploadTypeList.size() > 0) {
				showNotUploadData();
			}
			
			// The cloud check runs only when something can be uploaded; otherwise the screen moves
			// straight to its final "no data" state.
			if (localDataList.size() > 0) {
				new Thread(checkCloudData).start();
			} else {
				showNoDataToUpload();
			}
		}
	};
	
	/**
	 * Final state: hides the waiting text and the background button and relabels Cancel as Finish,
	 * so a later tap on it closes the screen without asking.
	 */
	private void showNoDataToUpload() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				View v = findViewById(R.id.upload_WaitTxt);
				v.setVisibility(View.GONE);
				TextView tv = (TextView)findViewById(R.id.upload_PromptTxt);
		        tv.setText(R.string.no_data_to_upload);
		        updateButton.setVisibility(View.GONE);
		        mCancleButton.setText(R.string.FinishButton);
			}
		};
		runOnUiThread(task);
	}
	
	/**
	 * Lists each skipped type as "-Name" on its own line, for example "-A\r\n-B\r\n" for two
	 * types.
	 */
	private void showNotUploadData() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				View v = findViewById(R.id.not_upload_msg_Layout);
				v.setVisibility(View.VISIBLE);
				TextView tv = (TextView)findViewById(R.id.not_upload_Items);
				StringBuffer sb = new StringBuffer();
				for (DataType dt : notUploadTypeList) {
					sb.append("-");
					sb.append(getString(CommonFunctionsStringRes.getDataNameRes(dt)));
					sb.append("\r\n");
				}
				tv.setText(sb.toString());
			}
		};
		runOnUiThread(task);
	}
	
	/**
	 * Second stage: needs an account token; with none it reports error -6, and if fetching cloud
	 * records fails it reports -3. On success it adds 5 to the percent before comparing.
	 */
	Runnable checkCloudData = new Runnable() {
		@Override
		public void run() {
			if (isCancel) {
				return;
			}
			String token = CBZteAccountStatus.getInstance().getToken();
			if (token == null) {
				showError(-6L);
				return;
			}
			showCheckCloudText();
			
			CloudDataInfoWaiter waiter = new CloudDataInfoWaiter(cloudDataList);
			boolean bRet = waiter.getCloudDataInfo(token);
			if (isCancel) {
				return;
			}
			if (!bRet) {
				showError(-3L);
				return;
			}
			showProgress(percentBackground + 5);
			
			checkCloudResult();
		}
	};
	
	void showCheckCloudText() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				TextView tv = (TextView)findViewById(R.id.upload_PromptTxt);
		        tv.setText(R.string.checking_cloud_data);
			}
		};
		runOnUiThread(task);
		increaseProgress();
	}
	
	/**
	 * Builds one line per cloud record whose database type matches a local type, as
	 * "Name(time):count"; favorites always show a count of 1. Any match leads to an overwrite
	 * confirmation; no match starts the upload directly.
	 */
	void checkCloudResult() {
		StringBuffer sb = new StringBuffer();
		for (BackUpDataInfo cloudInfo : cloudDataList) {
			for (DataType dt : localDataList) {
				if (CBCommonDefInterface.getCBDbType(dt) == cloudInfo.getType()){
					sb.append(getString(CommonFunctionsStringRes.getDataNameRes(dt)));
					sb.append("(");
					sb.append(cloudInfo.getTime());
					sb.append("):");
					if(dt.equals(DataType.FAVORITES)){
						sb.append(1);
					}else{
						sb.append(cloudInfo.getNum());	
					}					
					sb.append("\r\n");
				}
			}// end for
		}
		if (isCancel) {
			return;
		}
		increaseProgress();
		String msg = sb.toString();
		if(msg.length() > 0) {
			final String attention = getString(R.string.datas_will_be_overwritten) + "\r\n" + msg;
			showOverwriteDialog(attention);
		} else {
			startUpLoadData();
		}
	}
	
	/**
	 * Both paths are computed when the activity object is built. zipPath drops everything from the
	 * last separator and adds ".zip", so "/x/y/" gives "/x/y.zip" and "/x/y" gives "/x.zip".
	 */
	String tempDataPath = CloudZipBuilder.getBackupDirPath();
	String zipPath = new StringBuilder(tempDataPath.substring(0, tempDataPath.lastIndexOf(File.separator))).append(".zip").toString();
	
	/**
	 * Third stage: removes leftovers from a previous run, copies each type's folder into the temp
	 * directory (one progress step per type), builds the zip, then uploads it. A copy failure
	 * reports -5 and deletes only the temp directory.
	 */
	Runnable upLoadData = new Runnable() {
		@Override
		public void run() {
			showPaking();
			clearData();
			
			if (isCancel) {
				return;
			}
			CommonFunctionsFile.mkSdDir(tempDataPath);
			
			VersionInfo3G.getInstance_2().writeVerInfo2Xml(tempDataPath);
			
			increaseProgress();
			
			for (DataType dt : localDataList) {
				if (isCancel) {
					clearData();
					return;
				}
				String dir = CommonFunctions.getFolderFileByDataType(dt);
				CommonFunctionsFile.mkSdDir(new StringBuilder(tempDataPath).append(dir).toString());
				if (!FileHelper.copyDirToDir(
						new StringBuilder(uploadDataPath).append(dir).toString(), 
						new StringBuilder(tempDataPath).append(dir).toString())) {
					showError(-5L);
					FileHelper.delDir(tempDataPath);
					return;
				}
				increaseProgress();
			}

			// Every return inside this try still runs the finally block, so the temp folder, the
			// zip and the speed receiver are released on success, cancel and failure alike.
			try {
				if (isCancel) {
					return;
				}
				//打包
				new CloudZipBuilder(context, tempDataPath, zipPath, localDataList, null).build();
				
				if (isCancel) {
					return;
				}
				showProgress(percentBackground + 5);
				showUploading();
				// Example: if preparation ended at 40, 60 points remain for the transfer and
				// setSpeedBar spreads them over its 0 to 100 percent.
				percentForUpload = 100 - percentBackground;
				// The receiver is registered before the transfer module exists, so speed callbacks
				// can update the bar from the first bytes sent.
				speedReceiver = CBHttpTransmissionSpeedReceiver.registerSpeedReceiver(speedUpdater);
				// Stored in a field so the Cancel button can stop the transfer while
				// uploadZip2Cloud is running.
				mTransModule = new CBTransModule(context);
				if (isCancel) {
					return;
				}
		
				CloudZipUploader czu = new CloudZipUploader();
				long result = czu.uploadZip2Cloud(zipPath, mTransModule);
				
				if (isCancel) {
					return;
				}
				
				// A negative result is passed to showError as the error code; zero or more counts
				// as success.
				if (result < 0) {
					showError(result);
				} else {
					showSuccess();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showError(-5L);
				return;
			} finally {
				clearData();
			}
		}
	};
	
	private void startUpLoadData() {
		new Thread(upLoadData).start();
	}
	
	/**
	 * The dialog is built on the UI thread because this is called from a worker thread. Confirm
	 * starts the upload thread; cancel closes the screen.
	 */
	private void showOverwriteDialog(final String msg) {
		final Activity activity = this;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				final DialogConfirm dialog = new DialogConfirm(activity,
				        R.layout.dialog_custom,
				        getString(R.string.Account_mgr_Attention),
				        msg,
				        false,
				        false);
		        View btnConfirm = dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm);
		        btnConfirm.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View arg0) {
		                dialog.dismiss();
		                startUpLoadData();
		            }
		        });
		        View btnCancle = dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle);
		        btnCancle.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View arg0) {
		    			dialog.dismiss();
						closeSelf();
		    		}
		    	});
			}
		};
		runOnUiThread(task);
	}
	
	/**
	 * 错误发生时。
	 * 1.隐藏等待提示，显示错误提示
	 * 2.隐藏后台按钮，取消按钮改为完成
	 * @param errorID
	 */
	void showError(final long errorID) {
		// The message text comes from RestoreHistoryDataUtils for the given code and is drawn in
		// opaque red.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				View v = findViewById(R.id.upload_WaitTxt);
				v.setVisibility(View.GONE);
				TextView tv = (TextView)findViewById(R.id.upload_PromptTxt);
		        tv.setText(RestoreHistoryDataUtils.getErrResId(errorID));
		        tv.setTextColor(0xFFBB3333);
		        updateButton.setVisibility(View.GONE);
		        mCancleButton.setText(R.string.FinishButton);
			}
		};
		runOnUiThread(task);
	}
	
	/**
	 * 上传成功时。
	 * 1.更新大小和提示文字
	 * 2.进度设为100
	 * 3.隐藏后台按钮，取消按钮改为完成
	 */
	private void showSuccess() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
		        TextView tvSize = (TextView)findViewById(R.id.upload_progressTxtSize);
		        // Shows the cached total as both sent and total size; it stays the string "null"
		        // if no speed update ever arrived.
		        tvSize.setText(totalSize + "/" + totalSize);
				View v = findViewById(R.id.upload_WaitTxt);
				v.setVisibility(View.GONE);
				TextView tv = (TextView)findViewById(R.id.upload_PromptTxt);
		        tv.setText(R.string.CloudBackup_BackupSuccess);
		        percentBackground = 100;
		        setProgressbarPercent();
		        updateButton.setVisibility(View.GONE);
		        mCancleButton.setText(R.string.FinishButton);
			}
		};
		runOnUiThread(task);
	}
	
	private void showPaking() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				TextView tv = (TextView)findViewById(R.id.upload_PromptTxt);
		        tv.setText(R.string.packing);
			}
		};
		runOnUiThread(task);
		increaseProgress();
	}
	
	private void showUploading() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				TextView tv = (TextView)findViewById(R.id.upload_PromptTxt);
				tv.setText(R.string.uploading);
			}
		};
		runOnUiThread(task);
	}
	
	/**
	 * Adds one point to the current percent; used for each small preparation step.
	 */
	private void increaseProgress() {
		showProgress(percentBackground + 1);
	}
	
	/**
	 * A value above 100 is ignored and the previous percent kept, but the screen is refreshed in
	 * either case.
	 */
	void showProgress(int percent) {
		if (percent <= 100) {
			percentBackground = percent;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				setProgressbarPercent();
			}
		};
		runOnUiThread(task);
	}
	
	protected void showUploadProgressbar(){
		Runnable task = new Runnable() {
			@Override
			public void run() {		
				setSpeedBar();
				setProgressbarPercent();
			}
		};
		runOnUiThread(task);
	}
	
	/**
	 * Maps the transfer percent onto the rest of the bar: 99 - share + share * transfer / 100.
	 * With a share of 60, 50% sent gives 69 and 100% gives 99, so the bar stays below 100 until
	 * showSuccess sets it. Nothing is updated until at least one byte of total size is known.
	 */
	protected void setSpeedBar() {
		// Reads the field once into a local, because clearData can set it to null from the worker
		// thread.
		CBHttpTransmissionSpeedReceiver receiver = speedReceiver;
		if (null != receiver && receiver.getTotalBytes() >= 1) {
			int temp = 99 - percentForUpload
					+ percentForUpload * receiver.getTransmissionPercent()
					/ 100;
			percentBackground = temp;
			
			ProgressBar pb;
			pb = (ProgressBar) findViewById(R.id.upload_progressBar);
			pb.setProgress(receiver.getTransmissionPercent());

			TextView tvSize = (TextView) findViewById(R.id.upload_progressTxtSize);
			tvSize.setText(getSizeProgress(receiver));

			TextView tvSpeed = (TextView) findViewById(R.id.upload_progressTxtSpeed);
			tvSpeed.setText(getSpeed(receiver));
		}
	}
	
	private String getSpeed(CBHttpTransmissionSpeedReceiver receiver) {
		long byteSpeed = receiver.getSpeedBytesPerSecond();
		return new StringBuilder(getByteString(byteSpeed)).append("/S")
				.toString();
	}
	
	private String getSizeProgress(CBHttpTransmissionSpeedReceiver receiver) {
		if (totalSize == null) {
			totalSize = getByteString(receiver.getTotalBytes());
		}
		long sentBytes = receiver.getTransmittedBytes();
		return new StringBuilder(getByteString(sentBytes)).append("/").append(
				totalSize).toString();
	}
	
	/**
	 * Below 1024 the value is shown in B, below 1024*1024 in whole KB, otherwise as MB with two
	 * digits after the point taken from the leftover KB divided by 10. Example: 2*1048576 + 10240
	 * bytes gives m 2 and k 1, shown as "2.01MB"; k is capped at 99 and padded with a zero below
	 * 10.
	 */
	private String getByteString(long bytes) {
		StringBuffer sb = new StringBuffer();

		if (bytes < KByte) {
			sb.append(bytes);
			sb.append("B");
		} else if (bytes < MByte) {
			sb.append(bytes / KByte);
			sb.append("KB");
		} else {
			long m = bytes / MByte;
			sb.append(m).append(".");
			long k = bytes % MByte;
			k = k / KByte / 10;
			if (k > 99) {
				k = 99;
			}
			if (k < 10) {
				sb.append("0");
			}
			sb.append(k).append("MB");
		}
		return sb.toString();
	}
	
	/**
	 * Called by the speed receiver on each update; it only posts the redraw to the UI thread.
	 */
	CBHttpTransmissionSpeedReceiver.SpeedUpdater speedUpdater = new CBHttpTransmissionSpeedReceiver.SpeedUpdater() {
		@Override
		public void updateSpeed() {
			showUploadProgressbar();
		}
	};
	
	/**
	 * Must run on the UI thread; it also forwards the percent to the service while the background
	 * notification is shown.
	 */
	private void setProgressbarPercent() {
		mPercentTxt.setText(String.valueOf(percentBackground));
		if (isNotificationShowing) {
			sendMsgToService("update_notification");
		}
	}
	
	/**
	 * Deletes the temp folder and the zip, unregisters the speed receiver and drops the transfer
	 * module; called before packing, on cancel and at the end of the upload.
	 */
	private void clearData() {
		FileHelper.delDir(tempDataPath);
		FileHelper.delFile(zipPath);
		if (null != speedReceiver) {
			speedReceiver.unRegisterSpeedReceiver();
			speedReceiver = null;
		}
		mTransModule = null;
	}
	
	@Override
	protected void onDestroy() {
		Logging.d("---------------------------------onDestroy");
		if (isNotificationShowing) {
			Logging.d("---------------------------------isNotificationShowing");
			removeBackgroundNotification();
		}
		super.onDestroy();
	}
	
	/**
	 * Returning to the screen removes the background notification, since progress is visible
	 * again.
	 */
	@Override
	protected void onResume() {
		if (isNotificationShowing) {
			removeBackgroundNotification();
		}
		super.onResume();
	}
	
	/**
	 * Leaving the screen while work is still running (background button shown and still labelled
	 * for background) starts a notification; final states hide that button, so finished runs post
	 * none.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isCancelToOnStop) {
			Logging.d("---------------------------------onStop");
			if (updateButton.getVisibility() == View.VISIBLE
					&& updateButton.getText().equals(
							getString(R.string.Background_button))) {
				startBackgroundNotification();
			}
		}
	}
	
	private void removeBackgroundNotification() {
		isNotificationShowing = false;
		sendMsgToService("remove_notification");
	}
	
	/**
	 * Every command carries the current percent, so the notification shows the same value as the
	 * screen.
	 */
	private void sendMsgToService(String cmd) {
		Intent intent = new Intent(this, BackgroundRunningService.class);
		intent.setAction("action_notification_control");
		intent.putExtra("cmd_key", cmd);
		intent.putExtra("pencent", percentBackground);
		intent.putExtra("processType", 0);
		intent.putExtra("start_service_class", 6);
		startService(intent);
	}
	
	private void startUpdate() {
		operateAsHome();
	}
	
	private void startBackgroundNotification() {
		isNotificationShowing = true;
		sendMsgToService("show_notification");
	}
	
    /**
     * Sends the app to the background by opening the home screen; onStop then starts the
     * background notification.
     */
    private void operateAsHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

}
