/*
 * Binds a list of file rows, each a Map keyed by the KEY_ constants below, to inflated row views
 * for a list widget. getView inflates a row or reuses one, keeps its child views in a
 * FileListHolder stored as the row's tag, and fills in the name, size and check state. It then
 * calls bindProgress, which reads the same holder through the shared holder field to show the
 * row's transfer state. Because rows are recycled, the state branches set visibilities explicitly
 * instead of relying on the layout's defaults.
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

public class FileListAdapter extends BaseAdapter {
    private List items = null;

    /**
     * Holds the holder of the row bound most recently; bindProgress depends on getView having set
     * it for the same row first.
     */
    FileListHolder          holder          = null;

    private LayoutInflater  inflater;

    private int             layoutId;

    private int             viewType        = 0;
    
    private Context context;

    public static final String KEY_FILE_ICON = "fileIcon";
    
    public static final String KEY_FILE_NAME = "fileName";
    
    public static final String KEY_FILE_SIZE = "fileSize";
    
    public static final String KEY_FILE_STATE = "fileState";
    
    public static final String KEY_PROGRESS_RATIO = "progessRatio";    
    
    public static final String KEY_ITEM_CHECK = "itemCheck";

    /**
     * items must hold one Map per row; the list is stored as given, not copied, so getCount and
     * getView see later changes to it.
     */
    public FileListAdapter(Context context, int layoutId, List items, int viewType) {
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
        this.context = context;
        this.viewType = viewType;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    public long getItemId(int arg0) {
        return 0;
    }

    private void bindProgress(int position, View view) 
    {
        // Both values are optional Strings. The state picks a branch below, and the ratio is read
        // by Integer.parseInt, so "45" gives setProgress(45) and non-numeric text throws
        // NumberFormatException.
        String fileState = (String)((Map)this.items.get(position)).get(KEY_FILE_STATE);
        String ratio = (String)((Map)this.items.get(position)).get(KEY_PROGRESS_RATIO);
        // The bar is looked up on every bind rather than cached at inflation, and is stored in the
        // holder for the branches below.
        this.holder.progressBar
                = ((CircleProgressBar)view
                        .findViewById(R.id.itemProBar));

        // With no state the row stays selectable, with the bar visible but disabled and no status
        // icon.
        if (fileState == null) 
        {
            this.holder.progressBar.setEnable(false);
            this.holder.checkBox.setVisibility(View.VISIBLE);
            this.holder.progressBar.setVisibility(View.VISIBLE);
            this.holder.waitIcon.setVisibility(View.GONE);
        } 
        else 
        {
            this.holder.progressBar.setEnable(true);

            // Every non-null state hides the check box; only the "failed" branch shows it again.
            this.holder.checkBox.setVisibility(View.GONE);

            // A waiting row shows the bar with no text, and a missing ratio counts as 0.
            if (fileState.equals("waiting")) 
            {
                this.holder.progressBar.setText("");
                this.holder.progressBar.setVisibility(View.VISIBLE);
                this.holder.waitIcon.setVisibility(View.GONE);
                int progress = 0;
                if (ratio != null) 
                {
                    progress = Integer.parseInt(ratio);
                }

                this.holder.progressBar.setProgress(progress);
            } 
            else if (fileState.equals("failed")) 
            {
                // A failed row shows its check box again, and the failed icon takes the bar's
                // place.
                this.holder.checkBox.setVisibility(View.VISIBLE);
                this.holder.progressBar.setVisibility(View.GONE);

                this.holder.waitIcon.setVisibility(View.VISIBLE);
                this.holder.waitIcon.setBackgroundResource(R.drawable.z_progress_failed);
            } 
            else if (fileState.equals("success")) 
            {
                // Progress is set to 100 even though the bar is then hidden; the success icon
                // takes its place.
                this.holder.progressBar.setText("");
                this.holder.progressBar.setProgress(100);
                this.holder.progressBar.setVisibility(View.GONE);

                this.holder.waitIcon.setVisibility(View.VISIBLE);
                this.holder.waitIcon.setBackgroundResource(R.drawable.z_progress_success);
            } 
            else 
            {
                // An unrecognised state hides the bar but keeps its space; waitIcon is not set
                // here and keeps the visibility the reused row last had.
                this.holder.progressBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // A null convertView means there is no row to reuse, so the views are inflated and their
        // lookups cached in the tag.
        if (convertView == null) 
        {
            this.holder = new FileListHolder();
            convertView = this.inflater.inflate(this.layoutId, null);
            this.holder.icon = ((ImageView)convertView.findViewById(R.id.appIcon));
            this.holder.nameText = ((TextView)convertView.findViewById(R.id.textApp));
            this.holder.sizeText = ((TextView)convertView.findViewById(R.id.textSize));
            this.holder.checkBox = ((CheckBox)convertView.findViewById(R.id.checkBox));
            this.holder.waitIcon = ((ImageView)convertView.findViewById(R.id.list_item_wait_animation));

            convertView.setTag(this.holder);
        } 
        else 
        {

            // A reused row already carries the holder set as its tag when it was inflated.
            this.holder = ((FileListHolder)convertView.getTag());
        }

        // Every row gets the same fixed icon drawable, whatever its item holds.
        this.holder.icon.setBackgroundResource(R.drawable.z_music_ic);

        this.holder.nameText.setText((String)((Map)this.items.get(position)).get(KEY_FILE_NAME));
        this.holder.sizeText.setText((String)((Map)this.items.get(position)).get(KEY_FILE_SIZE));

        // KEY_ITEM_CHECK must map to a Boolean, because a missing entry throws
        // NullPointerException when unboxed. Setting it on every bind replaces the check state
        // left by the row's previous item.
        boolean isChecked = ((Boolean)((Map)this.items.get(position)).get(KEY_ITEM_CHECK)).booleanValue();
        this.holder.checkBox.setChecked(isChecked);

        // This call must come after the holder lookup above, since bindProgress works through
        // this.holder.
        bindProgress(position, convertView);

        return convertView;
    }
}
