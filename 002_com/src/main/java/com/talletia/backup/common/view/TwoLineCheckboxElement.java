/*
 * Models one clickable settings-list row showing a title, a smaller info line and a check box.
 * setTitle stores the values, and getViewForListElement copies them into a freshly inflated layout
 * whenever a row view is requested. The settings type is set separately so the list owner can tell
 * rows apart.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.mmi.R;

public class TwoLineCheckboxElement implements ListElementInterface
{
    private String title; // 两行的显示文字中的主字符
    private String info; // 两行显示文字中的小字符
    private boolean bChecked; // 是否选中
    private CommDefine.SettingsType type;

    /**
     * Call this before the view is built, because getViewForListElement reads these fields only
     * when it runs.
     */
    public void setTitle(String title, String info, boolean bChecked)
    {
        this.title = title;
        this.info = info;
        this.bChecked = bChecked;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.twolinecheckboxelement;
    }

    @Override
    public boolean isClickable()
    {
        return true;
    }

    @Override
    public View getViewForListElement(final LayoutInflater layoutInflater, final Context context, View view)
    {
        // The layout root must be a LinearLayout containing title, info and checkBox views, or the
        // casts below fail.
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(getLayoutId(), null);

        TextView textView = (TextView) layout.findViewById(R.id.title);
        textView.setText(this.title);

        textView = (TextView) layout.findViewById(R.id.info);
        textView.setText(this.info);

        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
        checkBox.setChecked(bChecked);

        return layout;
    }

    @Override
    public void setElementType(CommDefine.SettingsType type)
    {
        this.type = type;
    }

    @Override
    public CommDefine.SettingsType getElementType()
    {
        return this.type;
    }
}
