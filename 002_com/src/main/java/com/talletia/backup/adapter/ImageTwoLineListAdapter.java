/*
 * Binds a list of string-keyed maps to list rows that show an image, a title, an info line, a
 * checkbox and a transfer status. Callers fill each map under the MAP_ constant keys. getView
 * inflates or recycles a row, caches its child views in a ViewHolder stored as the row's tag, and
 * copies the map values into them. setMediaFileMoveState then switches between checkbox, progress
 * ring and result icon based on the map's state string. The shared holder field carries the
 * current row's views from getView into setMediaFileMoveState, so the two must run in that order
 * on the same thread.
 */
package com.talletia.backup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class ImageTwoLineListAdapter extends BaseAdapter
{
    public static final String MAP_TYPE_TEXT = "item_text";

    public static final String MAP_TYPE_INFO = "item_info";

    /**
     * Key for the state string: null, "waiting", "failed" and "success" each get their own layout,
     * and any other non-null value makes the progress ring invisible.
     */
    public static final String MAP_TYPE_IMAGE_STATE = "imageState";

    /**
     * Key for the progress value, read only in the "waiting" state and parsed with
     * Integer.parseInt, so it must hold a plain decimal integer string.
     */
    public static final String MAP_PROGRESS_RATIO = "progessRatio";

    public static final String MAP_TYPE_BITMAP = "item_image_bitmap";

    public static final String MAP_TYPE_PATH = "item_image_path";

    /**
     * Key for a Boolean checked flag, which getView casts and unboxes directly.
     */
    public static final String MAP_TYPE_SELECT = "item_selected";

    public static final String MAP_TYPE_ITEM_INDEX = "item_index";

    private Context context = null;

    private List<Map<String, Object>> list = null;

    private LayoutInflater mInflater;

    /**
     * Views of the row most recently bound; reassigned on every getView call and read by
     * setMediaFileMoveState.
     */
    ViewHolder holder = null;

    public ImageTwoLineListAdapter(Context context, List<Map<String, Object>> list)
    {
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list view shows no rows.
        return this.list != null ? this.list.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated once and its child views are looked up once; a recycled row reuses
        // the holder saved in its tag, which avoids repeated findViewById calls.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView =
                    this.mInflater.inflate(R.layout.icon_twoline_checkbox, null);
            // Only newly inflated rows are made visible here; recycled rows keep whatever
            // visibility they already have.
            convertView.findViewById(R.id.iv_galleryAssisted)
                    .setVisibility(View.VISIBLE);
            holder.image = (ImageView) convertView.findViewById(R.id.appIcon);
            holder.title = (TextView) convertView.findViewById(R.id.textApp);
            holder.info = (TextView) convertView.findViewById(R.id.textSize);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.waitingImage =
                    (ImageView) convertView
                            .findViewById(R.id.list_item_wait_animation);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rewritten on each call because a recycled row still shows the previous
        // item's values.
        holder.title.setText((String) list.get(position).get(MAP_TYPE_TEXT));
        holder.image.setImageBitmap((Bitmap) list.get(position)
                .get(MAP_TYPE_BITMAP));
        holder.info.setText((String) list.get(position).get(MAP_TYPE_INFO));

        Boolean bCheck =
                (Boolean) (list.get(position).get(MAP_TYPE_SELECT));
        holder.checkbox.setChecked(bCheck);
        setMediaFileMoveState(position,convertView);
        return convertView;
    }

    private void setMediaFileMoveState(int position,View convertView)
    {
        String strState =
                (String) list.get(position).get(MAP_TYPE_IMAGE_STATE);
        String strProgress =
                (String) list.get(position).get(MAP_PROGRESS_RATIO);
        int iProgressRetio = 0;

        // The progress ring is looked up on each bind rather than once with the other holder
        // views.
        this.holder.itemProgressBar =
                (CircleProgressBar) convertView.findViewById(R.id.itemProBar);

        // With no state the ring is disabled, the checkbox is shown and the result icon is
        // hidden.
        if (strState == null)
        {

            holder.itemProgressBar.setEnable(false);
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.waitingImage.setVisibility(View.GONE);

        }
        else
        {
            holder.itemProgressBar.setEnable(true);
            holder.checkbox.setVisibility(View.GONE);
            // Shows the ring with the parsed progress: "45" sets it to 45, and a missing value
            // sets it to 0; the result icon is hidden.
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
                // Unlike the other non-null states, a failed item shows its checkbox again next to
                // the failed icon.
                holder.checkbox.setVisibility(View.VISIBLE);

                holder.itemProgressBar.setVisibility(View.GONE);
                holder.waitingImage.setVisibility(View.VISIBLE);
                holder.waitingImage
                        .setBackgroundResource(R.drawable.z_progress_failed);

            }
            else if (strState.equals("success"))
            {
                holder.itemProgressBar.setText("");
                // The ring is set to 100 and then hidden, and the success icon takes its place.
                holder.itemProgressBar.setProgress(100);
                holder.itemProgressBar.setVisibility(View.GONE);
                holder.waitingImage.setVisibility(View.VISIBLE);
                holder.waitingImage
                        .setBackgroundResource(R.drawable.z_progress_success);

            }
            else
            {
                // Any other state keeps the ring's space with INVISIBLE, leaves the result icon as
                // it was and keeps the checkbox hidden.
                holder.itemProgressBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Per-row cache of child view references, attached to the row as its tag.
     */
    public final class ViewHolder
    {
        public ImageView image;
        public TextView title;
        public TextView info;
        public TextView size;
        public CheckBox checkbox;
        public CircleProgressBar itemProgressBar;
        public ImageView waitingImage;
    }
}
