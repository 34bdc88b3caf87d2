/*
 * Drives the backup-details form. It reads the chosen data types and space figures from the
 * launching intent, proposes a timestamp file name and a note joined from the type names, and
 * toggles the two password fields. On the backup click it validates the password pair and the file
 * name, then starts the backup activity with everything in extras. setContext and
 * setLayoutTextView must be called before the click handlers, and getDataFromActivity before
 * getDefaultFileNoteTxt, because those methods use the stored context, fields and list.
 */
package com.talletia.backup.presenter;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.ApplicationConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FillFileInfoPresenter
{
    private Context context = null;
    private EditText mFileNameEdt = null;
    private EditText mFileNoteEdt = null;
    private EditText mFirstPassEdt = null;
    private EditText mSecondPassEdt = null;
    private String needSizeStr = null;
    private String availSizeStr = null;
    private int mOpt = -1;
    ArrayList<Integer> mIntAppList = new ArrayList<Integer>();
    /**
     * Whether the backup gets a password. It starts true when default encryption is configured and
     * afterwards follows the checkbox through handlerCheckedChangeClick4_0.
     */
    boolean bSetPass = false;
    
    private static final int PROCESSBACKUP = 1;

    public void setContext(Context mContext)
    {
        this.context = mContext;
    }

    public void setLayoutTextView(EditText fileNameEdt,
            EditText fileNoteEdt, EditText firstPassEdt,
            EditText SecondPassEdt, TextView txtPass)
    {
        mFileNameEdt = fileNameEdt;
        mFileNoteEdt = fileNoteEdt;
        mFirstPassEdt = firstPassEdt;
        mSecondPassEdt = SecondPassEdt;

        // This only ever turns the password on; a false setting leaves the current value.
        if (ApplicationConfig.getInstance().isDefaultEncryption())
        {
            bSetPass = true;
        }
    }
    
    public int getOpt()
    {
        return mOpt;
    }

    public void getDataFromActivity(Activity activity)
    {
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        // Without an "applist" extra the activity is finished and the size and option fields keep
        // their defaults (null and -1).
        mIntAppList = bundle.getIntegerArrayList("applist");
        if (mIntAppList == null)
        {
            activity.finish();
        }
        else
        {
            needSizeStr = bundle.getString("backupSpace");
            availSizeStr = bundle.getString("availSpace");
            mOpt = bundle.getInt("OptType");
        }
    }

    public String getDefaultFileNoteTxt()
    {
        StringBuilder stringBuilder = new StringBuilder(50);
        int count = 0;
        // Each list value is used as an ordinal into DataType.values(). A "-" is appended before
        // an entry once at least one name has been written, and entries whose resource id is -1
        // add no name. For example, two types named "Contacts" and "SMS" give "Contacts-SMS".
        for (int i = 0; i < mIntAppList.size(); i++)
        {

            if (count != 0)
            {
                stringBuilder.append("-");
            }
            DataType b = DataType.values()[mIntAppList.get(i)];
            int resId = CommonFunctions.getDataNameRes(b);
            if(resId != -1) {
                stringBuilder.append(context.getString(resId).toString());
                count++;
            }
        }
        return stringBuilder.toString();
    }

    public static String getDefaultFileNameTxt()
    {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        StringBuffer strDate = new StringBuffer();
        
        // Fourteen digits from the device's current local time, year down to seconds, so names
        // made within the same second are identical.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        strDate.append(formatter.format(date));
        return strDate.toString();
    }

    public String getBackupNeedSpace()
    {
        return needSizeStr;
    }

    public String getAvailSpace()
    {
        return availSizeStr;
    }

    public void setSDCardBroadcastReceiver(ControlEventActivity active) 
	{
        SDCardBroadcastReceiver.getInstance().setContext(context, SDCardBroadcastReceiver.Type.Usual);
        ActivityForUnMountTCard.getInstance().setTopActivity(active);
	}

    public void handlerCheckedChangeClick4_0(Activity activity, boolean isChecked){
        
        if(isChecked)
        {
            mFirstPassEdt.setEnabled(true);
            mFirstPassEdt.requestFocus();
            mSecondPassEdt.setEnabled(true);
        }else {
        	// The soft keyboard is hidden only if one of the password fields holds focus, and
        	// before the fields are disabled, while that focus still exists.
        	if(mFirstPassEdt == activity.getCurrentFocus() || 
        			mSecondPassEdt == activity.getCurrentFocus()) {
				InputMethodManager imm = 
		        		   (InputMethodManager) context.getSystemService(
		        		      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
        	}
            mFirstPassEdt.setEnabled(false);
            mFirstPassEdt.setFocusable(true);
            mSecondPassEdt.setEnabled(false);
        }
        // Stored last, so both the enabled state and the backup intent follow the most recent
        // toggle.
        bSetPass = isChecked;
    }
        
    public void handlerBackupClick(Activity activity, Class<? extends Activity> cls)
    {
        // The password is checked before the file name, so a bad password is reported even when
        // the name is also invalid.
        boolean result = isValidPassWord();
        if (result)
        {
        	String strName = mFileNameEdt.getText().toString();
        	if(!CommonFunctions.isValidFileName(activity, context, strName))
        	{
        		return;
        	}
        	
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            // The receiving screen reads the list under "AppList", a different key from the
            // "applist" extra read in getDataFromActivity.
            bundle.putIntegerArrayList("AppList", this.mIntAppList);
            bundle.putInt("ProcessType", PROCESSBACKUP);
            bundle.putString("NAME", strName);
            bundle.putString("NOTE", mFileNoteEdt.getText().toString());
            bundle.putInt("OptType", mOpt);
            // PASSWORD is added only when a password is set; SETPASS tells the receiver whether to
            // look for it.
            if (bSetPass)
            {
                bundle.putString("PASSWORD", mFirstPassEdt.getText().toString());
            }
            bundle.putBoolean("SETPASS", bSetPass);

            intent.putExtras(bundle);
            
            intent.setClass(context, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // If the SD card check fails, no activity is started, and this method gives no other
            // feedback.
            boolean bExists = CommonFunctions.checkSDCardIsEnabled(context);
            if(bExists)
            {
            	context.startActivity(intent);
            }
            
        }
    }

    private boolean isValidPassWord()
    {
    	// With no password requested, the form is always valid.
    	if (bSetPass)
    	{    	
    		String firstPass = mFirstPassEdt.getText().toString();
    		String secondPass = mSecondPassEdt.getText().toString();
    		
    		// Each field is checked on its own first, so the focus and the toast point at the
    		// first field that fails. Only then are the two compared.
    		int ret = CommonFunctions.checkInputPwd(firstPass);
    		if (ret != 0)
    		{
                mFirstPassEdt.requestFocus(); 
                CommonFunctions.toastPwdErrorMessage(context, ret);
	    		return false;
    		}

            ret = CommonFunctions.checkInputPwd(secondPass);
    		if (ret != 0)
    		{
                mSecondPassEdt.requestFocus(); 
                CommonFunctions.toastPwdErrorMessage(context, ret);
	    		return false;
    		}

       		if (!firstPass.equals(secondPass))
    		{
    			// error code for mismatching passwords
    			ret = 2;
                mSecondPassEdt.requestFocus();
                // Only the confirmation field is cleared on a mismatch, so the user retypes just
                // that one.
                mSecondPassEdt.setText("");
                
                CommonFunctions.toastPwdErrorMessage(context, ret);
	    		return false;
       		}
    	}
    	
        return true;
    }

}
