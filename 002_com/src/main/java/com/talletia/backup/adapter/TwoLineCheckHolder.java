/*
 * Holds one row's child views for TwoLineCheckAdapter, which fills most fields once at inflation
 * and progressBar on every bind. It also keeps the adapter that created it.
 */
package com.talletia.backup.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.view.CircleProgressBar;

// define the item view(text+check box)
public final class TwoLineCheckHolder {
    public TextView appName;

    public CheckBox checkBox;

    public ImageView icon;

    public TextView infoText;

    public TextView sizeText;

    public ImageView waitAnimation;

    public CircleProgressBar progressBar;

	final TwoLineCheckAdapter adapter;

	public TwoLineCheckHolder(TwoLineCheckAdapter adapter) {
		this.adapter = adapter;
	}
}
