/*
 * Asks for the password of an encrypted backup package and, if it decodes, opens
 * RestoreFilesDetail on the extracted data. onCreate reads name, crypt and path from the intent
 * extras, then shows a dialog with a password field. OK starts a worker thread that runs CheckPass
 * and posts the outcome to myHandler. On success the handler builds the next intent and finishes;
 * otherwise it shows an error dialog whose OK clears the field and shows the prompt again. While
 * the hold flag from ControlEventActivity is set, all key, touch, trackball and accessibility
 * events are swallowed.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.gallery.GalleryRestoreComposer;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.utils.UtilThemeZte;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class EnterPassWord extends Activity implements ControlEventActivity
{
	/**
	 * Tag for the log line written when handlePositiveButton catches an exception.
	 */
	final String LogTag = "EnterPassWord";
	
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_ENTER_PASSWORD_ERROR = 1;
    private static final int DIALOG_RESTORE_PROMPT = 2;

    //当前文件存储路径  
    private String path;
    // 当前文件名
	private String name;
	// 是否加密标志
	private String crypt;
	
	private Context currentContext;
	
	/**
	 * Sent as the "DeleteFile" extra by StartProcessActivity; the restore prompt buttons set it to
	 * true (cover) or false (retain).
	 */
	private boolean mDelFile = false;
	/**
	 * When true, the dispatch methods below consume every input event and the dialog OK handlers
	 * do nothing.
	 */
	private boolean m_bHoldEvent;
	
	/**
	 * Shared between handlePositiveButton, which creates and shows it, and myHandler, which
	 * dismisses it on both the success and the failure path.
	 */
	ProgressDialog dialog = null;
	/**
	 * Handed from the UI thread to myThread; it is set before the thread starts.
	 */
	private String interPassPW = null;
	
	// 数据解析成功
	private int sucess = 100;
	// 密码输入框
	private EditText passWordEditText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is chosen before super.onCreate so that it applies to this window.
		boolean bZteTheme = UtilThemeZte.supportZTETheme(this);
		if(!bZteTheme)
		{
			setTheme(R.style.TitleTheme);
		}
		
		super.onCreate(savedInstanceState);
		
		// Must run before the prompt is built, since it sets the title from name, and CheckPass
		// later uses path and name.
		GetDataFromActivity();
		
		currentContext = this;
		creatEnterPassWordInterface();

	}
	
	// 创建输入密码框
	private AlertDialog.Builder createEditDialog()
	{
		// 获取layout 布局
		AlertDialog.Builder passwordDialog = new AlertDialog.Builder(this);
		// passWordEditText is taken from this layout, so every call replaces the field with the
		// one in the newest dialog.
		LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.restorepasswprd, null);

		passwordDialog.setView(layout);

		// 密码输入框
		passWordEditText = (EditText) layout.findViewById(R.id.password);
		// 	弹出对话框
		 passwordDialog.setTitle(R.string.Requirepassword);

		 // 当单击确认实现的功能
		passwordDialog.setPositiveButton(getString(R.string.OK),
				 new DialogInterface.OnClickListener()
		 {
					public void onClick(DialogInterface dialog, int which)
					{
						handlePositiveButton();
					}
		 }).setNegativeButton(getString(R.string.Cancel),
				 new DialogInterface.OnClickListener()
			{
					public void onClick(DialogInterface dialog, int which)
					{
						handlerNegativeButton();
					}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
					public void onCancel(DialogInterface dialog)
					{
						finish();
					}
			});
		 passwordDialog.create();
		return passwordDialog;
	}
	
	// 密码输入页面
	private void creatEnterPassWordInterface()
	{
		// Each call builds and shows a fresh dialog, so the error path can call this again after
		// removing the error dialog.
		AlertDialog.Builder passwordDialog = createEditDialog();
		
		// 对话框显示
		passwordDialog.show();
		
		passWordEditText.setFocusableInTouchMode(true);
    	passWordEditText.requestFocus();
    	
    	// Shows the soft keyboard once, 200 ms after the dialog is shown; the task cancels its
    	// timer so the timer thread ends.
    	final Timer timer = new Timer();
		TimerTask task = new TimerTask() 
		{
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager)passWordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(passWordEditText, 0);
				timer.cancel();
			} 
		};
		timer.schedule(task, 200);
	}
	
	private void GetDataFromActivity()
	{
		// Requires extras: with none, bundle is null and the getString calls throw
		// NullPointerException.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		name = bundle.getString("name");
		crypt = bundle.getString("crypt");
		path = bundle.getString("path");
		setTitle(name);
	}
	
	
	/*
	 * 对话框选项:错误的密码, 恢复对话框
	 */

	@Override
	protected Dialog onCreateDialog(int id)
	{

		super.onCreateDialog(id);

		AlertDialog alertDialog = null;
		switch (id)
		{
		// Error dialog: OK is ignored while input is held; otherwise it removes this dialog so the
		// next showDialog rebuilds it, clears the old field, and shows a new prompt. Cancelling
		// closes the activity.
		case DIALOG_ENTER_PASSWORD_ERROR:
			alertDialog =  new AlertDialog.Builder(this).setTitle(R.string.EnterPasswordErrorTitle)
					.setMessage(R.string.EnterPasswordErrorContent).setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,	int whichButton)
								{	
									if(false==m_bHoldEvent)
									{
										removeDialog(DIALOG_ENTER_PASSWORD_ERROR);
										passWordEditText.setText("");
										creatEnterPassWordInterface();
									}
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							finish();
						}
					}).create();
			
			break;
			
		// Restore prompt: cover sets mDelFile true, retain sets it false, and both then open
		// Process through StartProcessActivity.
		case DIALOG_RESTORE_PROMPT: 
			
			alertDialog =  new AlertDialog.Builder(this).setTitle(R.string.ProcessRestoreTitle).setMessage(R.string.ProcessRestoreContent)
					.setPositiveButton(R.string.RestoreCover,new DialogInterface.OnClickListener() // IDOK
							{
								public void onClick(DialogInterface dialog,	int whichButton)
								{	 
									if(false==m_bHoldEvent)
									{
										mDelFile = true;
										StartProcessActivity();
									}
								}
							}).setNegativeButton(R.string.RestoreRetain,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,	int whichButton)
								{
									mDelFile = false;
									removeDialog(DIALOG_RESTORE_PROMPT);
									StartProcessActivity();
							}
					}).create();
			break;
		}
		
		return alertDialog;
	}
	
	/**
	 * The message starts at 0, meaning failure. It becomes sucess only if CheckPass returns true;
	 * any exception or a null password leaves it at 0.
	 */
	class myThread implements Runnable 
	{	// 线程
		
		public void run() 
		{
			Message message = new Message();
			message.what = 0;//初始为失败
			if(interPassPW != null)
			{
				try
				{
					boolean result = CheckPass(interPassPW);
					if(result)
					{
						message.what = sucess;
					}
					
				 }
				catch (Exception e)
				{
					message.what = 0;
				}
			}
			// The result goes through myHandler, so the dialogs and the activity start happen
			// there and not on this worker thread.
			myHandler.sendMessage(message);	// 发送结果
		}
	}
	
	//Handler
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{  
			// Any other value, including 0, shows the error dialog.
			if(msg.what == sucess)
			{	// 如果密码操作成功
				
				try 
				{
					StringBuffer Cap = new StringBuffer();
					StringBuffer Date = new StringBuffer();
					
					// 去掉后缀
					String tName = name.substring(0, name.length() - CommDefine.ALLEXTENSLENGTH);
					String tempPath = path;
					
					getFolderInfo(Cap, Date, path);
					Intent intent = new Intent();
					intent.setClass(currentContext, RestoreFilesDetail.class);
					Bundle mBundle = new Bundle(); // put the infomations into
													// Bundle
					mBundle.putString("name",tName );
					// The next screen gets the same fixed string that CheckPass appends to path
					// for its output folder.
					mBundle.putString("crypt", "hippopotomonstrosesquippedaliophobia");
					mBundle.putString("path",tempPath);
					intent.putExtras(mBundle);
					finish();
					
					startActivity(intent);
					
				} catch (Exception e) 
				{
					Logging.d("CheckPass exception");
				}
				
			}
			else
			{
				showDialog(DIALOG_ENTER_PASSWORD_ERROR);
			}
			// Runs after either branch; dialog is never null here because handlePositiveButton
			// creates it before starting the thread.
			dialog.dismiss();	// 去掉对话框
			
			super.handleMessage(msg);
		}
	};
	
	// 密码是否正确
	// 返回真则表示密码正确
	private boolean CheckPass( String password ) throws IOException
	{
		// The package path given to decodeData is path plus name, without its extension, while
		// setCryptPakName receives the full name.
		String filePath = path + name;
		int lengPath = filePath.length();
		// 去掉后缀
		filePath = filePath.substring(0 ,lengPath - CommDefine.ALLEXTENSLENGTH );
		GalleryRestoreComposer.setCryptPakName(name);
		String outPath = path + "hippopotomonstrosesquippedaliophobia";
		
		try
		{
			// The output folder is wiped and recreated so files from an earlier attempt are not
			// mixed in. On IOException it is deleted again and the error is rethrown, which
			// myThread turns into failure.
			CommonFunctions.deleteDirRecursion(outPath);  // 删除路径
			CommonFunctions.mkSdDir(outPath);  // 创建路径
			CommonFunctionsFile.decodeData( filePath, password ,outPath);  // 提取数据
		} catch (IOException e)
		{
			CommonFunctions.deleteDirRecursion(outPath); 
			e.printStackTrace();
			throw (e);
		}
		
		// Returns true only when decoding finished without an exception; it never returns false.
		return true;
	}
	
	
	
	// 得到文件夹大小及更新时间
	// Cap为保存文件夹大小,单位为MB、KB或B, Date1为文件更新时间
	private void getFolderInfo(StringBuffer Cap, StringBuffer Date1, String fullpath)
	{
		// 获取当前存储卡状态
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		
		// With no mounted external storage, both buffers stay empty.
		if(sdCardExist)
		{
			String path = fullpath + "hippopotomonstrosesquippedaliophobia";	// 提取文件路径
			
			// 获取文件夹大小
			long size = CommonFunctions.dirSize(new File(path));	// 提取文件夹大小

			// Sizes are truncated, not rounded. For example, 1,572,864 bytes is 1536 KB, which is
			// over 1024, so it gives "1.5 MB". 1500 bytes gives "1 KB" by integer division, and
			// 500 bytes gives "500 B".
			if (size / 1024.0 > 1024.0)
			{
				double dTemp = size / 1024.0 / 1024.0;
				
				int bdTemp = (int)dTemp;
				int adTemp = (int)((dTemp - bdTemp)*10);
				 Cap.append(bdTemp).append(".").append(adTemp).append(" MB");	// 文件大小
			}
			else if (size / 1024.0 < 1.0)
			{
				Cap.append(size).append(" B");
			}
			else
			{
				Cap.append(size / 1024).append(" KB");
			}

			// 文件最后修改时间
			File file = new File(fullpath + name);
			// lastModified returns 0 for a missing file, so the date then shows the epoch.
			Date date = new Date(file.lastModified());

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd    HH:mm:ss");
			Date1.append(formatter.format(date));
		}

	}
	
	// 按确定按钮
	private void handlePositiveButton()
	{
		try
		{
			String password = passWordEditText.getText().toString();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	// 系统输入法
			// Hides the keyboard before any dialog appears.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	// 隐藏输入法

			if ( password == null )
			{
				showDialog(DIALOG_ENTER_PASSWORD_ERROR);
			}
			else
			{	//当文件为加密文件时
				// Verification starts only when crypt is exactly "crypt"; for any other value the
				// prompt just closes.
				if (crypt != null && crypt.equals("crypt"))
				{ 
					dialog = new ProgressDialog(this) ;
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条风格，风格为圆形，旋转的
					dialog.setMessage(getString(R.string.Waiting_Message).toString());// 设置ProgressDialog提示信息
					// Not cancelable, so the back key cannot remove the spinner while decoding
					// runs.
					dialog.setCancelable(false);// 设置ProgressDialog是否可以按退回按键取消           
					dialog.show();// 让ProgressDialog显示
					
					interPassPW = password;
					new Thread(new myThread()).start();// 启动线程进行验证
				}
			}
						
		}
		catch (Exception ex)
		{
			showDialog(DIALOG_ENTER_PASSWORD_ERROR);
			Log.v(LogTag, ex.toString());
		}
	}
	
	// 取消按钮
	private void handlerNegativeButton()
	{
		finish();
	}

	/*
	 * 点击“返回键”系统调用的方法
	 */
	@Override
	public void onBackPressed()
	{
		finish();
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-registers this activity with the shared SD card receiver on every resume.
		SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);
	}
	
	// 开始处理恢复进度条
	private void StartProcessActivity()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// ProcessType 2 with the full file name and the delete choice. CLEAR_TOP clears activities
		// above an existing Process instance in the task.
		bundle.putInt("ProcessType", 2);
		bundle.putString("FileName", name);
		bundle.putBoolean("DeleteFile", mDelFile);
		intent.putExtras(bundle);
		intent.setClass(EnterPassWord.this, Process.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
	}

	@Override
	public void setHoldEventFlag() {
		// While set, the dispatch overrides below return true without passing events on.
		m_bHoldEvent = true;
	}

	@Override
	public void resetHoleEventFlag() {
		m_bHoldEvent = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Returning true marks the event as handled, so views never receive it.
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
