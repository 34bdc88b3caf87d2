/*
 * Closes the owning popup, then hands the clicked row, tagged with its string resource id, to the
 * menu's listener.
 */
package com.talletia.backup.view;

import android.view.View;

public class PopupItemClickListener
    implements android.view.View.OnClickListener
{

    final OptionMenuPopup menu;

    public PopupItemClickListener(OptionMenuPopup menu)
    {
        this.menu = menu;
    }

    public void onClick(View view)
    {
        menu.popupWindow.dismiss();
        menu.itemClickListener.onClick(view);
    }
}
