/*
 * Builds and shows a popup list of menu entries for an activity. The constructor inflates the
 * layout. getPopupWindow binds a fresh adapter to the list and creates the window once, and
 * showMenu or showMenuAt then display it. Row clicks dismiss the window and pass the row to the
 * listener given here.
 */
package com.talletia.backup.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talletia.backup.mmi.R;

import java.util.List;

public class OptionMenuPopup {
	 
    /**
     * Width in density-independent units, scaled to pixels when the window is first built.
     */
    private final int popupWidth = 90;
    private View contentView;
    Activity activity;
    final List items;
    PopupWindow popupWindow;
    View.OnClickListener itemClickListener;
    private ListView menuListView;


    public OptionMenuPopup(Activity activity, List items, android.view.View.OnClickListener itemClickListener)
    {
        this.activity = activity;
        this.items = items;
        this.itemClickListener = itemClickListener;
        contentView = LayoutInflater.from(activity).inflate(R.layout.z_option_menu_popupwindow_layout, null);
    }

    public PopupWindow getPopupWindow()
    {
       menuListView = (ListView)contentView.findViewById(R.id.options_menu_list_view);
        OptionMenuAdapter adapter = new OptionMenuAdapter(this);
        menuListView.setAdapter(adapter);
        if(popupWindow == null)
        {
        	 DisplayMetrics dm = new DisplayMetrics();
             activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
             // For example, density 2.0 gives 90 * 2.0 = 180 pixels, while the height follows the
             // content.
             int width = (int) (popupWidth * dm.density);
             popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
           
        }
        return popupWindow;
    }

    public void showMenu(View view)
    {
        showMenuAt(view, 0, 0, 0);
    }

    /**
     * Call getPopupWindow first, since only it creates popupWindow.
     */
    public void showMenuAt(View view, int gravity, int x, int y)
    {
    	
    	popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
       // All zeros means a drop-down below the anchor, which is what showMenu asks for.
       if (gravity == 0 && x == 0 && y == 0)
           popupWindow.showAsDropDown(view);
       else
           popupWindow.showAtLocation(view, gravity, x, y);
    }

}
