/*
 * Binds grid cells for media items, each a Map keyed by the KEY_ constants, to the
 * media_image_item layout. getView inflates a cell only when none is offered for reuse and stores
 * a MediaImageHolder with the cell's five child views as its tag. The holder is local to each
 * call, so no state is shared between calls. Each bind sets the text, bitmap, info text,
 * folder-type icon and selection mark from the cell's Map.
 */
package com.talletia.backup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

import java.util.List;
import java.util.Map;

public class MediaGridAdapter extends BaseAdapter {

    private Context context = null;

    private LayoutInflater inflater;

    // list for adapter showing
    private List items = null;

    public static final String KEY_IMAGE_PATH = "item_image_path";

    public static final String KEY_TEXT = "item_text";

    public static final String KEY_SELECTED = "item_selected";

    public static final String KEY_INFO = "item_info";

    public static final String KEY_IMAGE_BITMAP_TYPE = "item_image_bitmap_type";
    
    public static final String KEY_IMAGE_BITMAP = "item_image_bitmap";

    public MediaGridAdapter(Context context, List items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaImageHolder holder = null;
        if (convertView == null) {
            holder = new MediaImageHolder(this);
            convertView = inflater.inflate(R.layout.media_image_item, null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            holder.textView = (TextView)convertView.findViewById(R.id.imageText);
            holder.infoText = (TextView)convertView.findViewById(R.id.info);
            holder.folderTypeIcon = (ImageView)convertView.findViewById(R.id.folderType);
            holder.markView = (ImageView)convertView.findViewById(R.id.markView);
            convertView.setTag(holder);
        } else {
            holder = (MediaImageHolder)convertView.getTag();
        }
        holder.textView.setText((String)((Map)items.get(position)).get(KEY_TEXT));
        // The bitmap is taken ready-made from the Map; a null value leaves the image view empty.
        holder.imageView.setImageBitmap((Bitmap)((Map)items.get(position)).get(KEY_IMAGE_BITMAP));
        holder.infoText.setText((String)((Map)items.get(position)).get(KEY_INFO));
        // KEY_IMAGE_BITMAP_TYPE holds an Integer drawable resource id, not a bitmap, and it must
        // be present because unboxing null throws.
        holder.folderTypeIcon.setImageResource((Integer)((Map)items.get(position))
                .get(KEY_IMAGE_BITMAP_TYPE));
        // The mark is shown only when KEY_SELECTED is true and hidden otherwise, so a reused cell
        // never keeps the previous item's mark. The key must hold a Boolean.
        if (((Boolean)((Map)items.get(position)).get(KEY_SELECTED)).booleanValue() == true) {
            holder.markView.setVisibility(View.VISIBLE);
        } else {
            holder.markView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
