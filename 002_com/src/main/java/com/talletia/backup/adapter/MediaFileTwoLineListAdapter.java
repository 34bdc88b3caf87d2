/*
 * Binds a list of maps that describe media files to rows built from a caller-supplied layout. Each
 * row shows a fixed music icon, the file name, the size, a checkbox and a transfer status. getView
 * inflates or recycles a row, caches its views in a ViewHolder tag and fills them from the map.
 * setMediaFileMoveState then picks checkbox, progress ring or result icon from the state string.
 * The layout must contain the ids appIcon, textApp, textSize, checkBox, list_item_wait_animation
 * and itemProBar, because each one is looked up by id. The holder field passes the current row's
 * views between the two methods, so they must run in that order.
 */
package com.talletia.backup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.mmi.R;
import com.talletia.backup.view.CircleProgressBar;

import java.util.List;
import java.util.Map;

public class MediaFileTwoLineListAdapter extends BaseAdapter
{
    public static final String MAP_TYPE_ICON = "fileIcon";
    public static final String MAP_TYPE_NAME = "fileName";
    public static final String MAP_TYPE_SIZE = "fileSize";
    public static final String MAP_TYPE_SELECT = "itemCheck";
    public static final String MAP_TYPE_STATE = "fileState";
    /**
     * Progress key holding a decimal integer string; it is parsed only when the state is
     * "waiting".
     */
    public static final String MAP_PROGRESS_RATIO = "progessRatio";

    /**
     * Must be non-null, since getCount and getItem call it without a check.
     */
    private List<Map<String, Object>> mapList = null;

    private LayoutInflater mInflater;
    private int layoutId;
    private Context curContext;
    ViewHolder holder = null;
    private int viewType = 0;

    /**
     * resId is the row layout inflated for every new row; lv is stored as viewType.
     */
    public MediaFileTwoLineListAdapter(Context context, int resId,
            List<Map<String, Object>> mList, int lv)
    {
        mInflater = LayoutInflater.from(context);
        this.layoutId = resId;
        this.mapList = mList;
        this.curContext = context;
        this.viewType = lv;
    }

    @Override
    public int getCount()
    {
        return mapList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position's map itself rather than a copy, so callers can read or change its
        // keys.
        return mapList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {

            holder = new ViewHolder();
            convertView = mInflater.inflate(layoutId, null);
            holder.Icon = (ImageView) convertView.findViewById(R.id.appIcon);
            holder.Name = (TextView) convertView.findViewById(R.id.textApp);
            holder.Size = (TextView) convertView.findViewById(R.id.textSize);
            holder.CheckBox =
                    (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.waitingImage =
                    (ImageView) convertView
                            .findViewById(R.id.list_item_wait_animation);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row gets the same music icon as a background resource; MAP_TYPE_ICON is not read
        // here.
        holder.Icon.setBackgroundResource(R.drawable.z_music_ic);
        holder.Name.setText((String) mapList.get(position).get(MAP_TYPE_NAME));
        holder.Size.setText((String) mapList.get(position).get(MAP_TYPE_SIZE));
        // Casts and unboxes the Boolean stored under MAP_TYPE_SELECT.
        Boolean bCheck =
                (Boolean) (mapList.get(position).get(MAP_TYPE_SELECT));
        holder.CheckBox.setChecked(bCheck);
        setMediaFileMoveState(position,convertView);
        return convertView;
    }

    private void setMediaFileMoveState(int position,View convertView)
    {

        String strState =
                (String) mapList.get(position).get(MAP_TYPE_STATE);
        String strProgress =
                (String) mapList.get(position).get(MAP_PROGRESS_RATIO);
        int iProgressRetio = 0;

        // The ring is looked up on every bind and stored into the shared holder before the state
        // branches use it.
        this.holder.itemProgressBar =
                (CircleProgressBar) convertView.findViewById(R.id.itemProBar);

        // With no state the checkbox is shown and the result icon is hidden.
        if (strState == null)
        {

            holder.itemProgressBar.setEnable(false);
            holder.CheckBox.setVisibility(View.VISIBLE);
            holder.waitingImage.setVisibility(View.GONE);

        }
        else
        {
            holder.itemProgressBar.setEnable(true);
            holder.CheckBox.setVisibility(View.GONE);
            // Waiting: the ring shows the parsed progress, for example "70" gives 70 and a missing
            // value gives 0; the result icon is hidden.
            if (strState.equals("waiting"))
            {
                holder.itemProgressBar.setText("");
                holder.itemProgressBar.setVisibility(View.VISIBLE);
                holder.waitingImage.setVisibility(View.GONE);
                if (strProgress != null)
                {
                    iProgressRetio = Integer.parseInt(strProgress);
                }
                holder.itemProgressBar.setProgress(iProgressRetio);
            }
            else if (strState.equals("failed"))
            {
                // Failed: the checkbox reappears, the ring is hidden and the failed icon is shown.
                holder.CheckBox.setVisibility(View.VISIBLE);
                holder.itemProgressBar.setVisibility(View.GONE);
                holder.waitingImage.setVisibility(View.VISIBLE);
                holder.waitingImage
                        .setBackgroundResource(R.drawable.z_progress_failed);

            }
            else if (strState.equals("success"))
            {
                // Success: the ring is set to 100 and hidden, and the success icon is shown.
                holder.itemProgressBar.setText("");
                holder.itemProgressBar.setProgress(100);
                holder.itemProgressBar.setVisibility(View.GONE);
                holder.waitingImage.setVisibility(View.VISIBLE);
                holder.waitingImage
                        .setBackgroundResource(R.drawable.z_progress_success);

            }
            else
            {
                // Unknown states keep the ring's space but make it invisible, leave the result
                // icon unchanged and keep the checkbox hidden.
                holder.itemProgressBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Static, so a holder needs no adapter instance; it is attached to each row as its tag.
     */
    public static final class ViewHolder
    {
        public ImageView Icon;
        public TextView Name;
        public TextView Size;
        public CheckBox CheckBox;
        public CircleProgressBar itemProgressBar;
        public ImageView waitingImage;
    }
}
