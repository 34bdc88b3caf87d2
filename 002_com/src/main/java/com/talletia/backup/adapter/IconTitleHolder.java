package com.talletia.backup.adapter;

import android.widget.ImageView;
import android.widget.TextView;

//Optimize the item view, left out call findViewById() multiple times
public final class IconTitleHolder {
	/**
	 * Set once per inflated row and kept as that row's tag.
	 */
	public TextView title;
	public ImageView icon;

}
