/*
 * A section title row in the settings list. It shows only its title text and is never clickable.
 * Its view is inflated new from titleelement on each createView call, with convertView ignored.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.common.HomeItemType;
import com.talletia.backup.mmi.R;

/**
 * TitleElement类实现ListElement类，
 * 于辅助设置中的分区标题。
 */
public class TitleElement implements ListElement {
    
    private HomeItemType type;

    /** 分区标题 */
    private String title;

    @Override
    public int getLayoutId() {
        return R.layout.titleelement;
    }

    @Override
    public View createView(LayoutInflater inflater, Context context, View convertView) {
        // A new view is inflated on each call, so a recycled row never shows a stale title.
        LinearLayout currentView = (LinearLayout) inflater.inflate(getLayoutId(), null);

        TextView textView = (TextView) currentView.findViewById(R.id.section_title);
        textView.setText(title);

        return currentView;
    }

    @Override
    public boolean isSelectable() {
        // 本设置项不应被点击
        return false;
    }

    @Override
    public void setType(HomeItemType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public HomeItemType getType() {
        return type;
    }


}
