/*
 * Screen for the details of a new backup: file name, note, an optional password typed twice, the
 * space needed and the space available. Most of the logic sits in FillFileInfoPresenter, which
 * receives this activity and its fields in onCreate and fills in the default texts. The backup
 * button and the next menu item both call handlerBackupClick with Process as the target. The
 * previous button, the previous menu item and home all return to DataBackupToSDView. A hold flag
 * from ControlEventActivity swallows all input while set.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.FillFileInfoPresenter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;

public class FillFileInfo extends Activity implements ControlEventActivity
{
	private TextView mAvailSpace;
	private TextView mBackupNeedSpace;
	private EditText mFileNameEdt;
	private EditText mFileNoteEdt;
	private EditText mFirstPassEdt;
	private EditText mSecondPassEdt;
	private TextView mTxtPass;
	private CheckBox mCheck;
	private Button mBackupButton;
	private Button mPreviousButton;

	
	boolean bSetPass = false;
	/**
	 * The presenter is created with the activity but only gets its context in onCreate, before any
	 * listener can call it.
	 */
	private FillFileInfoPresenter mPresenter = new FillFileInfoPresenter();
	
	private CompoundButton.OnCheckedChangeListener mCheckPassListener = new CompoundButton.OnCheckedChangeListener()
	{	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Passes the new checked state to the presenter, which uses the password fields it was
			// given in onCreate.
			mPresenter.handlerCheckedChangeClick4_0( FillFileInfo.this ,isChecked);
		}
	};

	private View.OnClickListener mBackupListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mPresenter.handlerBackupClick(FillFileInfo.this, Process.class);			
		}
	};
	
	private View.OnClickListener mPreviousListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			gotoPrevious();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		boolean bZteTheme = UtilThemeZte.supportZTETheme(this);
		if(!bZteTheme)
		{
			setTheme(R.style.TitleTheme);
		}
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls in setButtonView and getTextView.
		setContentView(R.layout.t4_fillbakcupfileinfo);
		
		mPresenter.setContext(this);
		setButtonView();
		// Fills the fields that setLayoutTextView passes on; calling it later would hand the
		// presenter nulls.
		getTextView();
		
		// 设置控制层UI
		mPresenter.setLayoutTextView(mFileNameEdt, mFileNoteEdt, mFirstPassEdt, mSecondPassEdt, mTxtPass);
		
		mCheck = (CheckBox)findViewById( R.id.CheckBoxIsChecked);
		// The box is checked before the listener is attached, so this default does not reach
		// handlerCheckedChangeClick4_0.
		if (ApplicationConfig.getInstance().isDefaultEncryption())
		{// 默认加密
			mCheck.setChecked(true);
			mFirstPassEdt.setEnabled(true);
			mFirstPassEdt.requestFocus();
    		mSecondPassEdt.setEnabled(true);
		}
		
		mCheck.setOnCheckedChangeListener( mCheckPassListener );
		
		// Runs before setTextDefaultContent, which asks the presenter for the note, space and file
		// name texts.
		mPresenter.getDataFromActivity(this);

		setTextDefaultContent();
		
	}
	
	private void setButtonView()
	{
		//备份按钮
		mBackupButton = (Button)findViewById( R.id.BackupButton);
		mBackupButton.setOnClickListener( mBackupListener );
		
		//前一步
		mPreviousButton = (Button)findViewById( R.id.previous);
		mPreviousButton.setOnClickListener( mPreviousListener );
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for the ids handled here; other ids get the superclass result.
		boolean resultFlag = true;
		
		switch (item.getItemId()) 
		{
		    case android.R.id.home:
		    	gotoPrevious();
		        break;
		        
		    case R.id.menu_previous:
		    	gotoPrevious();
		    	break;
		    	
	    	case R.id.menu_next:
	    		mPresenter.handlerBackupClick(FillFileInfo.this, Process.class);
	    		break;
	    		
	    	default:
	    		resultFlag = super.onOptionsItemSelected(item);
	    		break;
		}
		
		return resultFlag;
	}
	
	private void gotoPrevious()
	{
		Intent intent  = new Intent( this , DataBackupToSDView.class);
		// CLEAR_TOP removes activities above an existing DataBackupToSDView instead of stacking a
		// new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity( intent);
	}
	
	/*
	 * 设置字符串信息
	 * 包括: 默认文件名， 默认文件备注， 默认备份所需要的内存空间，默认的可用内存空间
	 */
	private void setTextDefaultContent()
	{
		String notes = mPresenter.getDefaultFileNoteTxt();
		mFileNoteEdt.setText( notes);

		String fileName = FillFileInfoPresenter.getDefaultFileNameTxt();
		mFileNameEdt.setText( fileName);
		// The name field takes focus last, after any focus given to the first password field in
		// onCreate.
		mFileNameEdt.requestFocus();
		
		String needSpace = mPresenter.getBackupNeedSpace();
		mBackupNeedSpace.setText( needSpace);
		
		String availSpace = mPresenter.getAvailSpace();
		mAvailSpace.setText( availSpace);
	}
	
	/*
	 * 获取所有的输入框
	 */
	private void getTextView()
	{
		mFileNameEdt = (EditText) findViewById(R.id.InputName);
		mFirstPassEdt = (EditText) findViewById(R.id.FirstPassword);
		
		mFileNoteEdt = (EditText) findViewById(R.id.InputNote);
		mSecondPassEdt = (EditText) findViewById(R.id.SecondPassword);
		
		mBackupNeedSpace = (TextView) findViewById(R.id.BackupSpace);
		mAvailSpace = (TextView) findViewById(R.id.AvailableSpace);
                
	}
	
	//对广播的监听
	protected void onResume()
	{
		// The presenter attaches the SD card broadcast receiver before the superclass resume runs.
		mPresenter.setSDCardBroadcastReceiver( this);

		super.onResume();
	}

	@Override
	public void setHoldEventFlag() 
	{
		m_bHoldEvent = true;
	}

	@Override
	public void resetHoleEventFlag()
	{
		m_bHoldEvent = false;
	}
	
	/**
	 * Set and cleared through the ControlEventActivity methods above; it starts false, so input
	 * flows normally.
	 */
	private boolean m_bHoldEvent = false;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Returning true marks the event as handled, so no view receives it while input is held.
		if(false==m_bHoldEvent)
		{
			return super.dispatchKeyEvent(event);
		}
		else
		{
			return true;
		}
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		if(false==m_bHoldEvent)
		{
			return super.dispatchPopulateAccessibilityEvent(event);
		}
		else
		{
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(false==m_bHoldEvent)
		{
			return super.dispatchTouchEvent(ev);
		}
		else
		{
			return true;
		}
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) 
	{
		if(false==m_bHoldEvent)
		{
			return super.dispatchTrackballEvent(ev);
		}
		else
		{
			return true;
		}
	}
}
