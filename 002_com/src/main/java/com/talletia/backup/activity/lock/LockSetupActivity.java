/*
 * Lets the user draw a new unlock pattern twice and, when both drawings match, stores it through
 * LockPreferences. The field step drives a four-step flow that updateView renders: draw, recorded
 * (retry or continue), draw again, then the compared result (confirm or try again).
 * onPatternDetected and the two buttons are the only places that move between steps. Confirming in
 * step 4 saves the first drawing as a string and opens LauncherActivity when the START_TYPE extra
 * equals START_LAUNCHER. Drawings shorter than four cells are rejected without changing the step.
 */
package com.talletia.backup.activity.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码设定页面
 */
public class LockSetupActivity extends Activity implements LockPatternListener
{
    /**
     * Key of the intent extra that selects whether the launcher is opened after the pattern is
     * saved.
     */
    public static final String START_TYPE = "START_TYPE";
    public static final int START_LAUNCHER = 1;
    public static final int START_OTHER = 99;

    private static final String TAG = "LockSetupActivity";

    /**
     * The first drawing; while it is null, onPatternDetected treats the next drawing as the first
     * rather than as the confirmation.
     */
    private List<LockPatternView.Cell> choosePattern;
    private LockPatternView lockPatternView;
    private Button leftButton;
    private Button rightButton;
    Context context;

    /**
     * Whether the second drawing matched the first; only step 4 reads it.
     */
    private boolean confirm = false;
    /**
     * Stays START_OTHER only when the intent has no extras; if extras exist without START_TYPE,
     * Bundle.getInt returns 0 instead.
     */
    int startType = START_OTHER;

    private TextView info = null;

    // 密码设定流程步骤
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;

    int step;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (!CommonFunctions.getIsZTETheme())
        {
            setTheme(R.style.TitleTheme);
        }

        // The no-title request must come before setContentView, which the next two lines respect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_activity_lock_setup);
        context = this;

        // These lookups need the layout inflated just above.
        setCustomTitle();
        initInfoText();
        getDataFromActivity();

        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        leftButton = (Button) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(leftButtonListener);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(rightButtonListener);

        // updateView relies on info, both buttons and the pattern view already being found.
        step = STEP_1;
        updateView();

    }

    /**
     * 初始化info
     */
    private void initInfoText()
    {
        info = (TextView) findViewById(R.id.setupInfo);
    }

    // 获取传入的数据
    private void getDataFromActivity()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            startType = bundle.getInt(START_TYPE);
        }
    }

    /**
     * <设置字定义标题样式>
     */
    private void setCustomTitle()
    {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(backPressedListener);
    }

    /**
     * 点击图片返回上一页
     */
    View.OnClickListener backPressedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            backToPreviousActivity();
        }
    };

    /**
     * <回退上一个activity>
     */
    private void backToPreviousActivity()
    {
        // Skips the back action when the activity is already finishing.
        if (!isFinishing())
        {
            super.onBackPressed();
        }
    }

    // 根据不同的步骤更新界面
    private void updateView()
    {
        switch (step)
        {
            case STEP_1:
                info.setText(R.string.lockSetupInfo);
                leftButton.setText(R.string.Cancel);
                rightButton.setText(R.string.goon);
                rightButton.setEnabled(false);
                // Dropping the first drawing and the match result makes the next drawing count as
                // the first again.
                choosePattern = null;
                confirm = false;
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_2:
                info.setText(R.string.lockSetupPatternRecord);
                leftButton.setText(R.string.try_again);
                rightButton.setText(R.string.goon);
                rightButton.setEnabled(true);
                // Input is locked so the recorded pattern stays visible until the user chooses
                // retry or continue.
                lockPatternView.disableInput();
                break;
            // The info text is left as step 2 set it; only the buttons and the view are reset for
            // the second drawing.
            case STEP_3:
                leftButton.setText(R.string.Cancel);
                rightButton.setText(R.string.goon);
                rightButton.setEnabled(false);
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_4:
                leftButton.setText(R.string.Cancel);
                if (confirm)
                {
                    info.setText(R.string.lockSetupConfirmPattern);
                    rightButton.setText(R.string.confirm);
                    rightButton.setEnabled(true);
                    lockPatternView.disableInput();
                }
                else
                {
                    info.setText(R.string.lockSetupTryAgain);
                    rightButton.setText(R.string.goon);
                    // Input stays enabled after a mismatch, so a new drawing is again compared
                    // with the still-stored first pattern and ends in step 4 once more.
                    lockPatternView.setDisplayMode(DisplayMode.Wrong);
                    lockPatternView.enableInput();
                    rightButton.setEnabled(false);
                }
                break;
        }
    }

    private View.OnClickListener leftButtonListener = new View.OnClickListener()
    {
        public void onClick(View arg0)
        {
            // Cancel in steps 1, 3 and 4 closes the screen without saving anything.
            if ((step == STEP_1) || (step == STEP_3) || (step == STEP_4))
            {
                finish();
            }
            else if (step == STEP_2)
            {
                // Retry in step 2 goes back to step 1, which discards the first drawing.
                step = STEP_1;
                updateView();
            }
        }
    };

    private View.OnClickListener rightButtonListener = new View.OnClickListener()
    {
        public void onClick(View arg0)
        {
            // The right button only acts in steps 2 and 4; updateView keeps it disabled in steps 1
            // and 3 and after a mismatch in step 4.
            if (step == STEP_2)
            {
                step = STEP_3;
                updateView();
            }
            else if (step == STEP_4)
            {
                // 计入统计信息
                InfoMgr.reportUseFunction(UseFunction.PATTERN_PASSWORD_SUCCESS);

                // Reached only after a match, because the button is enabled in step 4 only when
                // confirm is true, so the first drawing is saved.
                LockPreferences.setLockKey(context, LockPatternView.patternToString(choosePattern));

                if (startType == START_LAUNCHER)
                {
                    context.startActivity(new Intent(context, LauncherActivity.class));
                }
                finish();
            }
        }
    };

    @Override
    public void onPatternStart()
    {
        Log.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternCleared()
    {
        Log.d(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
    {
        Log.d(TAG, "onPatternCellAdded");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern)
    {
        Log.d(TAG, "onPatternDetected");

        // Example: a three-cell drawing shows the too-short message and the Wrong mode, and the
        // step stays unchanged.
        if (pattern.size() < 4)
        {
            info.setText(R.string.lockpattern_recording_incorrect_too_short);
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            return;
        }

        if (choosePattern == null)
        {
            // Keeps its own list copied from the one passed in, so later changes to the view's
            // list do not alter the stored first drawing.
            choosePattern = new ArrayList<LockPatternView.Cell>(pattern);

            step = STEP_2;
            updateView();
        }
        else
        {
            // List.equals compares cells in order, so only the same cells in the same sequence
            // count as a match.
            if (choosePattern.equals(pattern))
            {
                confirm = true;
            }
            else
            {
                confirm = false;
            }
            step = STEP_4;
            updateView();
        }
    }

}
