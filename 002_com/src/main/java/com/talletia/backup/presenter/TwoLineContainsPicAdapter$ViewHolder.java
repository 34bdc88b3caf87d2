/*
 * Plain holder of public view references for one list row: two images, two text views and a
 * checkbox.
 */
package com.talletia.backup.presenter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class TwoLineContainsPicAdapter$ViewHolder {

    public ImageView waitingImage ;

	public ImageView Img ;	
	public TextView Name ;
	public TextView Size ;
	public CheckBox CheckBox ;
	
}
