/*
 * Shows or hides the bind screen's password when the checkbox changes, by switching the field's
 * input type between visible-password and password.
 */
package org.zx.AuthActivity;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * 密码是否可见响应
 */
class PasswordVisibilityListener2 implements CompoundButton.OnCheckedChangeListener {
	final BandAccountActivity activity;
	
	PasswordVisibilityListener2(BandAccountActivity bandAccountActivity) {
		this.activity = bandAccountActivity;
	}

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        // The cursor position is read before the input type changes and restored afterwards,
	        // so toggling leaves the caret where it was.
	        int index = activity.passwordEdit.getSelectionStart();
	        System.out.println("onCheckedChanged index="+index);
	        if (isChecked) {
	            // 显示密码
	        	activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	        } else {
	            // 隐藏密码
	        	activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        }
	        activity.passwordEdit.setSelection(index);
	    }
	}
