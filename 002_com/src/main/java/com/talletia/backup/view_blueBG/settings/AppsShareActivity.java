/*
 * Lists installed apps and shares their APK files through the system share chooser. The list is
 * loaded by AppsListRestoreActivityPresenter on a background thread; myHandler then builds the
 * adapter, dismisses the waiting dialog and creates the custom title. Each row in mapList carries
 * at least apkDir, appName and itemCheck. In single mode, tapping a row shares that APK at once.
 * In multi mode, which is entered from the options menu, rows toggle checkboxes and the footer
 * button shares every checked APK. Back leaves multi mode before it leaves the screen.
 */
package com.talletia.backup.view_blueBG.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.AppsListRestoreActivityPresenter;
import com.talletia.backup.presenter.TwoLineContainsPicAdapter;
import com.talletia.backup.view_blueBG.ListActivityFooter;
import com.talletia.backup.view_blueBG.ListActivityTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsShareActivity extends ListActivity
{
    /**
     * Message code sent by myThread once mapList is loaded.
     */
    private static final int finsh = 100;
    /**
     * Default mode: a tap shares the tapped app directly.
     */
    private static final int SHARE_TYPE_SINGLE = 0;
    /**
     * Checkbox mode: taps toggle selection and the footer button shares the selection.
     */
    private static final int SHARE_TYPE_MUTIL = 1;
    /**
     * Dialog id passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_SINGLE_CHOICE = 1;
    private Context context = null;
    private ProgressDialog dialog = null;
    /**
     * Row data for the adapter; myThread replaces it wholesale, and it is read only after the
     * finsh message.
     */
    private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
    private ListView listView;
    private TwoLineContainsPicAdapter adapter;
    private ListActivityTitle title;
    private LinearLayout linearBottomHost;
    private int shareType = SHARE_TYPE_SINGLE;
    private AppsListRestoreActivityPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // Window features must be requested before setContentView; the title bar is replaced by
        // the custom title built in iniCustomTitle.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(!CommonFunctions.getIsZTETheme())
            setTheme(R.style.TitleTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.databackuplistactivity);
        context = this;
        mPresenter = new AppsListRestoreActivityPresenter();
        mPresenter.setContext(context);
        // The footer is created hidden up front so changeShareType only has to toggle its
        // visibility.
        initCustomBottom();
        LoadAppsRestoresList();

    }

    private void LoadAppsRestoresList()
    {
        // The presenter's waiting dialog is kept in the field so myHandler can update its text and
        // dismiss it.
        dialog = mPresenter.showWaitingDialog(this);
        new Thread(new myThread()).start();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_SINGLE_CHOICE:
                // Sort choices start with item 0 checked; the pick is handed to the presenter
                // together with the current adapter.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.sorttitle)
                        .setSingleChoiceItems(R.array.sort_items_restore, 0,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int whichButton)
                                    {
                                        mPresenter.createSortSingleChoice(dialog, whichButton, adapter);
                                    }
                                })
                        .setNegativeButton(R.string.CANCLE,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int whichButton)
                                    {
                                    }
                                }).create();
        }
        // Ids other than DIALOG_SINGLE_CHOICE yield null.
        return dialog;
    }

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == finsh) {
                // Uses the same adapter mode value, 6, as single share mode in changeShareType.
                adapter = new TwoLineContainsPicAdapter(context,
                        R.layout.icon_twoline_checkbox, mapList, 6);
                AppsShareActivity.this.setListAdapter(adapter);
                // listView was assigned by myThread before it sent this message, so it is set
                // here.
                listView.setOnItemClickListener(mShareListener);
                // The dialog may already be gone, or the activity closing, by the time loading
                // ends.
                if (dialog != null && dialog.isShowing()
                        && !isFinishing()) {
                    dialog.dismiss();
                }
                super.handleMessage(msg);

                // The title exists only from this point, so the title-based listeners and
                // setCustomTitle depend on loading having finished.
                iniCustomTitle();
                mPresenter.setActivity(AppsShareActivity.this);
            } else if (BackupCommonUtils.MSG_WAITING == msg.what) {
                Bundle bundle = msg.getData();
                String text = bundle.getString("detail");
                dialog.setMessage(text);
            }
        }
    };

    private void iniCustomTitle()
    {
        LinearLayout linearHostTop = (LinearLayout) findViewById(R.id.topView);
        title = new ListActivityTitle(this, selectListener, linearHostTop, backPressedListener,optionMenuListener);
        title.setmSelectAllViewVisibility(View.GONE);
        title.setMenuIcon(0);
        title.setSelectTextView(this.getString(R.string.apps_share_title));
    }

    View.OnClickListener optionMenuListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            openActivityOptionMenu();
        }
    };

    View.OnClickListener selectListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Toggles select-all in the presenter, then redraws the rows and the title so both
            // show the new state.
            mPresenter.handlerMarkAll();
            adapter.notifyDataSetChanged();
            setCustomTitle();
        }
    };

    View.OnClickListener backPressedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            backToPreviousActivity();
        }
    };

    private void setCustomTitle()
    {
        // The presenter supplies the title text and the select-all state, keeping the title in
        // step with the row checks.
        String spaceInfo = mPresenter.getTitleString();
        title.setSelectTextView(spaceInfo);
        
        boolean bMarkAll = mPresenter.isMarkAll();
        title.setSelectAllImage(bMarkAll);
    }

    private void openActivityOptionMenu()
    {
        this.openOptionsMenu();
    }

    private void backToPreviousActivity()
    {
        // In multi mode, back only returns to single mode; a second back leaves the screen.
        if (shareType == SHARE_TYPE_MUTIL) 
        {
            changeShareType(SHARE_TYPE_SINGLE);
        } else 
        {
            // Calls the superclass directly because onBackPressed is overridden to come back here.
            super.onBackPressed();
        }

    }

    @Override
    @SuppressLint("Override")
    public void onBackPressed()
    {
        backToPreviousActivity();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The second item of the inflated app_share menu is hidden while already in multi mode;
        // this depends on that item's position in the menu resource.
        MenuItem item = menu.getItem(1);
        if(shareType == SHARE_TYPE_MUTIL){
            item.setVisible(false);
        }else{
            item.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.app_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The superclass result is ignored; this always reports the event as handled.
        super.onOptionsItemSelected(item);
        int menuID = item.getItemId();
        switch (menuID)
        {
            case R.id.sort:
                this.showDialog(DIALOG_SINGLE_CHOICE);
                break;
            case R.id.share_more:
                changeShareType(SHARE_TYPE_MUTIL);
                break;
            default:
                break;
        }
        return true;
    }

    private void changeShareType(int type)
    {
        if (type == SHARE_TYPE_MUTIL) 
        {
            shareType = SHARE_TYPE_MUTIL;
            // Clears every check when entering multi mode; the list count matches mapList because
            // the adapter is built from it.
            for (int i = 0; i < listView.getCount(); i++) 
            {
                mapList.get(i).put("itemCheck", false);
            }
            // A new adapter with mode value 4 replaces the old one, rather than notifying it, to
            // change the row layout mode.
            adapter = new TwoLineContainsPicAdapter(context,
                    R.layout.icon_twoline_checkbox, mapList, 4);
            AppsShareActivity.this.setListAdapter(adapter);
            linearBottomHost.setVisibility(View.VISIBLE);
            title.setmSelectAllViewVisibility(View.VISIBLE);
            title.setMenuIcon(8);
        } else 
        {
            // Returning to single mode hides the footer and select-all view and restores the plain
            // title text.
            shareType = SHARE_TYPE_SINGLE;
            adapter = new TwoLineContainsPicAdapter(context,
                    R.layout.icon_twoline_checkbox, mapList, 6);
            AppsShareActivity.this.setListAdapter(adapter);
            linearBottomHost.setVisibility(View.GONE);
            title.setmSelectAllViewVisibility(View.GONE);
            title.setMenuIcon(0);
            title.setSelectTextView(getString(R.string.apps_share_title));
        }

    }

    private void initCustomBottom()
    {
        linearBottomHost = (LinearLayout) findViewById(R.id.bottomView);
        // The footer button triggers shareMutilItemListener and is labelled with the share title.
        new ListActivityFooter(this, linearBottomHost,
                shareMutilItemListener).setButtonText(R.string.share_title);
        linearBottomHost.setVisibility(View.GONE);
    }

    View.OnClickListener shareMutilItemListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // With nothing selected, a toast is shown instead of opening an empty share.
            if (mPresenter.getSelectCount() <= 0)
            {
                Toast.makeText(AppsShareActivity.this, R.string.select_app_msg,
                        Toast.LENGTH_SHORT).show();
            } else
            {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (int k = 0; k < mapList.size(); k++)
                {
                    // Every row needs an itemCheck value here; changeShareType sets it to false
                    // for all rows on entering multi mode.
                    if (mapList.get(k).get("itemCheck").equals(true))
                    {
                        String apkDir = (String) mapList.get(k).get("apkDir");

                        File apkFile = new File(apkDir);

                        Uri u = Uri.fromFile(apkFile);

                        uris.add(u);

                    }
                }

                // An empty name is passed, so the chooser title is just the share title plus a
                // space.
                startSendAction("", uris);
            }

        }
    };

    private AdapterView.OnItemClickListener mShareListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            // In single mode, the tapped row's APK path and app name go straight to the chooser.
            if (shareType == SHARE_TYPE_SINGLE)
            {
                String apkDir = (String) mapList.get(position).get("apkDir");
                String apkName = (String) mapList.get(position).get("appName");
                File apkFile = new File(apkDir);
                ArrayList<Uri> uris = new ArrayList<Uri>();
                Uri u = Uri.fromFile(apkFile);
                uris.add(u);
                startSendAction(apkName, uris);
            } else
            {
                // In multi mode, the presenter toggles the row's check; the adapter and title are
                // then refreshed.
                mPresenter.handlerItemClick(position);
                adapter.notifyDataSetChanged();
                setCustomTitle();
            }

        }

    };

    private void startSendAction(String apkName, ArrayList<Uri> uris)
    {
        // An empty or null list opens nothing.
        if (uris != null && uris.size() >= 1)
        {
            // One Uri uses ACTION_SEND with a single EXTRA_STREAM; two or more use
            // ACTION_SEND_MULTIPLE with the whole ArrayList.
            boolean multiple = uris.size() > 1;
            Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE
                    : Intent.ACTION_SEND);

            // A wildcard MIME type lets the chooser offer any app that accepts a file.
            intent.setType("*/*");
            intent.putExtra(
                    android.content.Intent.EXTRA_SUBJECT,
                    AppsShareActivity.this.getString(R.string.share_title));
            if (!multiple)
            {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else
            {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }

            // For example, the chooser title is the share title, a space, then the app name; in
            // multi mode it ends with the space.
            startActivity(Intent.createChooser(intent,
                    AppsShareActivity.this.getString(R.string.share_title)
                            + " " + apkName));
        }
    }

    /**
     * Background loader started once from onCreate; it ends by posting finsh to myHandler.
     */
    class myThread implements Runnable
    {
        @Override
        public void run()
        {
            Message message = new Message();
            message.what = finsh;

            // listView is stored here and handed to the presenter; myHandler reads it only after
            // the message below.
            listView = AppsShareActivity.this.getListView();
            mPresenter.setListView(listView);
            
            long startTime = System.currentTimeMillis();
            // While loading, the presenter may post MSG_WAITING progress messages to myHandler.
            mapList = mPresenter.loadAppsList(myHandler, true);
            // 默认排序
            mPresenter.defaultSort();
            Map<String, Object> backupMap = mPresenter.getBackupAndRestoreMap();
            if (null != backupMap)
            {
                // Inserted after sorting so the optional extra entry always stays at position 0.
                mapList.add(0, backupMap);
            }
            // Logs how long loading and sorting took, in milliseconds.
            Logging.d("load restore app time :" + (System.currentTimeMillis() - startTime));
            myHandler.sendMessage(message);
        }
    }

}
