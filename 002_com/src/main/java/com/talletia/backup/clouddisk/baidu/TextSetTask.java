/*
 * Runnable that, when run, shows the text given at construction in the activity's waitingMoreText
 * view.
 */
package com.talletia.backup.clouddisk.baidu;

class TextSetTask implements Runnable {
    final BaiduCloudDiskActivity activity;
    final String text;

    TextSetTask(BaiduCloudDiskActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.waitingMoreText.setText(text);
    }
}
