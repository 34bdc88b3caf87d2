/*
 * Clickable single-line row with a title, an optional image and a "new" marker. The setters store
 * values, and getViewForListElement inflates a fresh singlelineelement layout on each call and
 * applies them. convertView is not reused.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.mmi.R;

public class SingleListElement implements ListElementInterface {

	private String text;
	private CommDefine.SettingsType type;
	/**
	 * -1 means no image was chosen; only ids above zero are applied, so otherwise section_image
	 * keeps whatever the layout gives it.
	 */
	private int imageId = -1;
	/**
	 * Takes a View visibility constant; GONE hides the newImage marker until setNewImageVisible
	 * changes it.
	 */
	private int newImageVisible = View.GONE;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	public void setImage(int drawableID) {
		imageId = drawableID;
	}

	public int getLayoutId() {
		return R.layout.singlelineelement;
	}

	public boolean isClickable() {
		return true;
	}

	public View getViewForListElement(LayoutInflater layoutInflater,
			Context context, View convertView) {
		LinearLayout ll = (LinearLayout) layoutInflater.inflate(getLayoutId(),
				null);
		TextView tv = (TextView) ll.findViewById(R.id.section_title);
		tv.setText(text);
		
		ImageView newImage = (ImageView) ll.findViewById(R.id.newImage);
		newImage.setVisibility(newImageVisible);
		if (imageId > 0) {
			ImageView iv = (ImageView) ll.findViewById(R.id.section_image);
			iv.setImageResource(imageId);
		}
		return ll;
	}

	public void setElementType(CommDefine.SettingsType t) {
		type = t;
	}

	public CommDefine.SettingsType getElementType() {
		return type;
	}
	
	public void setNewImageVisible(int visibility)
	{
		newImageVisible = visibility;
	}
}
