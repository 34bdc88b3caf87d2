/*
 * Click handler that dismisses the activity's dialog field. The dialog must be set before a click
 * arrives, or the call fails.
 */
package com.talletia.backup.activity;

import android.view.View;

class ContactUsDismissListener implements View.OnClickListener {
    final ContactUsActivity activity;

    ContactUsDismissListener(final ContactUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.dialog.dismiss();
    }
}
