/*
 * Reacts to message code 130828 by running access$2900 and then choosing a screen. It shows an
 * empty-state notice when items is null or empty, and otherwise shows the data view, set up
 * through access$3000, access$3100 and initViews.
 */
package com.talletia.backup.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class DataDetailHandler2 extends Handler {
    final DataDetailActivity activity;

    DataDetailHandler2(final DataDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message message) {
        if (message.what == 130828) {
            DataDetailActivity.access$2900(this.activity);
            // Null and empty lists both take this branch, which reuses the wait view to show the
            // empty icon and texts.
            if (this.activity.items == null || this.activity.items.size() < 1) {
                this.activity.findViewById(R.id.localDataWaitView).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.empty_icon);
                ((TextView) this.activity.findViewById(R.id.localDataWaitText)).setText(R.string.Empty);
                ((TextView) this.activity.findViewById(R.id.localDataWaitTextMore)).setText(R.string.OpenAutoBackup);
            } else {
                this.activity.findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
                this.activity.findViewById(R.id.dataView).setVisibility(View.VISIBLE);
                // These calls run after the data view is made visible and before initViews.
                DataDetailActivity.access$3000(this.activity);
                DataDetailActivity.access$3100(this.activity);
                this.activity.initViews();
            }
        }
    }
}
