/*
 * Requests a user's password in the background from a phone and an email, passing the device's
 * default language. It hands the integer code to GetPwdActivity.handleResult and then clears
 * getPwdTask so that another request may start.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

@SuppressLint("NewApi")
class GetPwdTask extends AsyncTask {
	
	final GetPwdActivity activity;

    GetPwdTask(GetPwdActivity getPwdActivity) {
        this.activity = getPwdActivity;
    }
    
    protected Integer getUserPwdInBackground(String... params) {
    		int result;
    		System.out.println("getUserPwd");
        try {
        	result = activity.ssoManager.getUserPassword(params[0], params[1], java.util.Locale.getDefault().getLanguage());  
            
        } catch (Exception e) {
            System.out.println("getUserPwd  service Exception=" + e.toString());
            
            // Any exception yields code 2 instead of the service's result.
            return 2;
        }
        System.out.println("getUserPwd result = " + result);
        
        return result;
    }

    @SuppressLint("NewApi")
	@Override
    protected void onPostExecute(Object result) {
    	activity.handleResult((Integer) result);
    	activity.getPwdTask = null;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf turns the Object[] that the raw AsyncTask receives into a String[];
        // params[0] is the phone and params[1] the email, in the order GetPwdClickListener passes
        // them.
        return getUserPwdInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }
    
}
