/*
 * A clickable single-line settings row. It has a title, an optional icon resource and an optional
 * NEW badge, and it builds a new view from singlelineelement each time createView is called.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.common.HomeItemType;
import com.talletia.backup.mmi.R;

/**
 * SingleLineElement类实现ListElement类，
 * 于辅助设置中的各单行实例元素。存储了图标的id，标题名称和设置项的类型。
 */
public class SingleLineElement implements ListElement {

    private HomeItemType type;

    /**
     * The -1 default means no icon. createView applies only positive ids and otherwise leaves the
     * layout's own image.
     */
    private int iconResource = -1;

    /** 显示的标题文字 */
    private String text;
    // 是否显示NEW图标
    private int newImageVisibility = 8;

    @Override
    public int getLayoutId() {
         return R.layout.singlelineelement;
       
    }

    @Override
    public View createView(LayoutInflater inflater, Context context, View convertView) {
        // convertView is ignored and a new view is inflated on each call, so no state carries over
        // from another row.
        LinearLayout currentView = (LinearLayout) inflater.inflate(getLayoutId(), null);

        TextView textView = (TextView) currentView.findViewById(R.id.section_title);
        textView.setText(text);
        
        ImageView newImageView = (ImageView) currentView.findViewById(R.id.newImage);
        // The default of 8 is View.GONE, so the NEW badge stays hidden unless
        // setNewImageVisibility is called.
        newImageView.setVisibility(newImageVisibility);
        
        if (iconResource > 0) {
            ImageView iconView = (ImageView) currentView.findViewById(R.id.section_image);
            iconView.setImageResource(iconResource);
        }

        return currentView;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    @Override
    public void setType(HomeItemType type) {
        this.type = type;
    }

    /**
     * This is the only setter for the title text that createView shows.
     */
    public void setText2(String str) {
        this.text = str;
    }

    @Override
    public HomeItemType getType() {
        return type;
    }

    public String getText() {

        return this.text;
    }

    public void setNewImageVisibility(int newImageVisibility) {
        this.newImageVisibility = newImageVisibility;
    }
}
