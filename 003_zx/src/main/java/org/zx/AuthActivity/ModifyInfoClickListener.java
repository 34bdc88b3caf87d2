package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.view.View;

import org.zx.AuthComp.R;

/**
 * @ClassName: ModifyInfoClickListener
 * @Description: validates the input and starts the task that submits the modified information
 */
@SuppressLint("NewApi") class ModifyInfoClickListener implements View.OnClickListener{
	final ModifyInfoActivity activity;
	
	ModifyInfoClickListener(ModifyInfoActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		int errorcode = 0;
		switch(v.getId()){
		case R.id.modify_info:
			System.out.println("R.id.modify_info");
			// Only the e-mail and phone are validated; a nonzero code is shown instead of
			// submitting.
			errorcode=activity.validateInputs(activity.emailEdit.getText().toString().trim(), 
            		activity.phoneEdit.getText().toString().trim(), null);
            if(errorcode!=0)
            	activity.handleResult(errorcode);
            else
            {
            	// A non-null task means a submission is still running, so repeated clicks do
            	// nothing until ModifyInfoTask clears the field.
            	if(activity.task==null){
            		activity.showProgress(activity.getString(R.string.activity_modifyinfo_title), activity.getString(R.string.comm_waiting));
            		activity.task = new ModifyInfoTask(activity);
            		// Order read by ModifyInfoTask: uid (parsed as an int), email, phone, pid,
            		// ext.
            		String []param={activity.uid,activity.emailValue,activity.phoneValue,activity.extraValue,activity.exten,"0"};
				    activity.task.execute(param);
            	}
            }
            break;
        default:break;
		}
		
	}
}
