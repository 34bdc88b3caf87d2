/*
 * Binds two-line rows with a bitmap icon, a check box and a status to the icon_twoline_checkbox
 * layout, each row a Map keyed by the KEY_ constants. getView inflates a row or reuses one, and
 * caches its child views in a TwoLineCheckHolder kept both as the row's tag and in the shared
 * holder field. It fills in the text, icon and check state, then calls bindProgress, which works
 * through that field. The state branches set visibilities explicitly because rows are recycled.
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

public class TwoLineCheckAdapter extends BaseAdapter {

    private Context context = null;

    private LayoutInflater inflater;

    // the list for adapter showing
    private List items = null;

    public static final String KEY_IMAGE_PATH = "item_image_path";

    public static final String KEY_TEXT = "item_text";

    public static final String KEY_SELECTED = "item_selected";

    public static final String KEY_INFO = "item_info";

    public static final String KEY_IMAGE_BITMAP = "item_image_bitmap";
    
    public static final String KEY_IMAGE_STATE = "imageState";
    
    public static final String KEY_INDEX = "item_index";

    public static final String KEY_PROGRESS_RATIO = "progessRatio";

    /**
     * Holds the holder of the row bound most recently; bindProgress reads it, so getView must set
     * it first for the same row.
     */
    TwoLineCheckHolder holder = null;

    /**
     * The list is stored as given, not copied; a null list makes getCount report 0.
     */
    public TwoLineCheckAdapter(Context context, List items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int arg0) 
    {
        return null;
    }

    @Override
    public long getItemId(int arg0) 
    {
        return 0;
    }

    /**
     * Shows a row's move state. A null state disables the progress bar and shows the check box.
     * Any other state hides the check box, and only "failed" shows it again.
     */
    private void bindProgress(int position, View view) {
        String imageState = (String)((Map)this.items.get(position)).get(KEY_IMAGE_STATE);
        // The ratio is parsed as a whole number, so "45" gives setProgress(45) in the waiting
        // state, and non-numeric text throws NumberFormatException.
        String ratio = (String)((Map)this.items.get(position)).get(KEY_PROGRESS_RATIO);
        // The bar is looked up on each bind rather than cached at inflation.
        this.holder.progressBar = (CircleProgressBar)view.findViewById(R.id.itemProBar);
        // The icon is hidden first so that the null, waiting and unrecognised states, which never
        // set it, don't show an icon left from the row's previous item.
        this.holder.waitAnimation.setVisibility(View.GONE);

        // This branch does not set the bar's visibility, so a reused row keeps whatever visibility
        // the bar last had.
        if (imageState == null) {
            this.holder.progressBar.setEnable(false);
            this.holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            this.holder.progressBar.setEnable(true);

            this.holder.checkBox.setVisibility(View.GONE);

            if (imageState.equals("waiting")) {
                this.holder.progressBar.setText("");
                this.holder.progressBar.setVisibility(View.VISIBLE);
                int progress = 0;
                if (ratio != null) {
                    progress = Integer.parseInt(ratio);
                }
                this.holder.progressBar.setProgress(progress);
            } else if (imageState.equals("failed")) {
                this.holder.checkBox.setVisibility(View.VISIBLE);
                this.holder.progressBar.setVisibility(View.GONE);

                this.holder.waitAnimation.setVisibility(View.VISIBLE);
                this.holder.waitAnimation.setBackgroundResource(R.drawable.z_progress_failed);
            } else if (imageState.equals("success")) {
                this.holder.progressBar.setText("");
                // Progress is set to 100 even though the bar is then hidden; the success icon
                // takes its place.
                this.holder.progressBar.setProgress(100);
                this.holder.progressBar.setVisibility(View.GONE);
                
                this.holder.waitAnimation.setVisibility(View.VISIBLE);
                this.holder.waitAnimation.setBackgroundResource(R.drawable.z_progress_success);
            } 
            else 
            {
                // Any other state hides the bar but keeps its space, and the status icon stays
                // hidden from the reset above.
                this.holder.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new TwoLineCheckHolder(this);
            convertView = inflater.inflate(R.layout.icon_twoline_checkbox, null);
            // The gallery marker is made visible once at inflation and nothing else changes it, so
            // every row shows it.
            View galleryFlag = convertView.findViewById(R.id.iv_galleryAssisted);
            galleryFlag.setVisibility(View.VISIBLE);
            this.holder.icon = (ImageView)convertView.findViewById(R.id.appIcon);
            this.holder.appName = (TextView)convertView.findViewById(R.id.textApp);
            this.holder.sizeText = (TextView)convertView.findViewById(R.id.textSize);
            this.holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
            this.holder.waitAnimation = (ImageView)convertView.findViewById(R.id.list_item_wait_animation);
            convertView.setTag(this.holder);
        } else {
            this.holder = (TwoLineCheckHolder)convertView.getTag();
        }

        // These literal keys equal KEY_TEXT, KEY_IMAGE_BITMAP and KEY_INFO, so renaming those
        // constants means changing these strings too.
        this.holder.appName.setText((String)((Map)this.items.get(position)).get("item_text"));
        this.holder.icon.setImageBitmap((Bitmap)((Map)this.items.get(position)).get("item_image_bitmap"));
        this.holder.sizeText.setText((String)((Map)this.items.get(position)).get("item_info"));

        // item_selected must hold a Boolean. Setting it on each bind replaces the check state left
        // by the row's previous item.
        boolean isChecked = ((Boolean)((Map)this.items.get(position)).get("item_selected"))
                .booleanValue();
        this.holder.checkBox.setChecked(isChecked);

        bindProgress(position, convertView);

        return convertView;
    }
}
