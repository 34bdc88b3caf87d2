/*
 * Forwards a tap's list position to the presenter, then refreshes the adapter and the activity's
 * selection UI, in that order, so both reflect the presenter's updated state.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.AdapterView;

class AppsShareItemClickListener implements AdapterView.OnItemClickListener {
    final AppsShareActivity activity;

    AppsShareItemClickListener(final AppsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        this.activity.presenter.handlerItemClick(n);
        this.activity.adapter.notifyDataSetChanged();
        this.activity.updateSelectionUi();
    }
}
