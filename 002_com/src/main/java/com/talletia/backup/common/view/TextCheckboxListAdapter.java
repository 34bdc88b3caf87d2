/*
 * Adapts a list of maps into rows that are either section headers or checkable items, sharing one
 * row layout. Each map is read through the MAPFLD_ keys. A null "position" value marks a header,
 * which shows only its type title and divider line. Any other value marks an item with an icon,
 * title and checkbox. Views are recycled through a ViewHolder stored as the row's tag, so each
 * bind sets every visibility again.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

import java.util.List;
import java.util.Map;

public class TextCheckboxListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int layoutId;
    public static final String MAPFLD_TITLE = "title";
    public static final String MAPFLD_CHECK = "checked";
    public static final String MAPFLD_POSITION = "position";
    public static final String MAPFLD_ICON_DRAWABLE = "icon_drawable";
    public static final String MAPFLD_ICON_ID = "icon_id";

    /**
     * The caller's list is kept by reference; getCount and getView read it on each call.
     */
    private List<Map<String, Object>> mapList = null;

    public TextCheckboxListAdapter(Context context, int layoutId, List<Map<String, Object>> datas) {
        mInflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.mapList = datas;
    }

    public int getCount() {
        return mapList.size();
    }

    public Object getItem(int position) {
        return mapList.get(position);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Looks up all five child views once per inflated row; the layout passed to the
        // constructor must contain title, checkbox, item_icon, type_title and line.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(layoutId, null);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            
            holder.typeTitle = (TextView) convertView.findViewById(R.id.type_title);
            holder.line = (TextView) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // A recycled view may have shown the other kind of row, so both branches set all five
        // visibilities.
        if ( null == (Integer)mapList.get(position).get(MAPFLD_POSITION)) {
            holder.typeTitle.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.typeTitle.setText((String)mapList.get(position).get(MAPFLD_TITLE));
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.typeTitle.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            
            Drawable iconDrawable = (Drawable)mapList.get(position).get(MAPFLD_ICON_DRAWABLE);
            // A drawable is applied first and a resource id after it, so when a map holds both,
            // the resource id decides the icon.
            if (iconDrawable != null) {
                holder.icon.setBackgroundDrawable(iconDrawable);
            }
            
            Integer iconId = (Integer)mapList.get(position).get(MAPFLD_ICON_ID);
            if (iconId != null) {
                holder.icon.setBackgroundResource(iconId);
            }
            
            // Item maps must hold a Boolean under "checked"; a missing value unboxes null and
            // throws NullPointerException.
            boolean bCheck = (Boolean)mapList.get(position).get(MAPFLD_CHECK);
            holder.checkBox.setChecked(bCheck);
            
            holder.title.setText((String)mapList.get(position).get(MAPFLD_TITLE));
        }

        return convertView;
    }

    public final static class ViewHolder {
        public CheckBox checkBox;
        public TextView title,typeTitle, line;
        public ImageView icon;
    }

}
