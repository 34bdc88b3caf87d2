/*
 * Activity that prepares a backup for a name and a list of phone numbers. It measures, for each of
 * four data types, how much would be backed up for those numbers, and lets the user choose types,
 * a file name, a note and an optional password. needSize and availableSize are recomputed by
 * setSpaceTextView on every checkbox change and later read by checkIsValidBackup, so the space
 * check uses the figures from the last change. When the password, file name and space checks all
 * pass, the choices are packed into a bundle and the Process activity is started. onCreate's order
 * matters: the name must be read before default text is built, and the checkboxes must exist
 * before sizes are summed.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.BackupDialog;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;

public class ContactBackupEditActivity extends Activity
{
	private long availableSize = 0;
	/**
	 * Sum in bytes of the checked types' sizes, rebuilt by getNeedSize; zero or less means there
	 * is nothing to back up.
	 */
	private long needSize = 0;
	/**
	 * Byte sizes per data type: index 0 is phonebook, 1 SMS, 2 MMS and 3 call history.
	 * getDataTypeSize, getNeedSize and setDataTypeTextViewDisable all rely on this order.
	 */
	private long[] dataTypeSize = new long[4];
	
	private Button mPreviousButton = null;
	private Button mBackupButton = null;
	
	private TextView mAvailSpace = null;
	private TextView mBackupNeedSpace = null;
	private EditText mSecondPassEdt = null;
	private EditText mFirstPassEdt = null;
	private EditText mFileNoteEdt = null;
	private EditText mFileNameEdt = null;
	
	private CheckBox mPassWordCheck = null;
	private CheckBox mCallLogCheck = null;
	private CheckBox mMMSCheck = null;
	private CheckBox mSMSCheck = null;
	private CheckBox mContactCheck = null;
	
	private View.OnClickListener mBackupListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			handlerBackupClick();
		}
	};
	
	private View.OnClickListener mPreviousListener = new View.OnClickListener()
	{			
		@Override
		public void onClick(View v)
		{
			onBackPressed();
		}
	};
	
	/**
	 * Enables the two password fields only while the password box is checked; isValidPassWord
	 * ignores them otherwise.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckPassListener =
	                                      new CompoundButton.OnCheckedChangeListener()
	{
	    public void onCheckedChanged(CompoundButton buttonView,
	            boolean isChecked) 
	    {
	        if (isChecked)
	        {
	        	mFirstPassEdt.setEnabled(true);
	        	mFirstPassEdt.requestFocus();
	        	mSecondPassEdt.setEnabled(true);
	        	
	        } 
	        else
	        {	
	        	// The keyboard is hidden only when one of the password fields holds focus, which
	        	// also guarantees getCurrentFocus is not null for the call below.
	        	if( (mFirstPassEdt == getCurrentFocus())
	        	|| (mSecondPassEdt == getCurrentFocus()) )
	        	{
	        		InputMethodManager imm = (InputMethodManager)getSystemService(
	        			      Context.INPUT_METHOD_SERVICE);
	        		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	        			      InputMethodManager.HIDE_NOT_ALWAYS);
	        	}
	        	
	        	mFirstPassEdt.setEnabled(false);
	        	mFirstPassEdt.setFocusable(true);
	        	mSecondPassEdt.setEnabled(false);
	        }
	            
	    }
	};
	
	/**
	 * The four type listeners only refresh the size texts, so needSize always follows the current
	 * checkbox states.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckContactListener = 
	                                     new CompoundButton.OnCheckedChangeListener()
	{				
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
		        boolean isChecked)
		{
		    setSpaceTextView();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mCheckSMSListener = 
	                                 new CompoundButton.OnCheckedChangeListener()
	{				
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
		        boolean isChecked)
		{
		    setSpaceTextView();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mCheckMMSListener = 
	                                     new CompoundButton.OnCheckedChangeListener()
	{				
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
		        boolean isChecked)
		{
		    setSpaceTextView();				    
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mCheckCallLogListener = 
	                                      new CompoundButton.OnCheckedChangeListener()
	{				
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
		        boolean isChecked)
		{
		    setSpaceTextView();
		}
	};
	
	
	private String contactName;
	private ArrayList<String> contactNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if(!supportZteTheme)
        {        	
        	setTheme(R.style.TitleTheme);
        }  
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_backup_edit);
		// The incoming name and numbers are read first, since initTextView builds default text
		// from the name and getDataTypeSize measures by the numbers.
		getDataFromActivity();
		setButtonView();
		initTextView();
		initCheckBox();
		// Sizes are measured once here and then summed for display. setDataTypeTextViewDisable
		// runs last because it unchecks empty types, which fires their listeners and recomputes
		// the totals.
		getDataTypeSize();
		setSpaceTextView();
		setDataTypeTextViewDisable();
	}

    private void setButtonView()
	{
		mBackupButton = (Button)findViewById(R.id.BackupButton);
	    mBackupButton.setOnClickListener(mBackupListener);
		mPreviousButton = (Button)findViewById(R.id.previous);
		mPreviousButton.setOnClickListener(mPreviousListener);
	}
	
	private void handlerBackupClick()
    {
        // checkIsValidBackup shows its own toast or dialog on failure, so nothing more happens
        // here in that case.
        if(checkIsValidBackup())
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            
            // Selected types travel to the next activity as DataType ordinals.
            ArrayList<Integer> mIntTypeList = getSelectTypeList();
            bundle.putIntegerArrayList("AppList",mIntTypeList);
            bundle.putInt("ProcessType", 1);
            bundle.putString("NAME", mFileNameEdt.getText().toString());
            bundle.putString("NOTE", mFileNoteEdt.getText().toString());
            boolean bSetPass = mPassWordCheck.isChecked();
            if(bSetPass)
            {
                // The password is added only when protection is on; SETPASS tells the receiver
                // whether to expect it.
                bundle.putString("PASSWORD", mFirstPassEdt.getText().toString());
            }
            bundle.putBoolean("SETPASS", bSetPass);
            bundle.putStringArrayList("NUMBER", contactNumber);
            
            intent.putExtras(bundle);
            intent.setClass(ContactBackupEditActivity.this, Process.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The activity is started only if sDcardJudge returns true; otherwise the click ends
            // here.
            if (CommonFunctions.sDcardJudge(ContactBackupEditActivity.this))
            {
                startActivity(intent);
            }
            
            
        }
    }
	
	private ArrayList<Integer> getSelectTypeList()
	{
	    // Ordinals are added in the fixed order phonebook, SMS, MMS, call history, whatever order
	    // the boxes were ticked in.
	    ArrayList<Integer> mIntTypeList = new ArrayList<Integer>();
	    if(mContactCheck.isChecked())
        {
	        mIntTypeList.add(DataType.PHONEBOOK.ordinal());
        }
	    
	    if(mSMSCheck.isChecked())
	    {
	        mIntTypeList.add(DataType.SMS.ordinal());
	    }
	    
	    if(mMMSCheck.isChecked())
	    {
	        mIntTypeList.add(DataType.MMS.ordinal());
	    }
	    
	    if(mCallLogCheck.isChecked())
	    {
	        mIntTypeList.add(DataType.CALLHISTORY.ordinal());
	    }
	        
	    return mIntTypeList;
	}
	
	private boolean checkIsValidBackup()
	{
	    // Checks run in order and stop at the first failure: password, then file name, then space.
	    // A needSize of 0 means no type is checked or every checked type is empty. A needSize
	    // larger than availableSize opens the no-space dialog.
	    boolean isValid = false;
	    if(isValidPassWord())
    	{
	        String strName =  mFileNameEdt.getText().toString();
            
            if(CommonFunctions.isValidFileName(this, this, strName))
            {
                if (needSize <= 0)
                {
                	Toast.makeText(ContactBackupEditActivity.this, R.string.select_data_msg, Toast.LENGTH_SHORT).show();
                }
                else if (needSize > availableSize)
                {
                	BackupDialog.showNoSpaceSelection(this, false);
                }
                else
                {
                	isValid = true;
                }
            }
        }
	    
	    return isValid;
	}
	
	@Override
	public void onBackPressed()
	{
	    // A back press while the activity is already finishing is ignored.
	    if (!isFinishing())
	    {
	        super.onBackPressed();
	    }
	}
	
	private void initTextView()
	{
	    mFileNameEdt = (EditText)findViewById(R.id.InputName);
	    mFileNoteEdt = (EditText)findViewById(R.id.InputNote);
	    mFirstPassEdt = (EditText)findViewById(R.id.FirstPassword);
	    mSecondPassEdt = (EditText)findViewById(R.id.SecondPassword);
	    
	    mBackupNeedSpace = (TextView)findViewById(R.id.BackupSpace);
	    mAvailSpace = (TextView)findViewById(R.id.AvailableSpace);
	    
	    // The default name gets focus so the user can edit it first.
	    mFileNameEdt.setText(getDefaultFileName());
		mFileNameEdt.requestFocus();
		mFileNoteEdt.setText(getDefaultNote());
	}
	
	private void initCheckBox()
	{
	    mPassWordCheck = (CheckBox)findViewById(R.id.CheckBoxIsChecked);
        mPassWordCheck.setOnCheckedChangeListener(mCheckPassListener);
        
        mContactCheck = (CheckBox)findViewById(R.id.contactChecked);
        mContactCheck.setOnCheckedChangeListener(mCheckContactListener);
        
        mSMSCheck = (CheckBox)findViewById(R.id.smsChecked);
        mSMSCheck.setOnCheckedChangeListener(mCheckSMSListener);
        
        mMMSCheck = (CheckBox)findViewById(R.id.mmsChecked);
        mMMSCheck.setOnCheckedChangeListener(mCheckMMSListener);
        
        mCallLogCheck = (CheckBox)findViewById(R.id.callLogChecked);
        mCallLogCheck.setOnCheckedChangeListener(mCheckCallLogListener);
	}
	
	private void setDataTypeTextViewDisable()
	{
	    // Types whose measured size is zero or less are disabled, unchecked and have their label
	    // greyed to RGB 150,150,150, so the user cannot select an empty type.
	    int disableColor = Color.rgb(150, 150, 150);
	    TextView view;
	    if(dataTypeSize[0] <= 0)
	    {
	    	mContactCheck.setEnabled(false);
	        mContactCheck.setChecked(false);
	        view = (TextView)findViewById(R.id.contact);
	        view.setTextColor(disableColor);
	    }
	    
	    if(dataTypeSize[1] <= 0)
        {
	    	mSMSCheck.setEnabled(false);
	    	mSMSCheck.setChecked(false);
	    	view = (TextView)findViewById(R.id.sms);
	    	view.setTextColor(disableColor);
        }
        
        if(dataTypeSize[2] <= 0)
        {
        	mMMSCheck.setEnabled(false);
        	mMMSCheck.setChecked(false);
        	view = (TextView)findViewById(R.id.mms);
        	view.setTextColor(disableColor);
        }
        
        if(dataTypeSize[3] <= 0)
        {
        	mCallLogCheck.setEnabled(false);
        	mCallLogCheck.setChecked(false);
        	view = (TextView)findViewById(R.id.callLog);
        	view.setTextColor(disableColor);
        }
	}
	
	private void getDataFromActivity()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The starting intent is expected to carry extras with NAME and NUMBER; these feed the
        // default text and every size measurement.
        contactName = bundle.getString("NAME");
        contactNumber = bundle.getStringArrayList("NUMBER");
    }
	
	private String getDefaultFileName()
    {
        // Spaces in the combined text become underscores. For example, a name "A B" gives "A_B"
        // followed by the resource suffix, with that suffix's spaces replaced too.
        return (contactName + getString(R.string.contact_backup_edit_file_name)).replace(" ", "_");
    }
	
	private String getDefaultNote()
    {
        return contactName + getString(R.string.contact_backup_edit_file_note);
    }

	private void setSpaceTextView()
	{
        getNeedSize();
        
        String unit = getString(R.string.Unit);
       // Needed and available sizes are shown in MB: 3145728 bytes / 1048576.0 = 3.0, displayed as
       // "3.00" plus the unit string.
       double needSizeMB = needSize / 1048576.0;
        String needSizeStr = formatDouble(needSizeMB) + " " + unit;
        mBackupNeedSpace.setText(needSizeStr);
        
        // availableSize is refreshed here, not at click time, and checkIsValidBackup compares
        // against this stored value.
        availableSize = CommonFunctions.getSdCardAvailLongSpace();
       double temp = availableSize / 1048576.0;
        String availSizeStr = formatDouble(temp) + " " + unit;
        mAvailSpace.setText(availSizeStr);
    }
	
    private String formatDouble(double value)
    {
    	// String.format without a Locale uses the default locale, so the decimal separator may be
    	// a comma.
    	return String.format("%.2f", value);
    }
    
    private void getNeedSize()
    {
        // The total is reset first so that unchecking a type removes its size; for example,
        // phonebook 2000 and SMS 5000 checked gives 7000.
        needSize = 0;

        if (mContactCheck.isChecked())
        {
            needSize += dataTypeSize[0];
        }
        
        if(mSMSCheck.isChecked())
        {
            needSize += dataTypeSize[1];
        }
        
        if(mMMSCheck.isChecked())
        {
            needSize += dataTypeSize[2];
        }
        
        if(mCallLogCheck.isChecked())
        {
            needSize += dataTypeSize[3];
        } 
    }
    
    private void getDataTypeSize()
    {
        DataType[] dataType = 
        { 
                DataType.PHONEBOOK,
                DataType.SMS,
                DataType.MMS,
                DataType.CALLHISTORY
        };
        
        for(int i = 0;i < dataType.length;i++)
        {
            // Each type gets a BackupParameter built from the same number list, and the getSize
            // result of the composer made from it is stored as that type's size.
            BackupParameter.PhoneNumberParameter param =
                new BackupParameter.PhoneNumberParameter(contactNumber);
            BackupParameter backupparameter =
                new BackupParameter(dataType[i], param);
            Composer composer = 
                ComposerFactory.createBackupComposerEntity(backupparameter, this);
            dataTypeSize[i] = composer.getSize();        
        }
    }
    
    private boolean isValidPassWord()
    {
        boolean isValid = false;
        // With the box unchecked, the fields are not read and the password counts as valid.
        if(mPassWordCheck.isChecked())
        {
            String firstPass = mFirstPassEdt.getText().toString();
            String secondPass = mSecondPassEdt.getText().toString();
            
            // checkInputPwd's result of 0 is treated as acceptable. Any other code is passed to
            // toastPwdErrorMessage, and focus moves to the failing field.
            int firstRet = CommonFunctions.checkInputPwd(firstPass);
            if(firstRet != 0)
            {
                mFirstPassEdt.requestFocus();
                CommonFunctions.toastPwdErrorMessage(this, firstRet);
                
            }
            else
            {
                int secondRet = CommonFunctions.checkInputPwd(secondPass);
                if(secondRet != 0)
                {
                    mSecondPassEdt.requestFocus();
                    CommonFunctions.toastPwdErrorMessage(this, secondRet);
                    
                }
                else
                {
                    // Both fields passing on their own is not enough: on a mismatch, code 2 is
                    // shown and the second field is cleared for retyping.
                    if(!firstPass.equals(secondPass))
                    {
                        secondRet = 2;
                        mSecondPassEdt.requestFocus();
                        mSecondPassEdt.setText("");
                        CommonFunctions.toastPwdErrorMessage(this, secondRet);
                       
                    }
                    else
                    {
                        isValid = true;
                    }
                }
            }
        }
        else
        {
            isValid = true;
        }
        
        return isValid;
    }
}
