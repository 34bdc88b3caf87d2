/*
 * Handles messages for an AlbumMoveActivity on this handler's looper. Message 100 shows the
 * select-all icon and the info text (0 is View.VISIBLE), hides the wait view (8 is View.GONE) and
 * refreshes the adapter. Any other message is ignored.
 */
package com.talletia.backup.activity;

import android.os.Handler;
import android.os.Message;

import com.talletia.backup.common.Logger;
import com.talletia.backup.mmi.R;

class AlbumMoveHandler extends Handler {
    final AlbumMoveActivity activity;

    AlbumMoveHandler(AlbumMoveActivity albumMoveActivity) {
        activity = albumMoveActivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        // Messages that arrive after the activity has started finishing are dropped, so no view is
        // touched during teardown.
        if(activity.isFinishing())
            return;
        switch(message.what)
        {
        case 100:
            Logger.log("handleMessage begin");
            super.handleMessage(message);
            activity.findViewById(R.id.iv_selectAll).setVisibility(0);
            activity.findViewById(R.id.tv_info).setVisibility(0);
            activity.findViewById(R.id.localDataWaitView).setVisibility(8);
            activity.refreshAdapter();
            Logger.log("handleMessage end");
            break;
        }
    }
}
