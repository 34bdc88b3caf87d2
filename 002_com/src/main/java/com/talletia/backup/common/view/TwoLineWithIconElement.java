/*
 * Clickable list row with a title, a second info line and an icon. setTitle stores all three
 * values together. getViewForListElement then inflates a fresh twoline_icon_element layout on each
 * call and fills it.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.mmi.R;

public class TwoLineWithIconElement implements ListElementInterface {

	private String title;
	private String info;
	private CommDefine.SettingsType type;
	private Drawable iconDrawable;

	public void setTitle(String title, String info, Drawable res) {
		this.title = title;
		this.info = info;
		this.iconDrawable = res;
	}

	public int getLayoutId() {
		return R.layout.twoline_icon_element;
	}

	public boolean isClickable() {
		return true;
	}

	/**
	 * convertView is ignored; every call inflates and fills a new row.
	 */
	public View getViewForListElement(LayoutInflater layoutInflater,
			Context context, View convertView) {
		LinearLayout ll = (LinearLayout) layoutInflater.inflate(getLayoutId(),
				null);
		TextView tv = (TextView) ll.findViewById(R.id.title);
		tv.setText(title);

		TextView tv_info = (TextView) ll.findViewById(R.id.info);
		tv_info.setText(info);

		ImageView icon = (ImageView) ll.findViewById(R.id.icon);
		// A null drawable falls back to the photo_default resource, so a row whose icon was never
		// set still shows a placeholder.
		if (iconDrawable == null) {
			icon.setBackgroundResource(R.drawable.photo_default);
		} else {
			icon.setBackgroundDrawable(iconDrawable);
		}
		return ll;
	}

	public void setElementType(CommDefine.SettingsType t) {
		type = t;
	}

	public CommDefine.SettingsType getElementType() {
		return type;
	}

}
