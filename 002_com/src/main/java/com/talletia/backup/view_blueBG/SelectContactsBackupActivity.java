/*
 * Shows the device contacts as a checkable list so the user can choose which to back up, then
 * passes the chosen contact IDs to SelectContactsBakInfoActivity. onCreate starts
 * loadListDataTask, which fills mapList through SelectContactsBackupPresenter behind a waiting
 * dialog. When the task ends, it installs the adapter, the select-all title and the Next menu
 * item. A row counts as selected while its map holds the FLAG_SELECTED key. Row checkboxes, the
 * select-all control and Next all read and change that shared mapList, and selection changes
 * refresh the title text through setTitleAndMark.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.SelectContactsBackupPresenter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Activity for processing select contacts to backup
 */
public class SelectContactsBackupActivity extends ListActivity {
    /**
     * These are the keys used in each row map; FLAG_SELECTED marks a chosen row by its presence
     * alone, and its stored value is an empty string.
     */
    public static final String FIELD_NAME_MAP = "name";
    public static final String FIELD_CONTACT_ID_MAP = "id";
    public static final String FLAG_SELECTED = "Selected"; 
    private ContactsListAdapter simpleAdapter;

    private ListActivityTitle title;
    /**
     * Filled on the background thread; the adapter is attached only after filling has finished.
     */
    private List<Map<String, Object>> mapList = new LinkedList<Map<String, Object>>();
    private Context context;
    SelectContactsBackupPresenter presenter=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //如果没有执行主题则加载默认主题 
        boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if(!supportZteTheme){
            // setTheme runs before super.onCreate and setContentView so the views are built with
            // that theme.
            setTheme(R.style.TitleTheme);
        }
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
                      
        context = this;
        
        presenter = new SelectContactsBackupPresenter(context);

