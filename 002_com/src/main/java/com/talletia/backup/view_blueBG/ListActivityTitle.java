/*
 * Builds a list screen's title bar from R.layout.titlestyle: either inside a caller's
 * LinearLayout, through the first four constructors, or as the activity's action bar custom view,
 * through the last one. Each constructor fills the shared view fields through findViews, and the
 * setters then change the count text, info text, mark-all icon and visibilities. The search view
 * is always hidden.
 */
package com.talletia.backup.view_blueBG;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

public class ListActivityTitle
{

    private LinearLayout mSelectAllView = null;

    private TextView selectTextView = null;

    private TextView infoTextView = null;

    private ImageView icon = null;

    private SearchView searchView = null;

    private View titleView = null;

    private View menuView = null;

    /**
     * Title with only a back action: no mark-all listener and no menu.
     */
    public ListActivityTitle(Activity activity, View.OnClickListener backListener, LinearLayout host)
    {
        this(activity, null, host, backListener, null);
    }

    /**
     * Same result as the next constructor; only the order of the host and select parameters
     * differs.
     */
    public ListActivityTitle(Activity activity, LinearLayout host, View.OnClickListener selectListener,
            View.OnClickListener backListener)
    {
        this(activity, selectListener, host, backListener, null);
    }

    public ListActivityTitle(Activity activity, View.OnClickListener selectListener, LinearLayout host,
            View.OnClickListener backListener)
    {
        this(activity, selectListener, host, backListener, null);
    }

    /**
     * The title bar is inflated into host, the screen's own top view: a back area, the text, the
     * mark-all area and a menu icon that shows only when there is a menu listener.
     */
    public ListActivityTitle(Activity activity, View.OnClickListener selectListener, LinearLayout host,
            View.OnClickListener backListener, View.OnClickListener menuListener)
    {
        // attachToRoot is false so the layout gets params from host; the next line adds it.
        findViews(LayoutInflater.from(activity).inflate(R.layout.titlestyle, host, false));
        host.addView(titleView);
        mSelectAllView.setOnClickListener(selectListener);
        titleView.findViewById(R.id.appIconLinearLayout).setOnClickListener(backListener);
        menuView = titleView.findViewById(R.id.menu);
        menuView.setOnClickListener(menuListener);
        // With a null menu listener the menu icon is removed from the layout.
        menuView.setVisibility(menuListener == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The only place titleView and the part fields are set, so every constructor must call it
     * before any setter is used.
     */
    private void findViews(View mTitleActionBar)
    {
        titleView = mTitleActionBar;
        selectTextView = (TextView) mTitleActionBar
            .findViewById(R.id.selected_count);
        infoTextView = (TextView) mTitleActionBar.findViewById(R.id.info);
        mSelectAllView = (LinearLayout) mTitleActionBar
            .findViewById(R.id.mark_all);
        icon = (ImageView) mTitleActionBar.findViewById(R.id.icon);
        searchView = (SearchView) mTitleActionBar
            .findViewById(R.id.appsearch);
        searchView.setVisibility(View.GONE);
    }

    /**
     * Puts the title into the activity's action bar at full size and hides the logo and home. If
     * getActionBar returns null the views still exist and the setters work, but nothing is shown.
     * The menu icon keeps its layout default visibility.
     */
    public ListActivityTitle(Activity context, Context appContext,
            View.OnClickListener listener)
    {
        ActionBar mAction = context.getActionBar();
        
        View mTitleActionBar = LayoutInflater.from(appContext)
            .inflate(R.layout.titlestyle, null);
        
        findViews(mTitleActionBar);
        menuView = mTitleActionBar.findViewById(R.id.menu);
        mSelectAllView.setOnClickListener(listener);
        
        android.app.ActionBar.LayoutParams customNavParams = new android.app.ActionBar.LayoutParams(
            android.app.ActionBar.LayoutParams.MATCH_PARENT,
            android.app.ActionBar.LayoutParams.MATCH_PARENT);
        
        if (mAction != null) 
        {
            mAction.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            mAction.setCustomView(mTitleActionBar, customNavParams);
            mAction.setDisplayUseLogoEnabled(false);
            mAction.setDisplayShowHomeEnabled(false);
        }        
    }

    /**
     * Hides the whole mark-all container rather than just the clickable area.
     */
    public void setMarkAllLinearlayoutVisibilityGone()
    {
        titleView.findViewById(R.id.mark_all_linearlayout).setVisibility(View.GONE);
    }

    public void setmSelectAllViewVisibility(int visibility)
    {
        mSelectAllView.setVisibility(visibility);
    }

    /** visibility of the menu icon (View.VISIBLE, View.GONE...) */
    public void setMenuIcon(int visibility)
    {
        menuView.setVisibility(visibility);
    }

    public void setSelectTextView(String text)
    {
        selectTextView.setText(text);
    }
    
    public void setInfoTextView(String text)
    {
        this.infoTextView.setText(text);
    }
    
    /**
     * Only ever hides the info text; nothing here shows it again.
     */
    public void setInfoTextViewVisibility() {
    	this.infoTextView.setVisibility(View.GONE);
	}
    
    /**
     * true shows the selected mark-all image, and false the plain one.
     */
    public void setSelectAllImage(boolean isMarkAll)
    {
        if (isMarkAll)
        {
            icon.setImageResource(R.drawable.ic_markall_selected);
        }
        else
        {
            icon.setImageResource(R.drawable.ic_markall);
        }
    }    

}
