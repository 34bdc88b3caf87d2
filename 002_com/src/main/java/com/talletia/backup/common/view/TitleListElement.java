/*
 * A non-clickable section title row for CustomerListAdapter: getViewForListElement fills the title
 * layout's section_title text with the string given to setText, and the settings type is only
 * stored so that getElementType can return it.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.mmi.R;

/**
 * A section title in a {@link CustomerListAdapter} list, as {@link TitleElement} is in an
 * ElementAdapter list; it takes no clicks.
 */
public class TitleListElement implements ListElementInterface {

    private String text;
    private CommDefine.SettingsType type;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getLayoutId() {
        return R.layout.titleelement;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public View getViewForListElement(LayoutInflater layoutInflater, Context context, View convertView) {
        // A new view is inflated on every call and convertView is not used, so each call returns a
        // fresh row carrying the current text.
        View view = layoutInflater.inflate(getLayoutId(), null);
        ((TextView) view.findViewById(R.id.section_title)).setText(text);
        return view;
    }

    @Override
    public void setElementType(CommDefine.SettingsType t) {
        type = t;
    }

    @Override
    public CommDefine.SettingsType getElementType() {
        return type;
    }
}
