package com.talletia.backup.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The settings-style list over {@link ListElementInterface} rows, where {@link ElementAdapter}
 * holds ListElement rows: each row draws itself, and rows that are not clickable (titles) are
 * disabled.
 */
public class CustomerListAdapter extends ElementAdapter {

    public CustomerListAdapter(Context context) {
        super(context);
    }

    /** Appends the rows; each must implement ListElementInterface. */
    public void addList(List rows) {
        addElements(rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ((ListElementInterface) elements.get(position)).getViewForListElement(inflater, context, convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        return ((ListElementInterface) elements.get(position)).isClickable();
    }
}
