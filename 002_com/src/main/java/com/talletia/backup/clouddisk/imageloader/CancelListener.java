/*
 * When the picker's progress dialog is cancelled, flags the MediaPicker as cancelled, which stops
 * its load loops, and finishes the picker's activity.
 */
package com.talletia.backup.clouddisk.imageloader;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener
{
    final MediaPicker picker;

    CancelListener(MediaPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        picker.cancelled = true;
        picker.activity.finish();
    }
}
