/*
 * When run, sets the captured string on the captured TextView; both are fixed at construction, so
 * the change can be posted from another thread.
 */
package com.talletia.backup.activity;

import android.widget.TextView;

class WeChatSetTextRunnable implements Runnable
{
    final WeChatActivity activity;
    final TextView textView;
    
    final String text;
    
    WeChatSetTextRunnable(WeChatActivity activity, TextView textView, String text)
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
