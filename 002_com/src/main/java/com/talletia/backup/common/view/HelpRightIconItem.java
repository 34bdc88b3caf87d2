/*
 * A reusable help row built from the help_right_icon_item layout: an icon, a title, an info line
 * and an optional extra line ("more"). The XML constructor inflates the layout straight into this
 * view. The resource-id constructor inflates a detached copy, adds it as a child and fills it at
 * once. The setters then replace single parts. setMoreViewText also turns the extra line into a
 * tappable link.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

public class HelpRightIconItem extends LinearLayout {
    private ImageView image; //icon
    private TextView title; //标题
    private TextView info; //内容
    private TextView more; //与前两行无法在同一行显示的内容

    public HelpRightIconItem(Context context) {
        super(context);
    }

    public HelpRightIconItem(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the layout's children directly to this LinearLayout.
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.help_right_icon_item, this);

        image = (ImageView)findViewById(R.id.icon);
        title = (TextView)findViewById(R.id.title);
        info = (TextView)findViewById(R.id.info);
        more = (TextView)findViewById(R.id.more);
    }

    public HelpRightIconItem(Context context, int iconId,int titleId, int infoId, int moreId) {
        super(context);
        
        // With a null root the layout's own root layout_ parameters are not applied. addView then
        // gives it this view's default parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.help_right_icon_item,
                null);
        addView(view);
        
        image = (ImageView)view.findViewById(R.id.icon);
        title = (TextView)view.findViewById(R.id.title);
        // These lookups can go through this view because the inflated child was already added
        // above.
        info = (TextView)findViewById(R.id.info);
        more = (TextView)findViewById(R.id.more);
        
        image.setImageResource(iconId);
        title.setText(titleId);
        info.setText(infoId);
        
        // A moreId of 0 means no extra line, so the "more" view keeps the visibility the layout
        // gives it.
        if (moreId != 0) {
            more.setText(moreId);
            more.setVisibility(VISIBLE);
        }
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    public void setTitleViewText(int resId) {
        title.setText(resId);
    }

    public void setInfoViewText(int resId) {
        info.setText(resId);
    }

    /**
     * Visibility, text, clickability and listener are set together, so one call turns the extra
     * line into a visible tappable link.
     */
    public void setMoreViewText(int resId, View.OnClickListener moreListener) {
        more.setVisibility(VISIBLE);
        more.setText(resId);
        more.setClickable(true);
        more.setOnClickListener(moreListener);
    }
}
