/*
 * Contract for rows of a settings-style list: each element names its layout, says whether it
 * reacts to clicks, builds its own View and carries a SettingsType tag.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.talletia.backup.common.CommDefine;

public interface ListElementInterface {
	public int getLayoutId();

	public boolean isClickable();

	public View getViewForListElement(LayoutInflater layoutInflater,
			Context context, View convertView);

	public void setElementType(CommDefine.SettingsType t);

	CommDefine.SettingsType getElementType();
}
