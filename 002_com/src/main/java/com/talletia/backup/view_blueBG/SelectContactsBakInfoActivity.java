/*
 * Collects the file name, note and optional password for a phone-book backup, then starts the
 * Process activity with those settings. onCreate reads either group IDs and names or contact IDs
 * from the launching intent, fills in a default name and note, asks a composer for the backup size
 * and shows it beside the free storage space. On the backup button, checkIsValidBackup runs the
 * password, storage card, file name and size checks in that order, and a bundle is built and sent
 * only when all of them pass. Group mode is chosen by whether the incoming "groupName" list is
 * present, and the same null test later decides which keys are sent on.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.talletia.backup.presenter.FillFileInfoPresenter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;

public class SelectContactsBakInfoActivity extends Activity
{
    private EditText mFileNameEdt;

    private EditText mFileNoteEdt;

    private TextView mBackupNeedSpace;

    private TextView mAvailSpace;

    private EditText mFirstPassEdt;

    private EditText mSecondPassEdt;

    private CheckBox mPassWordCheck;

    private Button mBackupButton;

    private Button mPreviousButton;

    /**
     * Holds group IDs in group mode and contact IDs otherwise. It is passed both to the size
     * composer and to the Process activity.
     */
    private ArrayList<String> id = null;
    
    /**
     * Null means contact mode and non-null means group mode; several methods branch on this test.
     */
    private ArrayList<String> groupsName = null;

    /**
     * Size reported by the phone-book composer, copied into needSize by getNeedSize.
     */
    private long dataTypeSize = 0;

    private long needSize = 0;

    /**
     * Free space on the storage card, read once in setSpaceTextView and compared against needSize
     * when the backup button is pressed.
     */
    private long availableSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so that the layout is
        // inflated with it.
        boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if (!supportZteTheme){
            setTheme(R.style.TitleTheme);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_contact_backup_info);
        
        // Must run before initTextView and getDataTypeSize, because the default file name and the
        // size calculation both read id and groupsName.
        getDataFromActivity();

        setButtonView();

        initTextView();
        initCheckBox();

        // Must precede setSpaceTextView, which copies dataTypeSize into needSize before displaying
        // it.
        getDataTypeSize();

        setSpaceTextView();
    }

    private void setButtonView()
    {
        mBackupButton = (Button)findViewById(R.id.BackupButton);
        mBackupButton.setOnClickListener(mBackupListener);

        mPreviousButton = (Button)findViewById(R.id.previous);
        mPreviousButton.setOnClickListener(mPreviousListener);
    }
    
    private View.OnClickListener mBackupListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            handlerBackupClick();
        }
    };

    private void handlerBackupClick()
    {
        if (checkIsValidBackup())
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Pass the phone book data
            ArrayList<Integer> mIntTypeList = getSelectTypeList();
            bundle.putIntegerArrayList("AppList", mIntTypeList);
            // Set process file type
            bundle.putInt("ProcessType", 1);
            bundle.putString("NAME", mFileNameEdt.getText().toString());
            bundle.putString("NOTE", mFileNoteEdt.getText().toString());
            // Whether to encrypt
            boolean bSetPass = mPassWordCheck.isChecked();
            // The password is stored only when the box is checked, but SETPASS is always sent so
            // the receiver can tell which case applies.
            if (bSetPass)
            {
                bundle.putString("PASSWORD", mFirstPassEdt.getText().toString());
            }
            bundle.putBoolean("SETPASS", bSetPass);
            // Uses the same key names that SelectGroupsBackupActivity sends, so group selections
            // pass through unchanged.
            if (groupsName != null)
            {
                bundle.putStringArrayList("groupID", id);
                bundle.putStringArrayList("groupName", groupsName);
            }
            else
            {
                bundle.putStringArrayList("id", id);
            }
            intent.putExtras(bundle);
            intent.setClass(this, Process.class);
            // If a Process activity is already in the task, the activities above it are cleared
            // instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The card was already checked in checkIsValidBackup. If this second check fails, no
            // activity starts and no message is shown here.
            if (CommonFunctions.sDcardJudge(SelectContactsBakInfoActivity.this))
            {
                startActivity(intent);
            }
        }
    }

    private ArrayList<Integer> getSelectTypeList()
    {
        ArrayList<Integer> mIntTypeList = new ArrayList<Integer>();
        // Phone book
        mIntTypeList.add(DataType.PHONEBOOK.ordinal());
        return mIntTypeList;
    }

    /**
     * Each failed check shows its own message and leaves isValid false. For example, needSize 0
     * gives the select-data toast, and needSize 5,000,000 with availableSize 4,000,000 gives the
     * no-space dialog.
     */
    private boolean checkIsValidBackup()
    {
        boolean isValid = false;

        if (isValidPassWord())
        {
            if (!CommonFunctions.sDcardJudge(this))
            {
                Toast.makeText(this, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
            }
            else
            {
                String strName = mFileNameEdt.getText().toString();
                if (CommonFunctions.isValidFileName(this, this, strName))
                {
                    // A size of zero or less means the selection holds nothing to back up.
                    if (needSize <= 0)
                    {
                        Toast.makeText(this, R.string.select_data_msg, Toast.LENGTH_SHORT).show();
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
        }
        return isValid;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The edit texts are bound here and filled with defaults. Both the default name and the note
     * depend on getDataFromActivity having run first.
     */
    private void initTextView()
    {
        mFileNameEdt = (EditText)findViewById(R.id.InputName);
        mFileNoteEdt = (EditText)findViewById(R.id.InputNote);
        mFirstPassEdt = (EditText)findViewById(R.id.FirstPassword);
        mSecondPassEdt = (EditText)findViewById(R.id.SecondPassword);
        mBackupNeedSpace = (TextView)findViewById(R.id.BackupSpace);
        mAvailSpace = (TextView)findViewById(R.id.AvailableSpace);
        mFileNameEdt.setText(getDefaultFileName());
        mFileNameEdt.requestFocus();
        mFileNoteEdt.setText(getDefaultNote());
    }

    private View.OnClickListener mPreviousListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SelectContactsBakInfoActivity.this.onBackPressed();
        }
    };

    private void initCheckBox()
    {
        mPassWordCheck = (CheckBox)findViewById(R.id.CheckBoxIsChecked);
        
        mPassWordCheck.setOnCheckedChangeListener(mCheckPassListener);
    }

    /**
     * When the box is checked, both password fields are enabled and focus moves to the first one.
     * When it is unchecked, the keyboard is hidden first if a password field has focus, so it does
     * not stay open over a disabled field.
     */
    private CompoundButton.OnCheckedChangeListener mCheckPassListener = new CompoundButton.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                mFirstPassEdt.setEnabled(true);
                mFirstPassEdt.requestFocus();
                mSecondPassEdt.setEnabled(true);
            }
            else
            {
                if (mFirstPassEdt == getCurrentFocus() || mSecondPassEdt == getCurrentFocus())
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * Requires the intent to carry extras. A "groupName" list switches to group mode, reads IDs
     * from "groupID" and changes the title; otherwise IDs come from "id".
     */
    private void getDataFromActivity()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        groupsName = bundle.getStringArrayList("groupName");
        if (groupsName != null)
        {
            id = bundle.getStringArrayList("groupID");
            setTitle(R.string.select_groups_to_backup);
        }
        else
        {
            id = bundle.getStringArrayList("id");
        }
        
    }

    /**
     * Prefixes as many group names as fit, each followed by "-", within 40 characters counting the
     * base name. For example, a 20-character base with "Family" and "Work" gives 27, then 32, so
     * the result is "Family-Work-" plus the base. The loop stops at the first name that would pass
     * 40, so any later, shorter names are dropped as well.
     */
    private String getDefaultFileName()
    {
        String name = FillFileInfoPresenter.getDefaultFileNameTxt();
        if (groupsName != null)
        {
            int len = name.length();
            StringBuffer buf = new StringBuffer();
            // Prefix group names while the total length stays within 40 characters
            for (String groupName : groupsName)
            {
                len += groupName.length() + 1;
                if (len > 40)
                {
                    break;
                }
                buf.append(groupName).append("-");
            }
            buf.append(name);
            name = buf.toString();
            return name;
        }
        return name;
    }

    private String getDefaultNote()
    {
        return getString(R.string.Sel_Contacts);
    }

    private void setSpaceTextView()
    {
        getNeedSize();
        String unit = getString(R.string.Unit);
        // Dividing by 1,048,576 (1024 × 1024) shows the size in megabytes. For example, 2,097,152
        // becomes "2.00" followed by the unit string.
        double needSizeMB = needSize / 1.048576E06;
        String needSizeStr = formatDouble(needSizeMB) + " " + unit;
        mBackupNeedSpace.setText(needSizeStr);
        // Read only here, during onCreate, so the later space check uses the value from when the
        // screen opened.
        availableSize = CommonFunctions.getSdCardAvailLongSpace();
        double temp = availableSize / 1.048576E06;
        String availSizeStr = formatDouble(temp) + " " + unit;
        mAvailSpace.setText(availSizeStr);
    }

    private String formatDouble(double value)
    {
        // Uses the default locale, so the decimal separator can be a comma on some devices.
        return String.format("%.2f", value);
    }

    private void getNeedSize()
    {
        needSize = dataTypeSize;
    }

    /**
     * The array holds only the phone-book type, so dataTypeSize ends up as that composer's size
     * for the chosen contacts or groups.
     */
    private void getDataTypeSize()
    {
        // Phone book
        DataType dataType[] = {DataType.PHONEBOOK};
        int num = dataType.length;
        for (int i = 0; i < num; i++)
        {
            BackupParameter.PhoneNumberParameter param = new BackupParameter.PhoneNumberParameter();
            param.setIDList(id);
            param.setGroupsNameList(groupsName);
            BackupParameter backupParameter = new BackupParameter(dataType[i], param);
            Composer composer = ComposerFactory.createBackupComposerEntity(backupParameter, this);

            dataTypeSize = composer.getSize();
        }
    }

    /**
     * Returns true at once when no password is requested. Otherwise each field must pass
     * checkInputPwd, whose nonzero code is shown by toastPwdErrorMessage. A mismatch reuses that
     * toast with code 2 and clears the second field.
     */
    private boolean isValidPassWord()
    {
        boolean result = false;
        if (mPassWordCheck.isChecked())
        {
            String firstPass = mFirstPassEdt.getText().toString();
            String secondPass = mSecondPassEdt.getText().toString();
            int ret = CommonFunctions.checkInputPwd(firstPass);
            if (ret != 0)
            {
                mFirstPassEdt.requestFocus();
                CommonFunctions.toastPwdErrorMessage(this, ret);
                return result;
            }
            ret = CommonFunctions.checkInputPwd(secondPass);
            if (ret != 0)
            {
                mSecondPassEdt.requestFocus();
                CommonFunctions.toastPwdErrorMessage(this, ret);
                return result;
            }
            // The two passwords must match
            if (!firstPass.equals(secondPass))
            {
                ret = 2;
                mSecondPassEdt.requestFocus();
                mSecondPassEdt.setText("");
                CommonFunctions.toastPwdErrorMessage(this, ret);
                return result;
            }
        }
        
        result = true;
        return result;
    }
    
}
