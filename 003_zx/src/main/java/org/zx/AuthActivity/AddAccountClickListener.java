/*
 * Handles the add-account screen buttons. Get-password starts GetPasswordTask. Login validates the
 * trimmed username and password and starts one LoginTask at a time. Register validates the same
 * fields and then opens the terms screen through TermsOpenTask. A validation error becomes a toast
 * for login and goes to handleRegisterResult for register.
 */
package org.zx.AuthActivity;

import android.view.View;

import org.zx.AuthComp.R;

class AddAccountClickListener implements View.OnClickListener {
	final AddAccountActivity activity;
	
	AddAccountClickListener(AddAccountActivity addAccountActivity) {
		this.activity = addAccountActivity;
	}
	
   @Override
   public void onClick(View v) {

       switch (v.getId()) {

           case R.id.get_password_view://点击了获取密码-->发起打开密码获取界面
           {
           	System.out.println(" R.id.get_password_view");//获取密码
               new GetPasswordTask(activity).execute();
               

           }
               break;
               
           case R.id.button_login://点击了登录-->发起登录请求
           {
           	System.out.println(" R.id.button_login");//登录
               int errorNumber = activity.validateInput(activity.usernameEdit.getText().toString().trim(),
                       activity.passwordEdit.getText().toString().trim());
               if (errorNumber == 0) {
               	// loginTask stays non-null until LoginTask clears it after finishing, so repeat
               	// taps during a login are ignored and no second progress dialog appears.
               	if (activity.loginTask == null) {
               		activity.showProgress(activity.getString(R.string.comm_login), activity.getString(R.string.comm_waiting));
                       activity.loginTask = new LoginTask(activity);
                       activity.loginTask.execute();
                   }
               } else {
                   activity.switchToast(errorNumber);
               }

           }
               break;

           case R.id.button_register://点击了注册-->发起注册请求
           {
           	System.out.println(" R.id.button_register");
               int errorNumber = activity.validateInput(activity.usernameEdit.getText().toString().trim(),
                       activity.passwordEdit.getText().toString().trim());

               if (errorNumber != 0) {
               	activity.handleRegisterResult(errorNumber);
               } else {
                   // Registration is not sent here; the terms screen opens with request code 1 and
                   // its answer comes back as an activity result.
                   new TermsOpenTask(activity).execute();
               }
           }
            break;

           default:
               break;
       }
   }
}
