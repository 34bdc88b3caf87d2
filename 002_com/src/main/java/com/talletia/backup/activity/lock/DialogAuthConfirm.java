/*
 * Shows a modal dialog that asks for the signed-in account's password, checks it over the network
 * and then acts according to confirmType. The constructor builds and shows the dialog. The OK
 * click shows a spinner and starts myThread, which runs login and then posts a finsh message to
 * myHandler. On the main thread, the handler dismisses the spinner and calls handlerLoginResult.
 * loginByUserResult is the state the two threads share: the worker writes it before it sends the
 * message, and the handler reads it afterwards.
 */
package com.talletia.backup.activity.lock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.cloudbackup.TokenManager;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CBZteAccountName;

import java.util.Timer;
import java.util.TimerTask;

public class DialogAuthConfirm
{
	/**
	 * These confirmType values choose what handlerLoginResult does after a successful check.
	 */
	public final static int       FORGET_PASSWORD           =1;
	public final static int       LOGIN_OTHER_TYPE = 2;
	public final static int       SET_PASSWORD = 3;
	public final static int       CLEAR_PASSWORD = 4;
	public final static String CONFIRM_TYPE = "CONFIRM_TYPE";
	/**
	 * Message code for a finished login; the handler ignores any other code.
	 */
	private final int finsh = 100;
	private int confirmType = FORGET_PASSWORD;
	private ProgressDialog dialog = null;
	private EditText passWordEditText;
	/**
	 * Stays 0 until login runs; it holds an HTTP status or a local AuthConfirm code.
	 */
	private int loginByUserResult = 0;
	private Dialog authConfirmDialog = null;
	private View dialogLayout = null;
	private Activity activity = null;
	private CBZteAccountName accountName;
	
	/**
	 * initView must run before any click, because it creates the account-name object that login
	 * reads. The dialog is shown here, so callers do not call show themselves.
	 */
	public DialogAuthConfirm(Activity activity,int confirmType){
		this.activity = activity;
		this.confirmType =confirmType; 
		authConfirmDialog = new Dialog(activity,R.style.DialogStyle);
		authConfirmDialog.setContentView(R.layout.z_auth_confirm);
		authConfirmDialog.setCanceledOnTouchOutside(false);
		
		View dialogLayout =authConfirmDialog.findViewById(R.id.ll_step);
		setDialogLayout(dialogLayout);
		initView();
		initBottomButton();
		adapteWindowSize(activity);
		authConfirmDialog.show();
	}
	
	/**
	 * Only the width is applied, at 90% of the display, e.g. 1080 px gives 972; the height stays
	 * as the window attributes give it.
	 */
	private void adapteWindowSize(Context context) {
		ViewGroup.LayoutParams p =adapterWindowSize(context);
        authConfirmDialog.getWindow().setLayout(p.width,authConfirmDialog.getWindow().getAttributes().height);
	}

	/**
	 * Takes 90% of the display width and 42% of its height, e.g. 1080x1920 gives 972x806 after
	 * truncation.
	 */
	private ViewGroup.LayoutParams adapterWindowSize(Context ctx){
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
       
	    Display display = wm.getDefaultDisplay();
	    int h = display.getHeight();
	    int w= display.getWidth();
	    int width = (int)(w*0.9);
	    int height = (int) (h*0.42);
	    return new ViewGroup.LayoutParams(width, height);
	}
    
    public View getDialogLayout() {
        return dialogLayout;
    }

    public void setDialogLayout(View dialogLayout) {
        this.dialogLayout = dialogLayout;
    }
    
