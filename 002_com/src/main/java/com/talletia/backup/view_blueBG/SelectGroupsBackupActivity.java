/*
 * Shows the contact groups as a checkbox list so the user can choose which to back up, then passes
 * the chosen group IDs and names to SelectContactsBakInfoActivity. An AsyncTask fills mapList
 * through the presenter behind a cancelable spinner, and only after it finishes are the adapter,
 * custom title and menu set up. Row checkboxes, the select-all control and the title count all
 * read and change the same mapList, where a row counts as selected while its map contains the
 * "Selected" key. The Next action appears in the menu only once the list is non-empty.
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
import android.view.MenuInflater;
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
import com.talletia.backup.presenter.SelectGroupsBackupPresenter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Show the group list
 */
public class SelectGroupsBackupActivity extends ListActivity
{

    private Context context;

    /**
     * Each map carries the group ID, name and member count under the constants below. Selection is
     * the presence of FLAG_SELECTED, whose value is never read.
     */
    private List<Map<String, Object>> mapList = new LinkedList<Map<String, Object>>();

    /**
     * Created only when at least one group exists, and it must exist before setTitleAndMark is
     * called.
     */
    private ListActivityTitle title;

    private ContactsListAdapter simpleAdapter;
    
    /**
     * These keys double as the bundle keys read by SelectContactsBakInfoActivity, so renaming them
     * breaks that hand-off.
     */
    public static final String FIELD_GROUP_ID_MAP="groupID";
    
    public static final String FIELD_NAME_MAP="groupName";
    
    public static final String FIELD_GROUP_NUMBER="groupNumber";
    
    public static final String FLAG_SELECTED="Selected";

    SelectGroupsBackupPresenter presenter=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if (!supportZteTheme)
        {
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.datarestorelayout);
        
        // Set empty list tips
        TextView tv = (TextView)findViewById(android.R.id.empty);
        tv.setText(getString(R.string.BackResNoData));
        
        context=this;
        
        presenter = new SelectGroupsBackupPresenter(context);
        