        // Contacts load off the main thread, and the list has no adapter until the task finishes.
        new loadListDataTask().execute();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

    }

    private View.OnClickListener nextItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            gotoNext();
        }
    };

    /**
     * go to next step
     */
    private void gotoNext() {
        // With nothing selected, the user gets a toast and no navigation.
        if (presenter.getSelectedCount(mapList) < 1){
            Toast.makeText(SelectContactsBackupActivity.this, R.string.Restore_NoSelected_Title,
                    Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            ArrayList<String> value = presenter.getSelectedContactsIDArrayList(mapList);
            // The next activity receives the selected IDs in its extras under the "id" key.
            bundle.putStringArrayList("id", value);
            intent.putExtras(bundle);
            intent.setClass(context, SelectContactsBakInfoActivity.class);
            context.startActivity(intent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_next, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before loading completes, or when there are no contacts, the Next item is removed from
        // the menu.
        if (null == mapList || mapList.size() <= 0) {
            menu.removeItem(R.id.next);
            return true;
        }        
        MenuItem item = menu.findItem(R.id.next);       
        // With an action view set, taps reach nextItemListener through that view rather than
        // through onOptionsItemSelected.
        bindMenuItemAction(this, item, nextItemListener);
        return true;
    }
    
    /**
     * Process menu for next
     * 
     * @param context
     * @param item
     * @param listener
     */
    private void bindMenuItemAction(Context context, MenuItem item, View.OnClickListener listener) {
        View view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.option_menu_style, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_menu_next);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(R.string.Next);
        view.setOnClickListener(listener);
        item.setActionView(view);
        item.setVisible(true);
    }

    /**
     * set custom style title for list
     */
    private void setCustomTitle() {
        // The title, and with it setTitleAndMark, exists only when at least one contact was
        // loaded; checkbox clicks need a row, so they always find a title.
        if (mapList.size() >= 1) {
            title = new ListActivityTitle(this, this, selectListener);
            title.setInfoTextViewVisibility();
            setTitleAndMark(false);
        }      
    }

    /**
     * set title with proper data
     * 
     * @param bMarkAll
     *            select all contacts or not
     */
    private void setTitleAndMark(boolean bMarkAll) {
        title.setSelectAllImage(bMarkAll);
        String spaceInfo = presenter.getTitleString(mapList);
        title.setSelectTextView(spaceInfo);
    }

    /**
     * handle select all button push
     * 
     * @param adapter
     *            data adapter
     * @return back mark or unmarked state
     */
    private boolean markAllClick(BaseAdapter adapter) {
        // Returns the state before the click: if all rows were selected, this is true and every
        // row is unmarked; otherwise every row is marked.
        boolean bDeleteMark = presenter.isSelectedAll(mapList);
        setMarkOrUnMark(adapter, !bDeleteMark);
        return bDeleteMark;
    }
    
    /**
     * mark all contacts in list
     * 
     * @param adapter
     *            data adapter
     */
    private void setMarkOrUnMark(final BaseAdapter adapter, boolean markAll) {
        presenter.setAllMarked(mapList, markAll);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean bRet = markAllClick(simpleAdapter);
            // Example: with 3 of 5 rows checked, markAllClick marks all rows and returns false, so
            // the select-all image is set to true.
            setTitleAndMark(!bRet);
        }
    };

    /**
     * Class for display all contacts with proper style
     */
    class ContactsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater; // LayoutInflater
        /**
         * A single field reused across calls: getView must assign it before setDataBackupView
         * reads it.
         */
        private ViewHolder holder = null; // ViewHolder
        private int layoutId; // layout id
        private Context context; // context
        

        /**
         * ViewHolder implemented
         */
        public final class ViewHolder {
            public CheckBox checkBox; // checkbox for contact
            public TextView name; // contact name text view
            
        }

        public ContactsListAdapter(Context context, int layoutId) {
            this.layoutId = layoutId;
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }
        
        @Override
        public int getCount() {
            return mapList.size();
        }

        @Override
        public Object getItem(int position) {
            return mapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 显示
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflated with a null parent, so the root layout's own layout params are not
                // applied.
                convertView = mInflater.inflate(this.layoutId, null);

                holder.name = (TextView) convertView.findViewById(R.id.title);

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

                convertView.setTag(holder);

            } else {
                // Recycled rows carry their ViewHolder as a tag, which avoids repeated
                // findViewById calls.
                holder = (ViewHolder) convertView.getTag();
            }

            setDataBackupView(position, convertView);

            return convertView;
        }

        /**
         * set proper data display
         * 
         * @param position
         *            mark position
         * @param convertView
         *            View
         */
        private void setDataBackupView(final int position, View convertView) {

            holder.name.setText((String) mapList.get(position).get(FIELD_NAME_MAP));

            holder.checkBox.setChecked(mapList.get(position)
                    .containsKey(FLAG_SELECTED));

            // A new listener is set on every bind because a recycled checkbox moves between
            // positions; pos ties this binding to its current row.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                private int pos = position;

                @Override
                public void onClick(View v) {

                    if (mapList.get(pos).containsKey(FLAG_SELECTED)) {

                        mapList.get(pos).remove(FLAG_SELECTED);
                        // Unchecking one row means not all are selected, so the select-all image
                        // is cleared without asking the presenter.
                        setTitleAndMark(false);
                    } else {
                        mapList.get(pos).put(FLAG_SELECTED, "");
                        // After checking, every row may now be selected, so the presenter decides
                        // the image state.
                        setTitleAndMark(presenter.isSelectedAll(mapList));
                    }

                }
            });

        }

    }
        
    /**
     * Async get listdata task
     */
    private class loadListDataTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A failure while building or showing the dialog is only logged, and dialog may then
            // stay null; the dismiss in onPostExecute is wrapped the same way.
            try {
                dialog = new ProgressDialog(context);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getString(R.string.Waiting_Message).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialog) {
                        // Cancelling the waiting dialog stops the load and closes the activity,
                        // instead of leaving a list with no data.
                        loadListDataTask.this.cancel(true);
                        finish();                      
                    }
                });
                dialog.show();
            } catch (Exception e) {
                Logging.e(e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {           
            presenter.createContactsMapList(mapList);            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logging.e(e.getMessage());
            }

            // The adapter reads mapList directly, so it is created only after the background fill.
            simpleAdapter = new ContactsListAdapter(SelectContactsBackupActivity.this, R.layout.t4_selectcontactslist);
            
            setListAdapter(simpleAdapter);

            setCustomTitle();
            
            //mapList为空时，显示提示没有列表数据
            TextView mEmpty = (TextView) findViewById(R.id.backup_empty);
            // The message text is always set, but the view is made visible only when there are no
            // rows.
            mEmpty.setText(R.string.BackResNoData);
            if (mapList == null || mapList.size() <= 0 )
                mEmpty.setVisibility(View.VISIBLE); 
            // Makes onPrepareOptionsMenu run again now that the size of mapList is known, so Next
            // appears only when contacts exist.
            invalidateOptionsMenu();
        }
    }

}
