/*
 * Holds the five child views of one check list row, so CheckListAdapter can refill a recycled row
 * without looking them up again.
 */
package com.talletia.backup.common.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

//ListView的int position内容会变，实际使用的时候一定要重新setView content
public final class ViewHolder {
    public TextView title;
    public TextView typeTitle;
    public TextView line;
    public CheckBox checkBox;
    public ImageView icon;
}
