/*
 * Feeds an OptionMenuPopup's items into its list, one row per entry. Each entry is a string
 * resource id. The row shows that string, carries the id as its tag, and gets a click listener
 * that closes the popup and forwards the row.
 */
package com.talletia.backup.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

class OptionMenuAdapter extends BaseAdapter
{

    final OptionMenuPopup menu;

    public OptionMenuAdapter(OptionMenuPopup menu)
    {
        super();
        this.menu = menu;
    }

    public int getCount()
    {
        return menu.items.size();
    }

    public Object getItem(int i)
    {
        return menu.items.get(i);
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
       View itemView = view;
        if(view == null)
            itemView = LayoutInflater.from(menu.activity).inflate(R.layout.z_option_menu_item, null,true);
        // The position is replaced by the entry's resource id, so the tag set below is the id, not
        // the index.
        i = ((Integer)menu.items.get(i)).intValue();
                TextView textView = (TextView)itemView.findViewById(R.id.operation);
                textView.setText(menu.activity.getString(i));
        itemView.setOnClickListener(new PopupItemClickListener(menu));
        itemView.setTag(Integer.valueOf(i));
        return itemView;
    }
}
