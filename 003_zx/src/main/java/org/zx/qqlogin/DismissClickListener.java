/*
 * Button listener holding a BindWithoutTokenTask; its onClick does nothing, so a click only lets
 * the dialog close.
 */
package org.zx.qqlogin;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final BindWithoutTokenTask task;
    DismissClickListener(BindWithoutTokenTask task)
    {
       this.task = task;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }


}
