/*
 * Holds one grid cell's child views, found once at inflation, along with the MediaGridAdapter that
 * created it.
 */
package com.talletia.backup.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class MediaImageHolder {

	public TextView textView;

	public ImageView imageView;

	public TextView infoText;

	public ImageView folderTypeIcon;

	public ImageView markView;

	final MediaGridAdapter adapter;

	public MediaImageHolder(MediaGridAdapter adapter) {
		this.adapter = adapter;
	}
}