    private void initBottomButton()
    {
         Button okButton = (Button)authConfirmDialog.findViewById(R.id.ok);
         okButton.setText(R.string.account_login);  
        okButton.setOnClickListener(confirmListener);
    }
    
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        authConfirmDialog.setOnCancelListener(onCancelListener);
    }
    
    /**
     * Runs on the worker thread. A password shorter than 4 characters, such as "123", fails
     * locally with no network call. Otherwise the account's email and mobile are sent with the
     * password.
     */
    private void login()
    {
    	String password = passWordEditText.getText().toString();  
    	
    	if(password == null || password.length()<4)
    	{
    		loginByUserResult = AuthConfirm.AUTH_FAIL;
    	}
    	else
    	{   
    	    AuthConfirm authConfirm = new AuthConfirm(activity);
    		authConfirm.initHttpsClient();
    		
    		loginByUserResult = authConfirm.loginByUserInfo(accountName.getEmail(), accountName.getMobile(), password);
    	}		
    }
    
   /**
    * Only an exact 200 counts as success. Any other status or local code shows a toast and leaves
    * the dialog open, so the user can try again.
    */
   private void handlerLoginResult()
   {
	   if(loginByUserResult == AuthConfirm.AUTH_SUCCESS)
	   {   
		   InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passWordEditText.getWindowToken(),0);
 
		   // FORGET_PASSWORD and LOGIN_OTHER_TYPE finish the host activity after starting the next
		   // screen. SET_PASSWORD and CLEAR_PASSWORD keep the host running. For any other type, a
		   // successful check leaves the dialog open.
		   if(confirmType == FORGET_PASSWORD)
		   {
			   gotoSetupLockActivity(LockSetupActivity.class);
			   authConfirmDialog.dismiss();
			   activity.finish();
		   }else if(LOGIN_OTHER_TYPE == confirmType)
		   {
			   gotoLauncherActivity();
			   authConfirmDialog.dismiss();
			   activity.finish();
		   }else if(SET_PASSWORD == confirmType )
		   {
	    	   gotoNextView(LockSetupActivity.class);
			   authConfirmDialog.dismiss();
		   }else if(CLEAR_PASSWORD == confirmType )
		   {
			   LockPreferences.clearLockKey(activity);
			   authConfirmDialog.dismiss();
		   }
	   }
	   else
	   {
		   Toast.makeText(activity, R.string.lockpattern_login_failed, Toast.LENGTH_SHORT).show();
	   }
		   
   }
   
   private View.OnClickListener confirmListener = new View.OnClickListener ()
   {
        public void onClick(View v) 
        {
        	// The spinner cannot be cancelled, so it stays up and blocks the dialog until the
        	// handler dismisses it.
        	dialog = showWaitingDialog();
            new Thread(new myThread()).start();
        }
   };
   
   /**
    * A no-argument Handler binds to the looper of the thread that creates this object, which is
    * the thread building the dialog. If the host activity is finishing, the message is dropped and
    * the spinner is not dismissed.
    */
   Handler myHandler = new Handler() {                                            
	        public void handleMessage(Message msg) {   
	        	if(!activity.isFinishing())
	        	{
	        		if(msg.what == finsh){      
	            	dialog.dismiss();
	                handlerLoginResult();}    
	        	}
	        } 
		};
   
	class myThread implements Runnable
	{          
		public void run() 
		{   
			Message message= new Message();                                              
			message.what = finsh;                
			// The message is sent only after login returns, so the handler reads the final result.
			login();
			myHandler.sendMessage(message);                                      
		}   
	}
	
	
	/**
	 * The spinner is returned even when it is not shown, so the handler can always call dismiss on
	 * it.
	 */
	private ProgressDialog showWaitingDialog() 
	{   
		 ProgressDialog dialog = new ProgressDialog(activity);
	     dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	     dialog.setMessage(activity.getString(R.string.Waiting_Message).toString());
	     dialog.setCancelable(false);
	     if(!activity.isFinishing())
	     {
	    	 dialog.show();
	     }
	     return dialog;
	}
	 
     private void gotoNextView(Class <? extends Activity> toActivity)
     {   
         Intent intent = new Intent();
         intent.setClass(activity, toActivity);
         activity.startActivity(intent);
     }
     
     /**
      * Unlike gotoNextView, this adds START_LAUNCHER under the key START_TYPE for the lock setup
      * screen.
      */
     private void gotoSetupLockActivity(Class <? extends Activity> toActivity)
     {   
         Intent intent = new Intent();
         intent.setClass(activity, toActivity);
         Bundle bd = new Bundle();
         bd.putInt("START_TYPE", LockSetupActivity.START_LAUNCHER);
         intent.putExtras(bd);
         activity.startActivity(intent);
     }

     /**
      * Uses the stored account photo when one exists and the default image otherwise. The keyboard
      * is requested after 200 ms on a Timer thread, which is after the constructor has shown the
      * dialog; the one-shot timer then cancels itself.
      */
     private void initView()
     {
     	Drawable iconDrawable =  getAccountPhoto();
     	
     	ImageView icon = (ImageView) authConfirmDialog.findViewById(R.id.icon);
     	if (iconDrawable == null) {	
     		icon.setBackgroundResource(R.drawable.photo_default);
     	} else {
     		icon.setBackgroundDrawable(iconDrawable);
     	}
     	
     	TextView account = (TextView) authConfirmDialog.findViewById(R.id.account);
     	accountName = new CBZteAccountName();
     	account.setText(accountName.getAccountNameTxt());	
     	
     	passWordEditText  =  (EditText)authConfirmDialog.findViewById(R.id.password);
     	passWordEditText.setFocusableInTouchMode(true);
     	passWordEditText.requestFocus();
     	final Timer timer = new Timer();    
        timer.schedule(new TimerTask() {    
 
          public void run() {    
             InputMethodManager inputManager =    
                 (InputMethodManager)passWordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
             inputManager.showSoftInput(passWordEditText, 0);    
             timer.cancel();
          }    
              
         },200);    
     }
     
     /**
      * Returns null when no user image is stored, so initView falls back to the default image.
      */
     private Drawable getAccountPhoto() {
         
    	Bitmap getAccountPhoto;

    	getAccountPhoto = TokenManager.getInstance().getUserImage();   		    
		if(null == getAccountPhoto) {
			return null;
		}else{
			
			return new BitmapDrawable(getAccountPhoto);
		}
     }
     
     private void gotoLauncherActivity() 
     {   
         activity.startActivity(new Intent(activity, LauncherActivity.class));
     }
}
