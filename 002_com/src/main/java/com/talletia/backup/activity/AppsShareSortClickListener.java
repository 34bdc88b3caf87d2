/*
 * Turns a tap on a sort option into a sort index for the presenter and shows that option's label
 * in the sort header.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class AppsShareSortClickListener implements View.OnClickListener {
    final AppsShareActivity activity;

    AppsShareSortClickListener(final AppsShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        int n = 0;
        // The tag must be one of the sort string resource ids. A null tag throws when the switch
        // unboxes it, and any other id selects index 0 but is still used as the header text.
        final Integer n2 = (Integer) view.getTag();
        switch (n2) {
        default: {
            n = 0;
            break;
        }
        case R.string.sortappby1: {
            n = 1;
            break;
        }
        case R.string.sortappby2: {
            n = 2;
            break;
        }
        case R.string.sortappby3: {
            n = 3;
            break;
        }
        }
        this.activity.presenter.createSortSingleChoice(n, this.activity.adapter);
        ((TextView) this.activity.findViewById(R.id.localDataTopSort)).setText((int) n2);
    }
}
