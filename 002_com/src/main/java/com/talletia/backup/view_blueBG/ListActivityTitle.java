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

    /**
     * The title bar is inflated with appContext. If the activity has no action bar, the views are
     * still created, so the setters work but nothing is shown.
     */
    public ListActivityTitle(Activity context, Context appContext,
            View.OnClickListener listener)
    {
        ActionBar mAction = context.getActionBar();
        
        View mTitleActionBar = LayoutInflater.from(appContext)
            .inflate(R.layout.titlestyle, null);
        
        selectTextView = (TextView) mTitleActionBar
            .findViewById(R.id.selected_count);
        infoTextView = (TextView) mTitleActionBar.findViewById(R.id.info);        
        mSelectAllView = (LinearLayout) mTitleActionBar
            .findViewById(R.id.mark_all);
        mSelectAllView.setOnClickListener(listener);
        
        icon = (ImageView) mTitleActionBar.findViewById(R.id.icon);
        searchView = (SearchView) mTitleActionBar
            .findViewById(R.id.appsearch);
        // The search field starts hidden.
        searchView.setVisibility(View.GONE);
        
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

    public void setSelectTextView(String text)
    {
        selectTextView.setText(text);
    }
    
    public void setInfoTextView(String text)
    {
        this.infoTextView.setText(text);
    }
    
    /**
     * Despite the name, this always hides the info text and never shows it again.
     */
    public void setInfoTextViewVisibility() {
    	this.infoTextView.setVisibility(View.GONE);
	}
    
    /**
     * Chooses the selected or plain mark-all icon to match the current select-all state.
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
