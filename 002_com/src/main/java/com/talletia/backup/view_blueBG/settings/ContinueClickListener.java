/*
 * Click listener that moves the gallery info screen on by calling gotoNext, whatever view was
 * clicked.
 */
package com.talletia.backup.view_blueBG.settings;

import android.view.View;

class ContinueClickListener implements View.OnClickListener{
	final GalleryInfoActivity activity;
	ContinueClickListener(GalleryInfoActivity galleryInfoActivity){
		activity = galleryInfoActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.gotoNext();
	}
}
