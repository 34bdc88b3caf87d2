/*
 * Turns an integer result code into a localized message and shows it in a modal alert with the
 * given title and a single confirm button.
 */
package org.zx.AuthComp;

import android.app.AlertDialog;
import android.content.Context;

public class ResultDialogHelper {
	//show a dialog with the message for a result code
	public static void showResultDialog( Context ctx, int result, int titleResId ){
		// A null context shows nothing and is not treated as an error.
		if( ctx != null ){
			// Any code without a case, such as 1 or 99, keeps this generic failure message.
			int messageResId = R.string.task_default_fail;
			switch( result ){
				case 0:
					messageResId = R.string.task_default_success;  
					break;
				case 10:
					messageResId = R.string.task_username_exist; 
					break;
				case 11:
					messageResId = R.string.task_imei_exist; 
					break;
				case 12:
					messageResId = R.string.task_bind_user_exist; 
					break;
				case 13:
					messageResId = R.string.task_user_not_bind; 
					break;
				// Codes 12 and 14 share the same message.
				case 14:
					messageResId = R.string.task_bind_user_exist; 
					break;
				case 20:
					messageResId = R.string.task_username_fail;
					break;
				case 21:
					messageResId = R.string.task_password_fail;
					break;
				case 2: 
					messageResId = R.string.task_connection_fail;  
					break;  
				case 3:  
					messageResId = R.string.task_params_error;  
					break;
				case 4:
					messageResId = R.string.connect_server_failed;
					break;
				case 40: 
					messageResId = R.string.task_username_null;  
					break;  
				case 41:  
					messageResId = R.string.task_username_invalid;  
					break;  
				case 42:  
					messageResId = R.string.task_password_null;  
					break; 
				case 43: 
					messageResId = R.string.task_password_invalid;  
					break;  
				case 44:  
					messageResId = R.string.task_newpassword_null;  
					break;  
				case 45:  
					messageResId = R.string.task_newpassword_invalid;  
					break; 
				case 49:  
					messageResId = R.string.task_newpassword_duplicate;  
					break;
				case 500:  
					messageResId = R.string.task_addaccount_srv_error;  
					break;
				case 800:  
					messageResId = R.string.task_get_password_overtimes;  
					break;
			}
			// The null listener means the confirm button only dismisses the dialog. show must run
			// on the UI thread, with a context that can host a dialog.
			new AlertDialog.Builder(ctx)
			.setTitle(ctx.getString(titleResId))
			.setMessage(ctx.getString(messageResId))
			.setPositiveButton(ctx.getString(R.string.comm_confirm), null)
			.show();
		}
	}	
}