        // The list stays empty, and the menu has no Next item, until this task completes.
        new loadGroupsListTask().execute();

    }
    
    private class loadGroupsListTask extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog dialog = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                dialog = new ProgressDialog(context);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getString(R.string.Waiting_Message).toString());
                // Taps outside the spinner do not dismiss it. Cancelling it another way, such as
                // with the back key, stops the task and closes the activity.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        loadGroupsListTask.this.cancel(true);
                        SelectGroupsBackupActivity.this.finish();
                    }

                });
                dialog.show();
            }
            catch (Exception e)
            {
                Logging.e(e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Fills mapList on a background thread. No adapter is attached yet, so the ListView
            // does not read the list while it is being filled.
            presenter.createGroupsMapList(mapList);
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // Guarded because dialog stays null if creating it in onPreExecute threw.
                dialog.dismiss();
            }
            catch (Exception e)
            {
                Logging.e(e.getMessage());
            }

            simpleAdapter = new ContactsListAdapter(SelectGroupsBackupActivity.this,
                    R.layout.t4_selectcontactgroupslist);
            setListAdapter(simpleAdapter);

            setCustomTitle();
            // Forces onPrepareOptionsMenu to run again now that mapList has entries, so the Next
            // action is shown.
            invalidateOptionsMenu();
        }

    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        
    }
    
    // Adapter of the group list
    class ContactsListAdapter extends BaseAdapter
    {
        private Context context;

        private int layoutId;

        private LayoutInflater mInflater;

        /**
         * A single holder field is shared by getView and setDataBackupView; this works because
         * both run on the UI thread for one row at a time.
         */
        private ViewHolder holder = null;

        public ContactsListAdapter(Context context, int layoutId)
        {
            this.layoutId = layoutId;
            this.context = context;
            this.mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            return mapList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mapList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports ID 0, so rows are identified by position in mapList.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(layoutId, null);
                holder.name = (TextView)convertView.findViewById(R.id.title);
                holder.info = (TextView)convertView.findViewById(R.id.info);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            setDataBackupView(position, convertView);

            return convertView;
        }

        private void setDataBackupView(final int position, View convertView)
        {

            holder.name.setText((String)mapList.get(position).get(FIELD_NAME_MAP));
            
            // The box is set from the map on every bind, so recycled views show the state of their
            // current row.
            holder.checkBox.setChecked(mapList.get(position).containsKey(FLAG_SELECTED));
            String groupNumber=(String)mapList.get(position).get(FIELD_GROUP_NUMBER);
            holder.info.setText("["+groupNumber+"]");
            
            // A new listener is attached on each bind, capturing this row's position so a recycled
            // view acts on the right map.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                private int pos=position;
                public void onClick(View view){
                    if (mapList.get(pos).containsKey(FLAG_SELECTED))
                    {
                        // Delete the mark
                        mapList.get(pos).remove(FLAG_SELECTED);

                        // Removing one mark means the list can no longer be fully selected, so
                        // false is passed without asking the presenter.
                        setTitleAndMark(false);
                    }
                    else
                    {
                        // Mark
                        mapList.get(pos).put(FLAG_SELECTED, "");

                        setTitleAndMark(presenter.isSelectedAll(mapList));
                    }
                }
            });
            
        }

        public final class ViewHolder
        {
            public TextView name = null;

            public TextView info = null;

            public CheckBox checkBox = null;
        }

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // inflate menu
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.option_next, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // mapList is never null here, so the emptiness test alone decides whether Next is added.
        if (mapList != null && mapList.size() > 0)
        {
            // show the "next" action in the action bar
            MenuItem next = menu.findItem(R.id.next);
            // A custom action view replaces the plain menu item, so clicks reach nextItemListener
            // rather than onOptionsItemSelected.
            bindMenuItemAction(this, next, nextItemListener);
        }
        else
        {
            menu.removeItem(R.id.next);
        }
        return true; // enable option menu display
    }

    private void bindMenuItemAction(Context context, MenuItem nextItem, final android.view.View.OnClickListener listener)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View nextView = inflater.inflate(R.layout.option_menu_style, null);
        ImageView addIcon = (ImageView)nextView.findViewById(R.id.icon);
        addIcon.setImageResource(R.drawable.ic_menu_next);

        TextView txtTitle = (TextView)nextView.findViewById(R.id.title);
        txtTitle.setText(R.string.Next);

        nextView.setOnClickListener(listener);
        nextItem.setActionView(nextView);

        nextItem.setVisible(true);
    }

    private View.OnClickListener nextItemListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            gotoNext();
        }
    };
    
    /**
     * Shows a toast when no group is marked. Otherwise it sends the selected IDs and names under
     * the shared keys.
     */
    private void gotoNext()
    {
        // at least one group must be selected
        if (presenter.getSelectedCount(mapList) < 1)
        {
            Toast.makeText(SelectGroupsBackupActivity.this, R.string.Restore_NoSelected_Title, Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            ArrayList<String> idList=presenter.getSelectedGroupsIDArrayList(mapList);
            ArrayList<String> nameList=presenter.getSelectedGroupsNameArrayList(mapList);
            
            bundle.putStringArrayList(FIELD_GROUP_ID_MAP, idList);
            bundle.putStringArrayList(FIELD_NAME_MAP, nameList);
            intent.putExtras(bundle);
            intent.setClass(context, SelectContactsBakInfoActivity.class);
            context.startActivity(intent);
        }
    }
    
    private void setCustomTitle()
    {
        // With no groups, the custom title is skipped and only the empty-list text is shown.
        if (mapList.size() >= 1)
        {
            title = new ListActivityTitle(this, this, selectListener);
            title.setInfoTextViewVisibility();
            setTitleAndMark(false);
        }
    }
    
    // Deal with all select logic
    private void setTitleAndMark(boolean bMarkAll)
    {
        // set the select-all image
        title.setSelectAllImage(bMarkAll);

        String spaceInfo = presenter.getTitleString(mapList);

        title.setSelectTextView(spaceInfo);
    }

    // Toggle select all; returns whether everything was selected before
    private boolean markAllClick(BaseAdapter adapter)
    {
        boolean bDeleteMark = presenter.isSelectedAll(mapList);

        setMarkOrUnMark(adapter, !bDeleteMark);

        return bDeleteMark;
    }

    // Select or deselect
    private void setMarkOrUnMark(BaseAdapter adapter, boolean bMarkAll)
    {
        // Changes mapList directly, so notifyDataSetChanged is needed to rebind the rows and
        // refresh their checkboxes.
        presenter.setAllMarked(mapList, bMarkAll);

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
    
    // Listener of select all
    View.OnClickListener selectListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The negated result is the new select-all state: everything becomes marked if it was
            // not all marked before, and cleared if it was.
            boolean bRet = markAllClick(simpleAdapter);

            setTitleAndMark(!bRet);
        }
    };

}
