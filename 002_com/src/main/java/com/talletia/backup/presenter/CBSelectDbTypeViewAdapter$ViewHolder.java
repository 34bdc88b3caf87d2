package com.talletia.backup.presenter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one row, kept as the row's tag so findViewById runs once per inflated view.
 */
public final class CBSelectDbTypeViewAdapter$ViewHolder {
    public CheckBox mCheckBox;
    public ImageView mImg;
    public TextView mText;
}
