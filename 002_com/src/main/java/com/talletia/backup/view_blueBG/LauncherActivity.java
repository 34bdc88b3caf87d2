/*
 * Runs the app's main screen: a ViewPager holding a local backup grid and, only when cloud support
 * is on, a cloud grid. Both fragments are added hidden in one transaction, and the pager adapter
 * shows or hides them as pages come and go. A custom action bar with two tab labels is built only
 * with cloud support; tab taps and page swipes both keep the label colours and backgrounds in
 * step. Grid button clicks go through buttonClick, which tries the local handler first and then
 * the cloud one, and bTabButton lets only one action start until it is cleared. While m_bHoldEvent
 * is set, key, touch, trackball and accessibility dispatch are swallowed.
 */
package com.talletia.backup.view_blueBG;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.application.AppRestoreServiceStub;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.userinfo.UserInfoHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.upgrade.UpdateApkInfo;
import com.talletia.backup.upgrade.UpdaterNew;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;

public class LauncherActivity extends Activity implements ControlEventActivity
{
    private static final String LOG_TAG = "LauncherActivity";

    /**
     * Back presses since the last onResume: the first press shows a toast and the second leaves
     * the screen.
     */
    private int quitCount = 0;

    /**
     * Created in setLocalFragment during onCreate; every local grid action reaches its presenter
     * through this field.
     */
    private LocalGridFragment loaclFragment;

    /**
     * Created only when cloud is supported, so it stays null otherwise.
     */
    private CloudGridFragment cloudFragment;

    private TabPagerAdapter mTabPagerAdapter;

    private final TabPagerListener mTabPagerListener = new TabPagerListener();

    private ViewPager mViewPager;

    private TextView localtabView;

    private TextView cloudtabView;

    private View localActionView;

    private View cloudActionView;

    /**
     * Shared by setLocalFragment and setCloudFragment; it is only usable between the begin and
     * commit in setTransaction.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Page index of the local grid; the pager always puts it first.
     */
    private static int LOCAL_TAB = 0;

    /**
     * Static, so setTabType rewrites it on every onCreate and every instance sees the latest
     * value.
     */
    private static int CLOUD_TAB = 1;

    /**
     * Set to this in onCreate; CheckUpdateThread and gotoNewVersionInfoActivity read it, so
     * neither may run before onCreate.
     */
    private Context context;
    
    /**
     * Written by CheckUpdateThread on its worker thread, and read on the main thread when OK is
     * tapped in the update dialog.
     */
    private UpdateApkInfo mVersionInfo = null;
    /**
     * Message code that CheckUpdateThread sends and myHandler matches to show the update dialog.
     */
    private static final int finish = 100;

    /**
     * Stays null without cloud support; setTabListener reads it and is only reached from the cloud
     * branch of setCustomActionBar.
     */
    private View actionBarView = null;

