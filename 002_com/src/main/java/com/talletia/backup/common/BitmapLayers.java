/*
 * Stacks an overlay bitmap on a base bitmap as a two-layer drawable and pins the overlay to the
 * base's top-right corner.
 */
package com.talletia.backup.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class BitmapLayers
{
	public static LayerDrawable combineBitmaps(Bitmap bitmapOriginal, Bitmap bitmapOverlay) 
	{
		int widthOriginal = bitmapOriginal.getWidth();
		int widthOverlay = bitmapOverlay.getWidth();
		int heightOriginal = bitmapOriginal.getHeight();
		int heightOverlay = bitmapOverlay.getHeight();

		Drawable[] layers = new Drawable[2]; 
		layers[0] = new BitmapDrawable(bitmapOriginal); 
		layers[1] = new BitmapDrawable(bitmapOverlay); 

		LayerDrawable layerDrawable = new LayerDrawable(layers); 
		layerDrawable.setLayerInset(0, 0,0,0,0); 
		// The insets place the overlay at the top right: a 100x100 base with a 30x20 overlay gives
		// a left inset of 70 and a bottom inset of 80.
		layerDrawable.setLayerInset(1, widthOriginal - widthOverlay, 0, 0, heightOriginal - heightOverlay); 
		return layerDrawable;
	}
	

}
