/*
 * Handles the register button and the terms link. The register button validates the trimmed
 * username, password and confirmation. A nonzero code goes to handleRegisterResult. Otherwise, and
 * only while no registration is running, it shows a progress dialog and starts RegisterTask, which
 * clears registerTask when it finishes.
 */
package org.zx.AuthActivity;

import android.content.Intent;
import android.view.View;

import org.zx.AuthComp.R;

/**
 * @ClassName: RegisterClickListener
 * @Description: starts the registration or opens the account terms
 */
class RegisterClickListener implements View.OnClickListener{

	final RegisterActivity activity;
	
	RegisterClickListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		int errorCode=0;
		switch(v.getId()){
		case R.id.button_register:
			System.out.println(" R.id.button_register");
			errorCode=activity.validateInputs(activity.usernameEdit.getText().toString().trim(),activity.passwordEdit.getText().toString().trim(),
					activity.passwordConfirmEdit.getText().toString().trim());
			if(errorCode==0)
			{
				if(activity.registerTask==null){
					activity.showProgress(activity.getString(R.string.comm_register), 
	            			activity.getString(R.string.comm_waiting));
					activity.registerTask = new RegisterTask(activity);
					activity.registerTask.execute();
				}
			}else{
				activity.handleRegisterResult(errorCode);
			}
			break;
		// Opens AccountTerms as a new activity over the registration screen.
		case R.id.terminal_link:{
			Intent i = new Intent(activity, AccountTerms.class);
			activity.startActivity(i);
		}
		    break;
		default:
			break;
		}
	}
}
