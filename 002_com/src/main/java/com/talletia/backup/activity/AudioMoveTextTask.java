/*
 * Captures a text view and a string at construction and writes that string into the view when run.
 */
package com.talletia.backup.activity;

import android.widget.TextView;

class AudioMoveTextTask implements Runnable {
    final AudioMoveActivity activity;
    final TextView textView;
    final String text;

    AudioMoveTextTask(final AudioMoveActivity activity, final TextView textView, final String text) {
        this.activity = activity;
        this.textView = textView;
        this.text = text;
    }

    @Override
    public void run() {
        this.textView.setText(this.text);
    }
}
