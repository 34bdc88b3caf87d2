/*
 * Forwards a tap on a row's repair button to the activity, identifying the row by its icon
 * resource id.
 */
package com.talletia.backup.activity;

import android.view.View;

class DetectionItemClickListener implements View.OnClickListener {
    final DetectionItemView item;

    DetectionItemClickListener(DetectionItemView item) {
        super();
        this.item = item;
    }

    public void onClick(View view) {
        this.item.activity.itemRepaire(this.item.iconResId);
    }
}
