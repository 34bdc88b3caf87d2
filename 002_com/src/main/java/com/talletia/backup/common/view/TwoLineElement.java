/*
 * Models one clickable settings-list row with a title and a smaller info line, like the check-box
 * row but without the check box. setTitle stores the text, and getViewForListElement copies it
 * into a freshly inflated layout on each request.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.mmi.R;

public class TwoLineElement implements ListElementInterface
{
    private String title;
    private String info;
    private CommDefine.SettingsType type;

    public void setTitle(String title, String info)
    {
        this.title = title;
        this.info = info;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.twolineelement;
    }

    @Override
    public View getViewForListElement(final LayoutInflater layoutInflater, final Context context, View view)
    {
        // Inflated with no parent, so the layout root must be a LinearLayout holding title and
        // info text views, or the cast or setText calls fail.
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(getLayoutId(), null);
        TextView textView = (TextView) layout.findViewById(R.id.title);
        textView.setText(this.title);

        textView = (TextView) layout.findViewById(R.id.info);
        textView.setText(this.info);
        return layout;
    }

    @Override
    public boolean isClickable()
    {
        return true;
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
