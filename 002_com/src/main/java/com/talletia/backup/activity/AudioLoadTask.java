/*
 * Runs the presenter's audio load and stores the audio map list in the activity's items. Only then
 * does it send message code 100, so the handler finds the list in place.
 */
package com.talletia.backup.activity;

import android.os.Message;

import com.talletia.backup.common.Logger;

class AudioLoadTask implements Runnable {
    final AudioMoveActivity activity;

    AudioLoadTask(final AudioMoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Message message = new Message();
        message.what = 100;
        Logger.debug("load image Runnable begin");
        this.activity.presenter.loadAudioListFromInternalSD();
        this.activity.items = this.activity.presenter.getAudioMapList();
        Logger.debug("load image Runnable end");
        this.activity.handler.sendMessage(message);
    }
}
