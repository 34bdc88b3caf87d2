/*
 * Shows the pattern unlock screen and checks each drawn pattern against the pattern string stored
 * by LockPreferences. onCreate reads the stored string; when none is stored it goes straight to
 * LauncherActivity and finishes, otherwise it parses the string, wires the pattern view and two
 * text links, and reads the mode from the intent. A matching pattern then opens LauncherActivity
 * (confirm), opens LockSetupActivity (modify) or wipes the stored lock data (clear). A wrong
 * pattern marks the view Wrong and shows an error text. Both links show DialogAuthConfirm when a
 * token exists and otherwise call CommonFunctions.prepareAuthEnvir.
 */
package com.talletia.backup.activity.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CBZteAccountName;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.List;

/**
 * <密码解锁 代码实现>
 */
public class LockActivity extends Activity implements LockPatternListener
{
    /**
     * Mode values carried in the LOCKACTIVITY intent extra; confirm is also the value used when
     * the extra is missing.
     */
    public static final int PASSWORD_CONFIRM = 0;  // 校验密码
    public static final int PASSWORD_CLEAR = 1;     // 清除密码，关闭密码功能开关
	public static final int PASSWORD_MODIFY = 2;    //更改密码
	
    public static final String LOCKACTIVITY = "lockActivity";
    
    /**
     * Parsed once in onCreate, then compared with equals against every pattern the user draws.
     */
    private List<LockPatternView.Cell> lockPattern;
    private LockPatternView lockPatternView;
    private TextView otherLoginPassword;
    /**
     * getDataFromActivity sets this before setViewStyle reads it, and onPatternDetected and the
     * forget-password link read it later.
     */
    private int type = PASSWORD_CONFIRM; // 密码类型
    private TextView drawInfo = null;
    private Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be chosen before super.onCreate and before any content view is
        // inflated, or it does not apply to this screen.
        if (!CommonFunctions.getIsZTETheme())
        {
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);
        
