/*
 * Feeds a list widget whose rows each show a title, one or two notes lines and a checkbox, all
 * read from a list of maps keyed "title", "notes", "notes2" and "isSelected". The list asks for
 * the count, then calls getView for each row. New rows are inflated from the given layout, and
 * their child views are cached in a holder stored as the row's tag, so recycled rows skip the
 * lookups. The line type chosen at construction decides whether the second notes line appears.
 */
package com.talletia.backup.presenter;

import android.content.Context;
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

public class DataClearListAdapter extends BaseAdapter {
    /**
     * Shared field, reassigned on every getView call, so it only refers to the row currently being
     * bound.
     */
    private ViewHolder holder = null;
    /**
     * Each element must be a Map, since getView casts every item to one.
     */
    private List mapList = null;
    public static final int TWO_LINE_TYPE = 0;
    public static final int THREE_LINE_TYPE = 1;
    
    private int lineType = TWO_LINE_TYPE;
    private LayoutInflater mInflater = null;
    private int layoutId;
    private Context context = null;
    public DataClearListAdapter(Context context, int id, List data, int type) {
        mInflater = LayoutInflater.from(context);
        layoutId = id;
        mapList = data;
        lineType = type;
        this.context = context;
    }
    
    // Initialise the view
    private void initViewHolder() {
    	// Runs only when a row is first inflated, so recycled rows keep this setup.
    	// THREE_LINE_TYPE keeps the layout's own settings.
    	if (lineType == TWO_LINE_TYPE) {
    		// Two line display: the info text may wrap, the second info line is hidden
    		holder.info.setSingleLine(false);
    		holder.info2.setVisibility(View.GONE);
    	}
    }
    
    public int getCount() {
        return mapList.size();
    }

    public Object getItem(int i) {
        return mapList.get(i);
    }

    public long getItemId(int i) {    	
        // Every row reports the same id, 0.
        return 0;
    }
    
    // The core content for loading rows
    public View getView(int i, View v, ViewGroup p) {
        if (v == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(layoutId, null);
            holder.name = (TextView) v.findViewById(R.id.title);
            holder.info = (TextView) v.findViewById(R.id.info);
            holder.info2 = (TextView) v.findViewById(R.id.info2);
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            holder.newImage = (ImageView) v.findViewById(R.id.newImage);
            initViewHolder();
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // name
        holder.name.setText((String) ((Map) mapList.get(i)).get("title"));
        // info
        holder.info.setText((String) ((Map) mapList.get(i)).get("notes"));
        holder.info2.setText((String) ((Map) mapList.get(i)).get("notes2"));
        // Checked state
        boolean isSelected = ((Boolean) ((Map) mapList.get(i)).get("isSelected"));
        holder.checkBox.setChecked(isSelected);
        // Hidden on every bind, whatever the row's data.
        holder.newImage.setVisibility(View.GONE);
        return v;
    }

    /**
     * Caches the views of a list row
     */
    public final class ViewHolder {
        public TextView name;
        public TextView info;
        public TextView info2;
        public CheckBox checkBox;
        public ImageView newImage;
    }
  
}
