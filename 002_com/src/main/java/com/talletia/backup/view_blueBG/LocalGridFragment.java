/*
 * Builds the local backup and restore screen as a grid of tiles, each a CustomButton placed inside
 * a LinearLayout container of the inflated layout. onCreateView stores the host activity as
 * context, hands it to the presenter, picks one of two layouts from the isDubeg setting and fills
 * the containers through initLinearLayoutItem. The presenter is created with the fragment, and
 * other classes reach it through getLocalGridFragmentPresenter.
 */
package com.talletia.backup.view_blueBG;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.LocalGridFragmentPresenter;
import com.talletia.backup.utils.ApplicationConfig;

public class LocalGridFragment extends Fragment
{
    /**
     * Host activity captured in onCreateView; initLinearLayoutItem builds every button with it, so
     * tiles can only be made after that assignment.
     */
    private Context context = null;
    
    /**
     * Created with the fragment, but in the shown code its setContext call happens only in
     * onCreateView, so before the view exists the getter returns a presenter not yet given a
     * context here.
     */
    LocalGridFragmentPresenter mPresenter = new LocalGridFragmentPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
    {
      
        context = getActivity();
        mPresenter.setContext(context);
        View v;
        // Only the isDubeg layout has the contacts and one-key tiles; the other four tiles exist in
        // both layouts. Each tile gets the view id that LauncherActivity.buttonClick dispatches on.
        if(ApplicationConfig.getInstance().isDubeg()){
            v = inflater.inflate(
                R.layout.local_grid_layout, container, false);
            initLinearLayoutItem(v, R.id.backupContacts, R.drawable.ic_backupcalllogs_sdcard,
                R.string.local_backup_contacts, R.id.backupcontact);
            initLinearLayoutItem(v, R.id.backupOnekey, R.drawable.ic_onekeybackup_sdcard,
                R.string.local_backup_onekey, R.id.onekeybackup);
        }else{
            v = inflater.inflate(R.layout.local_grid_old_layout, container, false);
        }
           
        initLinearLayoutItem(v,R.id.backupData,R.drawable.ic_backupdata_sdcard,
            R.string.local_backup_data,R.id.backupdata);
        initLinearLayoutItem(v,R.id.backupApps,R.drawable.ic_backupapps_sdcard,R.string.local_backup_apps,
            R.id.backupapp);
        initLinearLayoutItem(v, R.id.restoreData, R.drawable.ic_restoredata_sdcard,
            R.string.local_restore_data, R.id.restoredata);
        initLinearLayoutItem(v, R.id.restoreApps, R.drawable.ic_restoreapps_sdcard,
            R.string.local_restore_apps, R.id.restoreapp);
        
        

        return v;
    }
    
    /**
     * Finds the container by id in the freshly inflated view and appends a new button carrying
     * icon, label and type id; an id missing from the chosen layout makes findViewById return null
     * and addView throw a NullPointerException.
     */
    private void initLinearLayoutItem(View v,int linearLayouIds,int iconIds,int strIds,int type)
    {
        LinearLayout backupData = (LinearLayout) v.findViewById(linearLayouIds);
        CustomButton backupDataButton = new CustomButton(context,iconIds,strIds,type);
        backupData.addView(backupDataButton);
    }
    
    public LocalGridFragmentPresenter getLocalGridFragmentPresenter()
    {
        return mPresenter;
    }
}
