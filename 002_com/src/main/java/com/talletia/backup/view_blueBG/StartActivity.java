/*
 * Shows a splash screen for at least one second while background startup work runs, then moves to
 * the launcher or the guide screen. If the agreement has not been accepted, it may instead leave
 * an agreement panel on screen until the user accepts. onCreate reads the stored acceptance into
 * the agreement field. It then either shows a dialog while an auto backup is running or starts
 * myThread. The worker does the startup work, pads the elapsed time to SPLASH_DISPLAY_LENGHT and
 * posts a finsh message to myHandler. myHandler then chooses the next screen on the UI thread.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.format.td.CompatibletdOKBData;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AppUseTip;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.Locale;

public class StartActivity extends Activity {
	// 延迟1秒
	private static final int SPLASH_DISPLAY_LENGHT = 1000;
	// the previous work is finished
	private static final int finsh = 100;
	// When set, one back press on the home screen exits (no "press again" toast).
	public static boolean noNeedDoubleCheckExit = false;
	// the context
	private Context context = null;
	// agreement
	private boolean agreement = true;
	// the start button
	private Button startButton = null;
	// the checkbox about the agreement
	private CheckBox checkBox = null;

	/**
	 * Handler
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 定义一个Handler，用于处理后台线程与UI间通讯
			// Runs on the UI thread. If the agreement is not accepted, cloud is supported and the
			// guide is off, no branch matches. The activity then stays on the panel from
			// checkAgreement until the start button is pressed.
			if (msg.what == finsh) {
			    if(agreement){
                    gotoLauncherActivity();
			    } else if (ApplicationConfig.getInstance()
                        .isEnableGuideActivity()) {
                    // This branch is reached only without accepted agreement. The guide screen
                    // takes over and the splash finishes.
                    Intent mainIntent = new Intent(StartActivity.this, GuideActivity.class);
                    StartActivity.this.startActivity(mainIntent);
                    StartActivity.this.finish();
                } else if(!ApplicationConfig.getInstance().isSupportcloud()){
                    gotoLauncherActivity();
                }
			}
		}
	};

    /** OnClickListener For the start button */
    private View.OnClickListener mStartButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The acceptance is saved before leaving, so on the next start checkAgreement reads
            // true and skips the panel.
            AgreementPrefs.setAcceptAgreement(context, true);
            gotoLauncherActivity();
        }
    };

    /** OnCheckedChangeListener for the checkbox about the agreement */
    private CompoundButton.OnCheckedChangeListener mCheckboxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The start button is enabled only while the box is checked. setAgreementView starts
            // it disabled, so it cannot be pressed before the box is ticked.
            if (isChecked) {
                startButton.setEnabled(true);
            } else {
                startButton.setEnabled(false);
            }
        }

    };

    /** Listener For the Agreement to go to agressment activity */
    private View.OnClickListener mGoToAgreement = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {            
            // The splash is not finished here, so going back from the agreement text returns to
            // the checkbox.
            Intent mainIntent = new Intent(StartActivity.this, AgreementActivity.class);
            StartActivity.this.startActivity(mainIntent);
        }
    };

    /* @see android.app.Activity#onCreate(android.os.Bundle) */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or it does not apply
        // to the inflated views.
        boolean supportZTETheme = UtilThemeZte.supportZTETheme(this);

        if (!supportZTETheme) {
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);

        BackupApplication.setUsingUIStatus(true);
        Logging.d("isUsingUI = " + BackupApplication.getUsingUIStatus());

        // Android requires requestWindowFeature to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start);
        context = this;
        // This must follow setContentView, because setAgreementView looks up views in the inflated
        // layout.
        checkAgreement();
        // While an auto backup runs, no worker starts and no finsh message arrives. The only way
        // out is the dialog's OK, which finishes the activity.
        if(BackupApplication.getAutoBackupStatus()){
            showAutoBackupDialog();
        }else{
            // 新建一个线程，处理与界面无关的业务
            new Thread(new myThread()).start();
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		Logging.d("outMetrics.w=" + outMetrics.widthPixels + " outMetrics.h="
				+ outMetrics.heightPixels);
		CommonFunctions.setAppMetrics(outMetrics);
	}

    /** Get if the user have agreed to the agreement or not */
    private void checkAgreement() {
        agreement = AgreementPrefs.isAcceptAgreement(context);

        // The panel is shown only in the one case where the handler picks no route: cloud
        // supported, guide off, agreement not accepted.
        if (ApplicationConfig.getInstance().isSupportcloud()
                && !ApplicationConfig.getInstance().isEnableGuideActivity()
                && !agreement) {
            setAgreementView();
        }
    }
    
    private void showAutoBackupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.Account_mgr_Attention);
        builder.setMessage(context.getString(R.string.autobackup_is_running));
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });
        builder.create();
        builder.show();
    }
    
    private void setAgreementView() {
        // This local variable shadows the boolean agreement field; it only refers to the layout.
        LinearLayout agreement = (LinearLayout) findViewById(R.id.AgreementLayout);
        agreement.setVisibility(View.VISIBLE);

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.button_Layout);
        buttonLayout.setVisibility(View.VISIBLE);

        TextView agreementText = (TextView) findViewById(R.id.agreementText);
        agreementText.setText(Html
                .fromHtml("<u>" + getString(R.string.Agreement) + "</u>"));
        agreementText.setClickable(true);
        agreementText.setOnClickListener(mGoToAgreement);

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(mCheckboxListener);

        startButton = (Button) findViewById(R.id.startButton);
        startButton.setEnabled(false);
        startButton.setOnClickListener(mStartButtonListener);
    }

    /* Get the SDcard name for exchangable type */
	private String getSDExtCardName(){
		// Any exception during the lookup falls back to the configured name. This includes a null
		// volume, which makes the getPath call throw.
		String extCardPath = null;
		try{
		    StorageManager sStorageManager = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
		    StorageVolume sSdCardVolume = LauncherActivity.getSdCardVolume(sStorageManager);
		    extCardPath = sSdCardVolume.getPath();
		}catch (Exception e) {
		    extCardPath = ApplicationConfig.getExtCardName();
        }
		return extCardPath;
	}
	
    /**
     * Finishing removes the splash from the back stack, so pressing back in the launcher does not
     * return here.
     */
    private void gotoLauncherActivity() {
        Intent mainIntent = new Intent(StartActivity.this, LauncherActivity.class);
        StartActivity.this.startActivity(mainIntent);
        StartActivity.this.finish();
    }

	class myThread implements Runnable { // 处理启动前的准备工作
		public void run() {
		
		    // Runs off the UI thread. The notification and tip work happens before startTime is
		    // taken, so it does not count toward the splash length.
		    AppUseTip.getInstance().clearAllNotification(context);
            if (!AppUseTip.getInstance().isUseApp(context)) {
                AppUseTip.getInstance().destoryTipFunction(StartActivity.this);
                String language = Locale.getDefault().toString();
                if (ApplicationConfig.getInstance().isOpenFirstBootRestoreTip()) {
                    // if language is chinese or english,then continue to do.
                    if (("zh_CN").equals(language) || ("en_US").equals(language)) {
                        AppUseTip.getInstance().setPeriodTip(context, true);
                        AppUseTip.getInstance().startAlarmerForPeriodTip(context,
                                System.currentTimeMillis());
                    }
                }
            }
			long startTime = System.currentTimeMillis();
			Message message = new Message();
			message.what = finsh;
			/* Update the ExtCard name */
			ApplicationConfig.getInstance().setExtCardName(getSDExtCardName());
			CompatibletdOKBData.getInstance().startImportOKBData();
            InfoMgr.increaseUseTimes(); // Count the number of times used after startup.

			long endTime = System.currentTimeMillis();
			long doTime = endTime - startTime;
			System.out.println("Pre doing cost time:" + doTime);

			// Example: if the timed work takes 300 ms, the thread sleeps 700 ms; if it takes 1200
			// ms, there is no sleep. Either way at least 1000 ms pass from startTime.
			if (doTime < SPLASH_DISPLAY_LENGHT) {

				try {
					Thread.sleep(SPLASH_DISPLAY_LENGHT - doTime);
				} catch (InterruptedException e) {
					// If the sleep is interrupted, the message is still sent, only earlier.
					e.printStackTrace();
				}
			}
			// myHandler was created with the default constructor on the UI thread, so
			// handleMessage runs there and may start activities.
			StartActivity.this.myHandler.sendMessage(message);
		}
	}
}
