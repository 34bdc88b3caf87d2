/*
 * Builds a two-layer drawable with bitmap1 as the full background and bitmap2 as an overlay set in
 * from the left and bottom.
 */
package com.talletia.backup.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class CommonFunctionsImage {

    public static LayerDrawable getLayerDrawableNewFunc(Bitmap bitmap1, Bitmap bitmap2) {
        int largeWidth = bitmap1.getWidth();
        int smallWidth = bitmap2.getWidth();

        Drawable[] array = new Drawable[2];
        array[0] = new BitmapDrawable(bitmap1);
        array[1] = new BitmapDrawable(bitmap2);
        // The front layer's left and bottom insets are both the width difference; with widths 100
        // and 40 it fills the right 40 pixels and loses 60 pixels at its bottom.
        LayerDrawable la = new LayerDrawable(array);
        // show back bitmap
        la.setLayerInset(0, 0, 0, 0, 0);
        // show front bitmap.
        la.setLayerInset(1, largeWidth - smallWidth, 0, 0, largeWidth - smallWidth);
        return la;
    }
}
