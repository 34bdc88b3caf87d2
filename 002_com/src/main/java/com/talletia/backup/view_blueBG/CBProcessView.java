/*
 * Screen for a running backup or restore operation whose work and view updates are driven by
 * CBProcessViewPresenter. onCreate gives the presenter this activity and a shared ProcViews
 * holder. The views are stored in that holder before startOpt, so the presenter can update the
 * wait text, percentage, progress bar and buttons. Lifecycle events are forwarded to the
 * presenter. Both the cancel button and Back either leave through the launcher or cancel the
 * operation, then release the wake lock.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CBProcessViewPresenter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;

public class CBProcessView extends Activity implements View.OnClickListener {
    private static final String TAG = "CB_ProcView";
    private Context mContext = null;

    /**
     * Holder shared with the presenter; its fields are filled in initView and used by the
     * presenter's updates.
     */
    private CBProcessViewPresenter.ProcViews mProcViews = new CBProcessViewPresenter.ProcViews();
    private CBProcessViewPresenter mPresenter = new CBProcessViewPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean theme = UtilThemeZte.supportZTETheme(this);
        if (!theme) {
            setTheme( R.style.TitleTheme);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t4_dataprogress);

		mContext = this;
		mPresenter.setContext(mContext, this, mProcViews);
		mPresenter.setNextActivity(LauncherActivity.class);
		mPresenter.setbImageUI40(true);
		// Without valid data from the previous screen, the activity closes before any view is set
		// up.
		if (!mPresenter.getDataFromLastActivity()) {
            this.finish();
        } else {
            // operation type 2 is a cloud restore
            if (mPresenter.getmOptType() == 2) {
                this.setTitle(R.string.CloudRestoreTitle);
            }
            // Views must be bound before startOpt, so that progress updates can reach them.
            initView();
            mPresenter.startOpt();
        }
	}

	@Override
    protected void onResume() {
        // The presenter is notified before the superclass handles the resume.
        mPresenter.handlerOnResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.handlerOnDestroy();
    }

    private void initView() {
        mPresenter.setDataListView();
        mProcViews.mWait = (TextView) findViewById(R.id.WaitTxt);
        mPresenter.initPromptTextView();
        initPercentTextView();
        initButtons();
        initProgressBar();
        initScrollView();
    }

	private void initPercentTextView() {
	    mProcViews.mPercentTxt = mPresenter.initTextView(R.id.PercentTxt, true);
	}

	private void initScrollView() {

	}

	private void initProgressBar() {
	    mProcViews.mProgressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
	    mProcViews.mProgressBar.setProgress(0);
	    mProcViews.mProgressBar.setSecondaryProgress(0);
	}

	private void initButtons() {
        mProcViews.btnCancel = (Button) findViewById(R.id.BackupCancleButton);
        mProcViews.btnCancel.setOnClickListener(this);

        // The background button is made visible and given its label only when ApplicationConfig
        // reports background running.
        if (ApplicationConfig.getInstance().isBackgroundRunning2_3()) {
            mProcViews.updateButton = (Button) findViewById(R.id.update);
            mProcViews.updateButton.setOnClickListener(mUpdateListener);
            mProcViews.updateButton.setVisibility(View.VISIBLE);
            mProcViews.updateButton.setText(R.string.Background_button);
        }

    }

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BackupCancleButton:
                // The button's label carries the state: once it reads the finish text, a click
                // leaves through the launcher; otherwise it cancels the operation.
                if (mProcViews.btnCancel.getText().equals(getString(R.string.FinishButton))) {
                    mPresenter.handleFinishClick(LauncherActivity.class);
                } else {
                    Log.d(TAG, "cancle the cloud process");
                    // 取消云操作
                    mPresenter.cancelBackup();
                }
                // The wake lock is released whether the click finished or cancelled.
                mPresenter.releaseWakeLock();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never calls the superclass, so it does not close the screen directly; instead it
        // finishes or cancels, like the cancel button.
        if (mPresenter.isbFinished()) {
            mPresenter.handleFinishClick(LauncherActivity.class);
        } else {
            mPresenter.cancelBackup();
        }
        mPresenter.releaseWakeLock();
    }

    private View.OnClickListener mUpdateListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            startUpdate();
        }
    };
    private void startUpdate() {
        operateAsHome();
    }
    private void operateAsHome() {
        // Launches the home screen as a new task, sending the app to the background without
        // finishing this activity.
        Intent intent = new Intent( Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop is forwarded to the presenter after the superclass handles it.
        mPresenter.handleOnStop();
    }
}
