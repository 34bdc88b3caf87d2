/*
 * Compound button built from the button_with_icon layout, with an icon and a title kept in fields
 * so setImage and setText can change them. The XML constructor inflates the layout straight into
 * this LinearLayout. The programmatic one inflates it detached, puts the given id on that inner
 * root, adds it as a child and sets the icon and title.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

public class ButtonWithIcon extends LinearLayout {
	private ImageView image;
	private TextView text;

	/**
	 * Inflates nothing, so image and text stay null with this constructor.
	 */
	public ButtonWithIcon(Context context) {
		super(context);
	}

	public ButtonWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.button_with_icon, this);

		image = (ImageView) findViewById(R.id.icon);
		text = (TextView) findViewById(R.id.title);
	}

	public ButtonWithIcon(Context context, int icon, int title, int id) {
		super(context);
		View root = LayoutInflater.from(context).inflate(
				R.layout.button_with_icon, null);
		root.setId(id);
		addView(root);
		image = (ImageView) root.findViewById(R.id.icon);
		text = (TextView) root.findViewById(R.id.title);

		image.setImageResource(icon);
		text.setText(title);
	}

	public void setImage(int resID) {
		image.setImageResource(resID);
	}

	public void setText(int textID) {
		text.setText(textID);
	}
}
