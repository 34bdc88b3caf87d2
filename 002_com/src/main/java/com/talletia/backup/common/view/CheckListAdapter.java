/*
 * Turns a list of maps into rows for a check list, where each map is either a category header or a
 * checkable item. A map with no KEY_POSITION entry is drawn as a header, with its type title and
 * divider line. Any other map shows its icon, checkbox and title. getView inflates layoutRes only
 * when no recycled row is offered, and caches the row's children in a ViewHolder stored as the
 * row's tag.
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

public class CheckListAdapter extends BaseAdapter {
    /**
     * Keys read from each item map. KEY_POSITION is only tested for presence, and that test
     * decides whether the row is a header or an item.
     */
    public static final String KEY_ICON_ID = "icon_id";
    public static final String KEY_ICON_DRAWABLE = "icon_drawable";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CHECKED = "checked";
    public static final String KEY_POSITION = "position";
    
    /**
     * Each element must be a Map keyed by the constants above, because getView casts every entry
     * to Map.
     */
    private List items = null;
    
    private LayoutInflater inflater;
    
    private int layoutRes;
    
    public CheckListAdapter(Context context, int layoutRes, List items) {
        inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.items = items;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating without a parent leaves the row's size to the list that shows it.
            convertView = inflater.inflate(layoutRes, null);
            
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.typeTitle = (TextView) convertView.findViewById(R.id.type_title);
            viewHolder.line = (TextView) convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        if((Integer) ((Map) items.get(position)).get(KEY_POSITION) == null){  //分类标题没有position
            // Both branches set the visibility of all five views, because a recycled row may last
            // have shown the other kind of row.
            viewHolder.typeTitle.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.GONE); 
            
            viewHolder.typeTitle.setText((String)((Map) items.get(position)).get(KEY_TITLE));
        }else{
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE); 
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.typeTitle.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.GONE);
            Drawable tempDrawable = (Drawable) ((Map) items.get(position)).get(KEY_ICON_DRAWABLE);
            if(tempDrawable != null){
                viewHolder.icon.setBackgroundDrawable(tempDrawable); 
            }
            // The icon id is applied after the drawable, so when a map holds both, the resource
            // background replaces the drawable.
            Integer tempId = (Integer) ((Map) items.get(position)).get(KEY_ICON_ID);
            if(tempId != null){
                viewHolder.icon.setBackgroundResource(tempId); 
            }            
            // This Boolean is unboxed, so every item map that has a position must also hold a
            // Boolean under KEY_CHECKED.
            boolean checked = (Boolean) ((Map) items.get(position)).get(KEY_CHECKED);
            viewHolder.checkBox.setChecked(checked);
            viewHolder.title.setText((String)((Map) items.get(position)).get(KEY_TITLE));            
        }
        
        return convertView;
    }

}
