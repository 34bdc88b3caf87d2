/*
 * Handles the bind-account screen. The get-password link starts StartGetPwdTask. The bind button
 * validates the trimmed username and password, then starts a BandAccountTask when a Sina account
 * is pending and a BindQqTask when a QQ account is pending; a validation code goes to handleResult
 * instead.
 */
package org.zx.AuthActivity;

import android.view.View;

import org.zx.AuthComp.R;

/**
 * 点击按钮动作处理
 */
class BandAccountClickListener implements View.OnClickListener {
	final BandAccountActivity activity;
	
	BandAccountClickListener(BandAccountActivity bandAccountActivity) {
		this.activity = bandAccountActivity;
	}

	    /**
	     * 按钮点击响应
	     *
	     * @param v 点击事件作用的视图
	     */
	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	            case R.id.get_password_view: {
	            	System.out.println(" R.id.get_password_view");
	                new StartGetPwdTask(activity).execute();
	            }
	                break;
	            case R.id.button_band: {
	            	System.out.println(" R.id.button_band");
	                int errorCode = activity.validateInput(
	                		activity.usernameEdit.getText().toString().trim(), 
	                		activity.passwordEdit.getText().toString().trim());
	                if (errorCode == 0) {
	                	//如果绑定新浪那么启动绑定新浪账号线程
	                	if(activity.sinaAccount!= null)
	                	{
		                	if (activity.loginTask == null) {
		                		activity.showProgress(activity.getString(R.string.comm_bind),  activity.getString(R.string.comm_waiting));
		                		// The Sina bind task is stored in loginTask, and a non-null value
		                		// there blocks starting another.
		                		activity.loginTask = new BandAccountTask(activity);
		                		activity.loginTask.execute();
		                    }
	                	}
	                	//如果绑定QQ那么启动绑定QQ账号线程
	                	if(activity.qqAccount!= null)
	                	{
		                	if (activity.registerTask == null) {
		                		activity.showProgress(activity.getString(R.string.comm_bind),  activity.getString(R.string.comm_waiting));
		                		// The QQ bind task is kept in registerTask and guarded the same
		                		// way.
		                		activity.registerTask = new BindQqTask(activity);
		                		activity.registerTask.execute();
		                    }
	                	}
	                } else {//有错误发生
	                	activity.handleResult(errorCode);
	                }
	            }
	                break;
	        }
	    }
}
