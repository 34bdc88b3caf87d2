/*
 * Switches a fixed set of EditTexts between visible and masked password input when a checkbox
 * changes. It saves each field's cursor position before changing the input type and restores it
 * afterwards.
 */
package org.zx.AuthActivity;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

public class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener{
	
	EditText[] passwordEdits;
	int[] selectionStarts;
	int editCount;
	
	PasswordVisibilityListener(EditText[] edits){
		this.passwordEdits=edits;
		this.editCount=edits.length;
		this.selectionStarts=new int[editCount];
	}
	
	private void applyInputType(int typeMask) {
	    for (int i = 0; i < this.editCount; i++) {
	        this.passwordEdits[i].setInputType(typeMask | InputType.TYPE_CLASS_TEXT);
	        this.passwordEdits[i].setSelection(this.selectionStarts[i]);
	    }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		for (int i = 0; i < this.editCount; i++) {
            // Saved before the input types change so that applyInputType can put each field's
            // cursor back where it was.
            this.selectionStarts[i] = this.passwordEdits[i].getSelectionStart();
        }
        if (isChecked) {
            applyInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            applyInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
	}
}
