/*
 * A clickable row with a title, an info line and an icon, all set together through setContent.
 * createView inflates a new twoline_icon_element view each time. It falls back to the default
 * photo drawable when no icon was given.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.common.HomeItemType;
import com.talletia.backup.mmi.R;

public class TwoLineIconElement implements ListElement {
	private HomeItemType type;
    private String title;
    private String info;
    private Drawable icon;
    
    @Override
    public int getLayoutId() {
        return R.layout.twoline_icon_element;
    }

    @Override
    public View createView(LayoutInflater inflater, Context context, View convertView) {
    	
        LinearLayout currentView = (LinearLayout) inflater.inflate(getLayoutId(), null);

        TextView textView = (TextView) currentView.findViewById(R.id.title);
        textView.setText(title);

        TextView infoView = (TextView) currentView.findViewById(R.id.info);
        infoView.setText(info);

        ImageView iconView = (ImageView) currentView.findViewById(R.id.icon);
        // A null icon shows the default photo background instead of leaving the image empty.
        if(icon == null){
        	iconView.setBackgroundResource(R.drawable.photo_default);
        }else{
        	iconView.setBackgroundDrawable(icon);
        }
        return currentView;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

	@Override
	public void setType(HomeItemType type) {
		this.type = type;
	}

	@Override
	public HomeItemType getType() {
		return this.type;
	}

	/**
	 * Replaces all three values at once; a null icon later selects the default picture.
	 */
	public void setContent(String title, String info, Drawable icon) {
		this.title = title;
		this.info = info;
		this.icon = icon;
	}
}