    /**
     * Must run before the pager is used, because getFragment compares positions against CLOUD_TAB.
     */
    private void setTabType()
    {
        if (ApplicationConfig.getInstance().isSupportcloud())
        {
            CLOUD_TAB = 1;
        }
        else
        {
            // An index no page ever has, so the cloud tab is never matched
            CLOUD_TAB = 255;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SDCardBroadcastReceiver.getInstance().setLauncherWhenRemoveSD(
            LauncherActivity.class);
        SDCardBroadcastReceiver.getInstance().setContext(null, null);
        ActivityForUnMountTCard.getInstance().setTopActivity(this);
        // Clears the click guard, so grid buttons work again after returning from a screen they
        // opened.
        this.bTabButton = false;
        // Resets the back counter; back, then open settings, then return and press back shows the
        // toast again instead of exiting.
        quitCount = 0;
    }

    @Override
    protected void onDestroy()
    {
        // Clears the UI-in-use status before the activity is torn down.
        BackupApplication.setUsingUIStatus(false);
        super.onDestroy();
    }

    
    /**
     * Builds the dialog on the activity ActivityForUnMountTCard reports as top, falling back to
     * this one. Any exception is printed and no dialog appears. The dialog cannot be cancelled; OK
     * opens the version-info screen and Cancel only dismisses it.
     */
    private void showIsUpdateNewVersionDialog(int infoID)
    {
        Context context = (Context) ActivityForUnMountTCard.getInstance().getTopActivity();
        if (context == null)
        {
            context = this; 
        }
        
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
             
            builder.setTitle(R.string.Account_mgr_Attention);           
           
            builder.setMessage(getString(infoID));

            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int whichButton)
                {
                    gotoNewVersionInfoActivity();
                }
            });
            
            builder.setNegativeButton(R.string.CANCLE, new DialogInterface.OnClickListener()
            {
                
                public void onClick(DialogInterface dialog, int whichButton)
                {
               
                }
            });
            
            builder.create();
            builder.setCancelable(false);
            // show() builds and shows its own dialog from the builder, so setCancelable(false)
            // still applies even though it follows create().
            builder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Hands the checked version info to UpdateVersionInfoActivity as the serializable extra
     * "VERSION_INFO"; it is null if no check has run.
     */
    private void gotoNewVersionInfoActivity()
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();     
        bundle.putSerializable("VERSION_INFO", mVersionInfo);
        intent.putExtras(bundle);
        intent.setClass(context, UpdateVersionInfoActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The theme has to be set before super.onCreate so that it applies to the window.
        boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if (!supportZteTheme) 
        {
            this.setTheme(R.style.TitleTheme);
        }

        super.onCreate(savedInstanceState);
        
        this.context = this;        

        CommonFunctions.loadBusyBox();
        CommonFunctions.delAuthCompApk();

        setContentView(R.layout.main);

        // Sets the cloud page index before the adapter is built.
        setTabType();
                
        setViewPager();
        
        setCustomActionBar();
        // The adapter only shows and hides fragments and never adds them, so this transaction must
        // add every page the adapter can ask for.
        setTransaction();

        if (ApplicationConfig.getInstance().isOpenRestoreAppService())
        {
            // Connects the restore service here; onBackPressed disconnects it on the exit path.
            AppRestoreServiceStub.getStubInstance().connectService(this);
        }

        if (ApplicationConfig.getInstance().isSupportcloud())
        {
            CBZteAccountStatus.getInstance();
        }
              
        // Either the path of the first removable volume or the stored name if the lookup fails.
        String sdPath = getSDExtCardName(this.context);        
        ApplicationConfig.getInstance().setExtCardName(sdPath);
        
        if (ApplicationConfig.getInstance().isLocalVersionSupportUpdate()
            || ApplicationConfig.getInstance().isSupportcloud())
        {
            // The background check starts only when the connectivity status is -1; any other
            // status skips it for this launch.
            if (-1 == CommonFunctions.getNetworkConnectivityStatus())
            {
                // The check runs off the main thread and reports back through myHandler.
                Thread thread = new Thread(new CheckUpdateThread());
                thread.start();
            } 
        }     
    }

    
    private void setViewPager()
    {        
        mViewPager = (ViewPager) findViewById(R.id.vPages);
        mTabPagerAdapter = new TabPagerAdapter();
        mViewPager.setAdapter(mTabPagerAdapter);
        mViewPager.setOnPageChangeListener(mTabPagerListener);
    }

    private void setTransaction()
    {
        
        // Both fragments go in one transaction; commitAllowingStateLoss does not throw if the
        // state has already been saved.
        fragmentTransaction = getFragmentManager().beginTransaction();
        
        setLocalFragment();
        if (ApplicationConfig.getInstance().isSupportcloud())
        {
            setCloudFragment();
        }
        
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    private void setTabListener()
    {
        // The local label starts bright white as the selected tab, and the cloud label starts at
        // alpha 150.
        localActionView = actionBarView.findViewById(R.id.local_tab);
        localActionView.setOnClickListener(this.mActionBarListener);
        this.localtabView = (TextView) actionBarView.findViewById(R.id.localtabView);
        this.localtabView.setTextColor(Color.WHITE);
        
        if (ApplicationConfig.getInstance().isSupportcloud())
        {
            // contextline1 and the cloud tab are made visible only here, so without cloud support
            // the bar shows no cloud entry.
            TextView contextline1 = (TextView) actionBarView.findViewById(R.id.contextline1);
            contextline1.setVisibility(View.VISIBLE);
            
            this.cloudtabView = (TextView) actionBarView.findViewById(R.id.cloudtabView);
            this.cloudtabView.setTextColor(Color.argb(150, 255, 255, 255));
            this.cloudActionView = actionBarView.findViewById(R.id.cloud_tab);
            this.cloudActionView.setVisibility(View.VISIBLE);
            this.cloudActionView.setOnClickListener(this.mActionBarListener);
        }
    }
    
    private void setCustomActionBar()
    {        
        if (ApplicationConfig.getInstance().isSupportcloud()) 
        {
            // The title and home icon are hidden so that only the inflated tab layout shows in the
            // action bar.
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBarView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.launcheractionbarlayout, null);
            getActionBar().setCustomView(actionBarView);

            setTabListener();
        }  
    }

    private void setLocalFragment()
    {
        loaclFragment = new LocalGridFragment();
        // Added under R.id.vPages with a tag and hidden at once; the adapter's instantiateItem
        // shows it when its page is created.
        fragmentTransaction.add(R.id.vPages, loaclFragment, "local");
        fragmentTransaction.hide(loaclFragment);
    }
    
    
    private void setCloudFragment()
    {
        cloudFragment = new CloudGridFragment();
        fragmentTransaction.add(R.id.vPages, cloudFragment, "cloud");
        fragmentTransaction.hide(cloudFragment);
    }

    /**
     * Alpha 255 marks the selected label and alpha 150 (about 59% opacity) the other. Either view
     * may be null when the cloud tab was never set up.
     */
    private void textColorSelected(TextView currentTextView, TextView otherTextView)
    {
        if (currentTextView != null)
        {
            currentTextView.setTextColor(Color.argb(255, 255, 255, 255));
        }
        if (otherTextView != null)
        {
            otherTextView.setTextColor(Color.argb(150, 255, 255, 255));
        }
    }

    /**
     * Single-action guard: set on any grid click, cleared by onResume, by a failed local action,
     * by the one-key result handler or after a cloud action.
     */
    private boolean bTabButton = false;

    public void buttonClick(View v)
    {
        // A second tap while an action is starting is ignored.
        if (this.bTabButton)
        {
            return;
        }

        this.bTabButton = true;
        // An id is handed to the cloud handler only when the local handler reports it is not a
        // local button.
        boolean bRet = handlerLoaclButtonClick(v.getId());
        if (!bRet)
        {
            handlerCloudButtonClick(v.getId());
        }
    }

    /**
     * Returns false only for ids not handled here. For local ids the presenter's result says
     * whether the action could start; false clears the guard so the user can retry. True keeps the
     * guard until onResume or the one-key handler clears it.
     */
    private boolean handlerLoaclButtonClick(int type)
    {
        boolean bTCardEnable = true;
        switch (type)
        {
            case R.id.backupdata:
                bTCardEnable = loaclFragment.getLocalGridFragmentPresenter()
                    .handlerBackupDataToSDClick(DataBackupToSDView.class);
                break;
            case R.id.backupapp:
                bTCardEnable = loaclFragment.getLocalGridFragmentPresenter()
                    .handlerBackupAppsToSDClick(AppsListBackupActivity.class);
                break;
            case R.id.backupcontact:
                bTCardEnable = loaclFragment.getLocalGridFragmentPresenter()
                    .handlerBackupDataToSDClick(ContactListActivity.class);
                break;
            case R.id.onekeybackup:
                // One-key backup reports its outcome later through onekeybackupHandler instead of
                // the return value alone.
                bTCardEnable = loaclFragment.getLocalGridFragmentPresenter().oneKeyBackup(onekeybackupHandler);
                break;
            case R.id.restoredata:
                bTCardEnable = loaclFragment.getLocalGridFragmentPresenter().handlerRestoreDataClick(
                    ApplicationConfig.getInstance().getDataRestoreViewByChooseMode());
                break;
            case R.id.restoreapp:
                bTCardEnable = loaclFragment.getLocalGridFragmentPresenter().handlerRestoreAppsClick(
                    AppsListRestoreActivity.class);
                break;
            default:
                return false;
        }

        if (!bTCardEnable)
        {
            this.bTabButton = false;
        }
        return true;
    }

    /**
     * Passes request codes 1, 2 and 3 with the target screen. The guard is cleared right after any
     * matched cloud action whatever its outcome; unknown ids return without touching it.
     */
    private void handlerCloudButtonClick(int type)
    {
        switch (type)
        {
            case R.id.backuptocloud:  
                cloudFragment.getCloudGridFragmentPresenter().handlerBackupToCloud(
                    DataBackupToCloudActivity.class, 1);
                break;
            case R.id.oneKeyBackupToCloud:                
                cloudFragment.getCloudGridFragmentPresenter().oneKeyBackup();
                break;
            case R.id.restorefromcloud:
                cloudFragment.getCloudGridFragmentPresenter().handlerBackupToCloud(
                    CBSelectDbTypeView.class, 2);
                break;
            case R.id.cloudrestore:
                cloudFragment.getCloudGridFragmentPresenter().handlerBackupToCloud(
                    RestoreHistoryDataFramework.class, 3);
                break;
            default:
                return;
        }
        this.bTabButton = false;
    }

    @Override
    public void onBackPressed()
    {
        
        // Only the first two presses act; on the second, super finishes the activity.
        quitCount++;
        switch (quitCount)
        {
        	case 1:
        	{
        		Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
        		break;
        	}
        	case 2:
        	{
        		// Logs the account out on exit unless the user chose to be remembered.
        		if (!UserInfoHelper.getInstance().getRememberMe(this))
        		{
        			UserInfoHelper.getInstance().logoutAccount(this);
        		}
        		if (ApplicationConfig.getInstance().isOpenRestoreAppService())
        		{
        			AppRestoreServiceStub.getStubInstance().destoryConnect(this);
        		}
        		super.onBackPressed();
        		break;
        	}
        	default:
        	{
        		break;
        	}
        }
    }

    private void gotoNextView(Class<? extends Activity> clazz)
    {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
    }

    /**
     * Returns the first volume that reports itself removable, or null when there is none or the
     * list is null.
     */
    public static StorageVolume getSdCardVolume(StorageManager sStorageManager)
    {
    	StorageVolume sdVolumelist = null;
        StorageVolume[] volumes = sStorageManager.getVolumeList();
        if (volumes != null)
        {
            int count = volumes.length;
            for (int i = 0; i < count; i++)
            {
                if (volumes[i].isRemovable())
                {
                    return volumes[i];
                }
            }
        }
        return sdVolumelist;
    }

    /**
     * A null volume makes getPath throw, and the catch then returns
     * ApplicationConfig.getExtCardName(); a null StorageManager ends up there the same way.
     */
    public static String getSDExtCardName(Context curConTExt)
    {
        String sdExtCardName = "";
        try
        {
            StorageManager sStorageManager = (StorageManager) curConTExt.getSystemService(Context.STORAGE_SERVICE);
    		StorageVolume sdCardVolume = getSdCardVolume(sStorageManager);
            sdExtCardName = sdCardVolume.getPath();
        }
        catch (Exception e)
        {
            sdExtCardName = ApplicationConfig.getExtCardName();
        }

        return sdExtCardName;
    }

    /**
     * Tab taps colour the labels and move the pager; the pager's onPageSelected then recolours
     * them and sets the tab backgrounds.
     */
    private View.OnClickListener mActionBarListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            switch (view.getId())
            {

                case R.id.local_tab:
                {
                	textColorSelected(localtabView, cloudtabView);
                    mViewPager.setCurrentItem(LOCAL_TAB);
                    break;
                }
                case R.id.cloud_tab:
                {
                	textColorSelected(cloudtabView, localtabView);
                    mViewPager.setCurrentItem(CLOUD_TAB);
                    break;
                }
                default:
                {
                    break;
                }

            }
        }
    };

    /**
     * Pages are never destroyed: destroyItem only hides and instantiateItem only shows the
     * fragments held in the activity fields. Steps are batched in mCurTransaction and committed in
     * finishUpdate.
     */
    private class TabPagerAdapter extends PagerAdapter
    {
        private FragmentTransaction mCurTransaction = null;
        
        /**
         * Taken when the adapter is built in setViewPager, which runs after super.onCreate.
         */
        private final FragmentManager mFragmentManager = getFragmentManager();
        
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            if (mCurTransaction == null)
            {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.hide((Fragment) object);
        }

        @Override
        public void finishUpdate(View container)
        {
            if (mCurTransaction != null)
            {
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                // Runs the commit at once so shown fragments have their views before the pager
                // calls isViewFromObject.
                mFragmentManager.executePendingTransactions();
            }
        }        
        
        @Override
        public int getCount()
        {
            // One page, or two with cloud support.
            int count = 1;
            if (ApplicationConfig.getInstance().isSupportcloud())
            {
                count = count + 1;
            }
            return count;
        }


        @Override
        public Object instantiateItem(View container, int position)
        {
        	 if (mCurTransaction == null)
             {
                 mCurTransaction = mFragmentManager.beginTransaction();
             }
             Fragment f = getFragment(position);
             mCurTransaction.show(f);
             return f;
        }
        
        /**
         * Position 0 gives loaclFragment and 1 gives cloudFragment. Without cloud CLOUD_TAB is 255
         * and getCount is 1, so position 1 is never asked for; any other position throws.
         */
        private Fragment getFragment(int position)
        {
            Fragment fragment =null;
            if (position == LOCAL_TAB)
            {
                fragment = loaclFragment;
            }
            else
            {
                if (position == CLOUD_TAB)
                {
                    fragment = cloudFragment;
                }
                else
                {
                    throw new IllegalArgumentException("position: " + position);
                }
            }
            
            return fragment;
        }


        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // A page belongs to a fragment when the page view is that fragment's root view.
            return (((Fragment) object).getView() == view);
        }


        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {
        }


        @Override
        public Parcelable saveState()
        {
            // No state is saved or restored; after recreation the pager works again from the
            // fragments onCreate sets up.
            return null;
        }


        @Override
        public void startUpdate(View container)
        {

        }
    }

    /**
     * Only page selection matters; scroll callbacks are left empty.
     */
    private class TabPagerListener implements ViewPager.OnPageChangeListener
    {

        public TabPagerListener()
        {

        }

        
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }


        @Override
        public void onPageSelected(int position)
        {
            // The selected tab gets the bright label and the selected background, and the other
            // gets the plain background. The null checks cover the case where the tab views were
            // never set up without cloud support.
            if (position == LOCAL_TAB)
            {
            	textColorSelected(localtabView, cloudtabView);
                if (cloudActionView != null)
                {
                    cloudActionView.setBackgroundResource(R.drawable.action_bar_item_background);
                }
                if (localActionView != null)
                {
                    localActionView.setBackgroundResource(R.drawable.tab_selected_holo);
                }
            }
            else
            {
                if (position == CLOUD_TAB)
                {
                	textColorSelected(cloudtabView, localtabView);
                    if (localActionView != null)
                    {
                        localActionView.setBackgroundResource(R.drawable.action_bar_item_background);
                    }
                    if (cloudActionView != null)
                    {
                        cloudActionView.setBackgroundResource(R.drawable.tab_selected_holo);
                    }
                }
            }
        }
      
    }

    /**
     * Gives the settings item an inflated icon-and-title view with 20 px right padding. The item
     * then shows that view, and taps on it reach the listener rather than onOptionsItemSelected. A
     * new view is inflated on each call.
     */
    private void bindMenuItemAction(Context context, MenuItem item, View.OnClickListener listener)
    {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.option_menu_style, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_settings);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(R.string.settings_title);
        view.setOnClickListener(listener);
        view.setPadding(0, 0, 20, 0);
        item.setActionView(view);
        item.setVisible(true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs every time the menu is prepared, so the item is rebuilt each time.
        MenuItem item = menu.findItem(R.id.settings);
        bindMenuItemAction(this, item, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                gotoNextView(SettingsActivity.class);
            }

        });

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.option_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Covers selection through the normal menu path as well as the action view's own
            // listener.
            case R.id.settings:
                gotoNextView(SettingsActivity.class);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }    


    /**
     * Built on the thread that creates the activity, so handleMessage runs there even though
     * CheckUpdateThread sends the message.
     */
    Handler myHandler = new Handler()
    {
    	public void handleMessage (Message msg)
    	 {
    	  if (msg.what == finish)
    	  {
    		  showIsUpdateNewVersionDialog( R.string.soft_update_info);
    	  }
    	 }
    };
    
    
    OnekeybackupHandler onekeybackupHandler = new OnekeybackupHandler();

	/**
	 * msg.obj must hold a Boolean: null fails on unboxing and any other type fails the cast. A
	 * failed backup clears the click guard, and a successful one leaves it set until onResume.
	 */
	class  OnekeybackupHandler extends Handler
	{
		public void handleMessage (Message msg)
		{
			super.handleMessage(msg);
			boolean bsuccess = (Boolean) msg.obj;
			
			if (!bsuccess)
			{
				LauncherActivity.this.bTabButton = false;
			}
		}
	}
    @Override
    public void setHoldEventFlag()
    {
        // Until resetHoleEventFlag is called, the dispatch overrides below drop input.
        m_bHoldEvent = true;        
    }

    @Override
    public void resetHoleEventFlag()
    {
        m_bHoldEvent = false;        
    }
    
    private boolean m_bHoldEvent = false;

    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Returning true marks the event as handled, so it never reaches the views.
        return m_bHoldEvent ? true : super.dispatchKeyEvent(event);
    }    
    
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        return m_bHoldEvent ? true : super.dispatchPopulateAccessibilityEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return m_bHoldEvent ? true : super.dispatchTouchEvent(ev);        
    }
    
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        return m_bHoldEvent ? true : super.dispatchTrackballEvent(ev);
    }
    
	/**
	 * Reads the last check time from prefs "autocheckver", which is 0 if none was stored, so the
	 * first run always checks. The interval is in days times 86,400,000 ms; for example 7 gives
	 * 604,800,000. The 24L factor makes the product a long. The timestamp is saved whenever a
	 * check runs, whether or not an update was found.
	 */
	class CheckUpdateThread implements Runnable
	{
		public void run()
		{
		    Log.d(LOG_TAG, "AppsListBackupActivity Runnable begin");			
			SharedPreferences mSharedPreferences = context.getSharedPreferences("autocheckver", Context.MODE_PRIVATE);
			long lastTime = mSharedPreferences.getLong("autocheckver", 0);
			
			long autocheckInterval = ApplicationConfig.getInstance().getAutoVersionInterval() * 24L * 60L * 60L * 1000L; 	
			long nowTime = System.currentTimeMillis();
			long sub = nowTime - lastTime;
            if (sub > autocheckInterval)
            {
            	Message message = new Message();
            	message.what = finish;

            	UpdaterNew updater = new UpdaterNew();
            	// Stored before sendMessage, so the dialog's OK handler sees this result.
            	mVersionInfo = updater.getUpdateApkInfo();
            	
            	if (mVersionInfo != null && mVersionInfo.hasUpdate())
                {
            		// The dialog is requested only when the check returns info that reports an
            		// update.
            		myHandler.sendMessage(message);
                }           
            	
                SharedPreferences.Editor editor = mSharedPreferences.edit();    
                editor.putLong("autocheckver", nowTime);     
                editor.commit();
            }
		}
	}
}
