package com.talletia.backup.common;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the launcher screen.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The account picture as the round avatar the launcher shows. */
    public static Bitmap toAvatarBitmap(Bitmap bitmap) {
        return CommonFunctionsPicture.toRoundBitmap(bitmap);
    }
}
