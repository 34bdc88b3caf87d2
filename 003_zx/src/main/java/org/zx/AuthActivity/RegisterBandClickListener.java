package org.zx.AuthActivity;

import android.view.View;

import org.zx.AuthComp.R;

/**
 * @ClassName: RegisterBandClickListener
 * @Description: starts registering and binding the third-party account, or goes back
 */
class RegisterBandClickListener implements View.OnClickListener{

	final RegisterAndBandActivity activity;
	
	RegisterBandClickListener(RegisterAndBandActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		int errorcode;
		// There is no default branch, so other ids do nothing.
		switch (v.getId()) {
			case R.id.regband_confirm:
				System.out.println(" R.id.regband_confirm");
				errorcode=activity.validateInput(activity.usernameEdit.getText().toString().trim(), activity.passwordEdit.getText().toString().trim(), activity.passwordConfirmEdit.getText().toString().trim());
				if(errorcode!=0){
					activity.handleRegisterResult(errorcode);
				}else{
					// The Sina and QQ paths are independent; with both accounts set, both tasks
					// start and share one progress dialog.
					if(activity.sinaAccount!=null && activity.registerTask == null){
						activity.showProgressDialog(activity.getString(R.string.comm_bind),activity.getString(R.string.comm_waiting));
						// The Sina task lives in registerTask and the QQ task in bindTask; each
						// clears its own field.
						activity.registerTask=new RegisterBindTask(activity);
						activity.registerTask.execute();
					}
					if(activity.qqAccount!=null && activity.bindTask == null){
						if(activity.registerTask == null){
							activity.showProgressDialog(activity.getString(R.string.comm_bind),
									activity.getString(R.string.comm_waiting));
						}
						activity.bindTask = new RegBindQQTask(activity);
						activity.bindTask.execute();
					}
				}

			break;
			case R.id.regband_cancel:
				activity.onBackPressed();
				break;
		}
		
	}
}
