/*
 * List adapter that turns a list of maps into rows, each showing an icon, a label and a checkbox.
 * getView hands every row to setRestoreView, which binds the map at that position. getCount and
 * getItem read straight from the same list, so the row count always matches its size.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

import java.util.List;
import java.util.Map;

public class CBSelectDbTypeViewAdapter extends SimpleAdapter {
    private static final String MAPFLD_CHECK = "checked";
    private static final String MAPFLD_DBNAME = "dbname";
    private static final String MAPFLD_ICON = "icon";
    private static final String MAPFLD_ISENABLED = "isEnabled";
    private LayoutInflater mInflater;
    /**
     * Kept alongside the copy given to the superclass; getCount, getItem and setRestoreView all
     * read this reference.
     */
    private List<? extends Map<String, ?>> list;
    private int layoutID;

    public CBSelectDbTypeViewAdapter(Context context, List<? extends Map<String, ?>> list, int layoutID, String[] dbRestoreFlds, int[] viewIDs) {
        super(context, list, layoutID, dbRestoreFlds, viewIDs);
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.layoutID = layoutID;
    }

    private View setRestoreView(int position, View convertView) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // three views are found once and cached in the row's tag. Later binds of a recycled row
        // reuse that ViewHolder instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(this.layoutID, null);
            holder.mImg = (ImageView) convertView.findViewById(R.id.cbDbIcon);
            holder.mText = (TextView) convertView.findViewById(R.id.cbTvDb);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cbCheckbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Disabled entries get a gray label and enabled ones black. The color is set on every bind
        // because a recycled row still carries the previous entry's color. Each map must hold a
        // Boolean under isEnabled; a missing value makes the unboxing throw.
        if (!((Boolean) ((Map) this.list.get(position)).get("isEnabled")).booleanValue()) {
            holder.mText.setTextColor(Color.GRAY);
        } else {
            holder.mText.setTextColor(Color.BLACK);
        }
        // The icon value must be an Integer resource id, and the dbname value must be a String.
        holder.mImg.setBackgroundResource(((Integer) ((Map) this.list.get(position)).get("icon")).intValue());
        holder.mText.setText((String) ((Map) this.list.get(position)).get("dbname"));
        // The checked flag is read once and applied to both setBackGroundColor and the checkbox,
        // so the two always agree for a row.
        boolean checked = ((Boolean) ((Map) this.list.get(position)).get("checked")).booleanValue();
        setBackGroundColor(convertView, checked);
        holder.mCheckBox.setChecked(checked);
        return convertView;
    }

    private void setBackGroundColor(View view, boolean checked) {
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        // Every position reports id 0, so item ids do not distinguish rows.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return setRestoreView(position, convertView);
    }

    public static final class ViewHolder {
        public CheckBox mCheckBox;
        public ImageView mImg;
        public TextView mText;
    }
}
