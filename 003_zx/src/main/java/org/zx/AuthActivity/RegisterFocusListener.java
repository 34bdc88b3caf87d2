package org.zx.AuthActivity;

import android.view.View;

/**
 * @ClassName: RegisterFocusListener
 * @Description: notifies the activity when an input field gains or loses focus
 */
class RegisterFocusListener implements View.OnFocusChangeListener{

	final RegisterActivity activity;
	
	RegisterFocusListener(RegisterActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id=v.getId();
		// Each focus change reports the view id to exactly one of the two callbacks.
		if(!hasFocus){
    		activity.validateField(id);
		}else{
			activity.onUsernameFocused(id);
		}
	}
}