        // The platform only accepts this request before setContentView, which is why it precedes
        // the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String patternString = LockPreferences.getLockKey(this);
        // Without a stored pattern there is nothing to check, so the user is forwarded at once and
        // no views are set up.
        if (patternString == null)
        {
            gotoLauncherActivity();
            finish();
        }
        else
        {
            context = this;
            lockPattern = LockPatternView.stringToPattern(patternString);
            setContentView(R.layout.z_activity_lock);
            lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
            lockPatternView.setOnPatternListener(this);
            TextView forgetPassword = (TextView) findViewById(R.id.forgetPassword);
            forgetPassword.setOnClickListener(forgetPasswordListener);
            otherLoginPassword = (TextView) findViewById(R.id.login_other);
            otherLoginPassword.setOnClickListener(otherLoginListener);
            
        
            
            // Order matters: type must be read before setViewStyle uses it, and drawInfo must be
            // found before any pattern callback writes to it.
            getDataFromActivity();
            setViewStyle();
            setAccount();
            initTextInfo();           
     
        }
    }
    
    private void initTextInfo()
    {
    	drawInfo = (TextView) findViewById(R.id.info);
    }
    
    private void setAccount()
    {
    	TextView tvAccountName = (TextView) findViewById(R.id.acount);
    	// The account name row is shown only when cloud support is configured and is removed from
    	// the layout otherwise.
    	if (ApplicationConfig.getInstance().isSupportcloud())
    	{
    		tvAccountName.setText(new CBZteAccountName().getAccountNameTxt());
    	}
    	else
    	{
    		tvAccountName.setVisibility(View.GONE);	
    	}	
 
    
    }    
    
    // 根据传入的类型设置不同样式
    private void setViewStyle()
    {
        // Only the confirm mode offers the other-login link; it is hidden for modify and clear.
        if (PASSWORD_MODIFY == type||PASSWORD_CLEAR == type)
        {
        	otherLoginPassword.setVisibility(View.GONE);
        }
    }
    
    // 获取传入的数据
    private void getDataFromActivity()
    {
        Intent intent = getIntent();
        // When the extra is missing the default makes this a plain confirm check.
        type = intent.getIntExtra(LockActivity.LOCKACTIVITY, PASSWORD_CONFIRM);
    }
    
    /**
     * 启动主界面
     */
    private void gotoLauncherActivity()
    {
        Intent mainIntent = new Intent(this, LauncherActivity.class);
        // Passes on the caller's startAction unchanged, or an empty string when none was given.
        mainIntent.putExtra("startAction", getSrartAction());
        startActivity(mainIntent);
    }
    
    /**
     * 返回启动动作
     */
    private String getSrartAction() 
    {
        // Falls back to an empty string when there is no intent or no extra, so the launcher
        // always receives a non-null value.
        Intent intent = getIntent();
    	if(intent != null)
    	{    		
    		String startActionStr = intent.getStringExtra("startAction");
    		if(startActionStr != null)
    		{
    			return startActionStr;
    		}
    	}
    	return "";
    }
    
    @Override
    public void onPatternStart()
    {
        Logging.d("onPatternStart");
        // A new attempt clears the error text left by a previous wrong pattern.
        drawInfo.setText("");
    }
    
    @Override
    public void onPatternCleared()
    {
        Logging.d("onPatternCleared");
    }
    
    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
    {
        Logging.d("onPatternCellAdded");
    }
    
    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern)
    {
        Logging.d("onPatternDetected");
        // List.equals compares the cells in order, so the same cells drawn in a different order do
        // not match.
        if (pattern.equals(lockPattern))
        {
            if (type == PASSWORD_CONFIRM)
            {
                gotoLauncherActivity();
                finish();
            }
            else if(PASSWORD_MODIFY == type)
            {
                // Modify mode: a correct old pattern opens the setup screen so a new pattern can
                // be drawn.
                Intent intent = new Intent();
                intent.setClass(context, LockSetupActivity.class);
                context.startActivity(intent);
                finish();
            }
            else
            {
                // Clear mode: this empties the whole lock preferences file, so the numeric
                // password, its prompt and its on/off flag are removed as well.
                LockPreferences.clearLockKey(this);
            }
            finish();
        }
        else
        {
            // On a mismatch the activity stays open, so the user can draw again right away.
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            drawInfo.setText(R.string.lockpattern_error);
        }
    }
    
    private View.OnClickListener forgetPasswordListener = new android.view.View.OnClickListener()
    {
        public void onClick(View arg0)
        {
        	// Maps the mode to the dialog type: 1 for confirm, 3 for modify, 4 for clear.
        	int confirmType = 1;
			
			if (type == LockActivity.PASSWORD_MODIFY)
			
			{
				
				confirmType = 3;
			
			}
			
			else if (type == LockActivity.PASSWORD_CLEAR)
			
			{
				
				confirmType = 4;
			
			}
			
			//判断是否是已绑定
			if(CBZteAccountStatus.getInstance().getToken() != null)
			{
				// A non-null token leads to the confirmation dialog with the mode-specific type.
				new DialogAuthConfirm(LockActivity.this,confirmType);
								
			}
			else
			{
				// Without a token, the authentication setup is prepared instead of showing the
				// dialog.
				CommonFunctions.prepareAuthEnvir(LockActivity.this,true);
			}
        }
    };
    
    private View.OnClickListener otherLoginListener = new android.view.View.OnClickListener()
    {
        public void onClick(View arg0)
        {

			// Same token check as the forget-password link, but the dialog always gets
			// LOGIN_OTHER_TYPE.
			if (CBZteAccountStatus.getInstance().getToken() != null)
			{
				new DialogAuthConfirm(LockActivity.this, DialogAuthConfirm.LOGIN_OTHER_TYPE);
			}
			else
			{
				CommonFunctions.prepareAuthEnvir(LockActivity.this, true);
			}  
        }
    };

}
