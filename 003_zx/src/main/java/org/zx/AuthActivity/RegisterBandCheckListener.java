/*
 * Switches both password fields between visible and masked text when the check box changes. Each
 * field's cursor position is read first and put back after its input type is replaced, so toggling
 * does not move the cursor.
 */
package org.zx.AuthActivity;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * @ClassName: RegisterBandCheckListener
 * @Description: shows or hides the password fields' text, keeping the cursor positions
 */
class RegisterBandCheckListener implements CompoundButton.OnCheckedChangeListener{

	final RegisterAndBandActivity activity;
	
	RegisterBandCheckListener(RegisterAndBandActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        int selectionStart = activity.passwordEdit.getSelectionStart();
        int selectionEnd = activity.passwordConfirmEdit.getSelectionStart();
        if (isChecked)
        {
            activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.passwordConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            activity.passwordConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Restored after setInputType, because replacing the input type can move the cursor.
        activity.passwordEdit.setSelection(selectionStart);
        activity.passwordConfirmEdit.setSelection(selectionEnd);
	}

}
