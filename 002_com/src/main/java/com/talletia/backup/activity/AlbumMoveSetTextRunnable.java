/*
 * Holds a TextView and a string fixed at construction and, when run, sets that string as the
 * view's text.
 */
package com.talletia.backup.activity;

import android.widget.TextView;

class AlbumMoveSetTextRunnable implements Runnable
{
    final AlbumMoveActivity activity;
    final TextView textView;
    
    final String text;
    
    AlbumMoveSetTextRunnable(AlbumMoveActivity activity, TextView textView, String text)
    {
        this.activity = activity;
        this.textView = textView;
        
        this.text = text;
    }
    
    public void run()
    {
        textView.setText(text);
    }
}
