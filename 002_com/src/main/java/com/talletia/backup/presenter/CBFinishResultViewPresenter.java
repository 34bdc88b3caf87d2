/*
 * Backs the screen that shows the outcome of a cloud backup or restore. getDataFromActivity reads
 * item names, results, process type and data size from the starting Intent. createResultList turns
 * these into app/status row maps, ending with a data-flow row, and notes whether a settings
 * restore succeeded, which ismReBoot then reports. setContext must come first, and
 * getDataFromActivity must return true before createResultList is used.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CBFinishResultViewPresenter
{
    private Context context = null;
    private Activity activity = null;
    private String[] mDbNames = null;
    private String[] mDbResults = null;
    private String mDataSize = null;
    private int mProcessType;
    /**
     * Once checkRebootRequirement sets this to true, it is never cleared for the life of this
     * presenter.
     */
    private boolean mReBoot = false;

    public final static String DBNAMES = "DbNames";
    public final static String DBRESULTS = "DbResults";
    public final static String PROCESSTYPE = "ProcType";
    public final static String NETFLOW = "netFlow";

    public boolean ismReBoot()
    {
        return mReBoot;
    }

    public void setContext(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Returns false when the Intent has no extras and leaves the fields null; createResultList
     * would then fail on mDbNames.
     */
    public boolean getDataFromActivity()
    {
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (null == bundle)
        {
            Logging.e("bundle null");
            return false;
        }

        mDbNames = bundle.getStringArray(DBNAMES);
        mDbResults = bundle.getStringArray(DBRESULTS);
        mProcessType = bundle.getInt(PROCESSTYPE);
        mDataSize = bundle.getString(NETFLOW);
        return true;
    }

    public List<Map<String, Object>> createResultList()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // mDbResults must be at least as long as mDbNames, because both are read with the same
        // index.
        for (int i = 0; i < mDbNames.length; i++)
        {
            addResultToList(list, mDbNames[i], mDbResults[i].toString());
            checkRebootRequirement(mDbNames[i], mDbResults[i].toString());
        }

        addResultToList(list, context.getString(R.string.CloudBackup_DataFlow), mDataSize);

        return list;
    }

    private void addResultToList(List<Map<String, Object>> list, String dbName, String dbResult)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app", dbName);
        map.put("status", dbResult);
        list.add(map);
    }

    private void checkRebootRequirement(String dbName, String dbResult)
    {
        // A successful settings restore (any process type other than 1) needs a reboot
        if ((mProcessType != 1)
                && dbName.equals(context.getString(R.string.Sel_Settings))
                && dbResult.equals(context.getString(R.string.BackResSuccess).toString()))
        {
            mReBoot = true;
        }
    }

    public void btnFinishClicked(Class<? extends Activity> activityClass)
    {
        Intent intent = new Intent(context, activityClass);
        // CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target activity and
        // closes the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
