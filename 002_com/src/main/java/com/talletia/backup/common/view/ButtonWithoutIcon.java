/*
 * Title-only button built from the button_without_icon layout. The XML constructor inflates into
 * this view; the programmatic one inflates a detached root, gives it the passed id, adds it as a
 * child and sets the title. setText and getText change and read that title.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

public class ButtonWithoutIcon extends LinearLayout {
	private TextView text;

	public ButtonWithoutIcon(Context context) {
		super(context);
	}

	public ButtonWithoutIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.button_without_icon, this);

		text = (TextView) findViewById(R.id.title);

	}

	/**
	 * The id lands on the inner root, so findViewById(id) on a parent returns that child rather
	 * than this layout.
	 */
	public ButtonWithoutIcon(Context context, int title, int id) {
		super(context);
		View root = LayoutInflater.from(context).inflate(
				R.layout.button_without_icon, null);
		root.setId(id);
		addView(root);

		text = (TextView) root.findViewById(R.id.title);
		text.setText(title);

	}

	public void setText(int textID) {
		text.setText(textID);

	}

	public String getText() {
		return text.getText().toString();
	}
}
