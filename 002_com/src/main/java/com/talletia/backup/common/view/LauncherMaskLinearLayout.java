/*
 * Inflates the layout_main_mask layout into itself from either constructor, so the same mask
 * content appears whether the view is created in code or from XML attributes.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.talletia.backup.mmi.R;

public class LauncherMaskLinearLayout  extends LinearLayout{

	public LauncherMaskLinearLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_main_mask, this);
	}
	
	public LauncherMaskLinearLayout(Context context,AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_main_mask, this);
	}

}
