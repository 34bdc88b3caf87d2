/*
 * Supplies a ListView from an ordered list of ListElement objects. Each row's view is built by
 * that element's createView, and whether the row can be clicked comes from its isSelectable. Rows
 * are added with addSingleLine for plain text, or in bulk with addElements, and are shown in
 * insertion order.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ElementAdapter用于将辅助设置中的多个listElement与Context联系起来。
 * 
 */
public class ElementAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Every entry must implement ListElement, since getView and isEnabled cast to it.
     */
    protected ArrayList elements;

    public ElementAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        elements = new ArrayList();
    }

    public void addSingleLine(String str) {
        // Only the text is set, so the row has no icon and its NEW badge stays hidden.
        SingleLineElement element = new SingleLineElement();
        element.setText2(str);
        elements.add(element);
    }

    @SuppressWarnings("unchecked")
    public void addElements(List listElements) {
        elements.addAll(listElements);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ((ListElement) elements.get(position)).createView(inflater, context, convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        // TitleElement and StorageElement return false here, so their rows cannot be clicked or
        // focused.
        return ((ListElement) elements.get(position)).isSelectable();
    }
}
