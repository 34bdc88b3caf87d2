/*
 * Builds a LinearLayout button by inflating custom_button_layout, which carries the given icon and
 * label. The supplied id is placed on the inflated child rather than on this layout, and the label
 * shrinks to 11dip when the default locale's language is Arabic ("ar").
 */
package com.talletia.backup.view_blueBG;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

import java.util.Locale;

public class CustomButton extends LinearLayout{
	private ImageView image;
	private static final String language = Locale.getDefault().getLanguage();
	private TextView text;
	public CustomButton(Context context, int image_id, int text_id, int button_id){
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View button_View = inflater.inflate(R.layout.custom_button_layout, null);
		// The id goes on the inflated child, so a lookup of button_id finds the inner view, not
		// this LinearLayout.
		button_View.setId(button_id);
		this.addView(button_View);
		image = (ImageView)button_View.findViewById(R.id.imageView);
		text = (TextView)button_View.findViewById(R.id.imageText);
		image.setImageResource(image_id);
		text.setText(text_id);
		// The locale is checked when each button is built, so a locale change affects only buttons
		// built afterwards.
		if(Locale.getDefault().getLanguage().equals("ar")){  //arab
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		}
	}

}
