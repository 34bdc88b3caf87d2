package com.talletia.backup.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.view.CircleProgressBar;

//Optimize the item view, left out call findViewById() multiple times
public final class FileListHolder {
	public TextView nameText;

	public TextView sizeText;

	public ImageView icon;

	public CheckBox checkBox;

	public ImageView waitIcon;

	/**
	 * Filled by FileListAdapter.bindProgress on each bind, not when the row is inflated.
	 */
	public CircleProgressBar progressBar;
}
