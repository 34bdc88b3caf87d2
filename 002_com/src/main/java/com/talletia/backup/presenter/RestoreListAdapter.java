/*
 * Binds a list of string-keyed maps to rows inflated from a caller-supplied layout, showing
 * "title" and "notes" in two text views and, in three-line mode, "notes2" in a third. Rows are
 * recycled through a view holder stored as the view's tag, and the mode fixed at construction
 * drives both one-time row setup and per-row text.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

import java.util.List;
import java.util.Map;

public class RestoreListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Shared across calls and reassigned at the start of each getView, so the private helpers must
     * only run after that assignment.
     */
    private ViewHolder holder = null;
    private List<Map<String, Object>> mapList = null;
    private int layoutId;
    public final static int TWO_LINE_TYPE = 0;
    public final static int THREE_LINE_TYPE = 1;
    /**
     * Only THREE_LINE_TYPE fills info2, and only TWO_LINE_TYPE hides it; any other value leaves
     * info2 visible but unfilled.
     */
    private int lineType = TWO_LINE_TYPE;

    public RestoreListAdapter(Context context, int layoutId, List<Map<String, Object>> mapList, int lineType) {
        this.mInflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.mapList = mapList;
        this.lineType = lineType;
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mapList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(layoutId, null);
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.info2 = (TextView) convertView.findViewById(R.id.info2);
            // Runs only for newly inflated rows, and recycled rows keep these settings, which
            // stays correct because lineType never changes after construction.
            initViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setDataBackupView(position, convertView);

        return convertView;
    }

    private void setDataBackupView(int position, View convertView) {

        // Each value is cast to String, so a non-String value stored under one of these keys
        // throws ClassCastException.
        holder.name.setText((String) mapList.get(position).get("title"));
        holder.info.setText((String) mapList.get(position).get("notes"));

        if (lineType == THREE_LINE_TYPE) {
            holder.info2.setText((String) mapList.get(position).get("notes2"));
        }
    }

    private void initViewHolder() {
        if (lineType == TWO_LINE_TYPE) {
            holder.info.setSingleLine(false);
            holder.info2.setVisibility(View.GONE);
        }
    }

    public final class ViewHolder {
        public TextView name;
        public TextView info;
        public TextView info2;
    }

}
