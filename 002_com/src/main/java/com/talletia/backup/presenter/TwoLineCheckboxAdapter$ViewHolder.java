package com.talletia.backup.presenter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Child views of one row, kept in the row's tag by TwoLineCheckboxAdapter.getView.
 */
public final class TwoLineCheckboxAdapter$ViewHolder {

	public TextView name ;
	public TextView number ;
	public CheckBox checkBox ;
	
}
