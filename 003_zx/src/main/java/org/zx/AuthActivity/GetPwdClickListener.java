/*
 * Handles the OK and cancel buttons of a GetPwdActivity. OK validates the trimmed username and
 * then either reports the non-zero code or shows progress and starts a GetPwdTask; cancel acts
 * like back.
 */
package org.zx.AuthActivity;

import android.view.View;

import org.zx.AuthComp.R;

class GetPwdClickListener implements View.OnClickListener {
	
	final GetPwdActivity activity;
	
	GetPwdClickListener(GetPwdActivity getPwdActivity) {
		this.activity=getPwdActivity;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.button_ok:
			String name=this.activity.usernameEdit.getText().toString().trim();
			
			int result=this.activity.validateUsername(name);
			
			if(result!=0){
				this.activity.handleResult(result);
			}else if(activity.getPwdTask==null){
				activity.showProgress(activity.getString(R.string.activity_getpwd_title), activity.getString(R.string.comm_waiting));
				activity.getPwdTask=new GetPwdTask(activity);
				activity.getPwdTask.execute(activity.phone,activity.email);
			}
			break;
			
		case R.id.button_cancel:
			activity.onBackPressed();
			break;
		
		default:
			break;
			
		}
		
	}

}
