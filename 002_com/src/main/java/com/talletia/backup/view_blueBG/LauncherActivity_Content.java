/*
 * Runs a pager of two tabs, a local grid and an optional cloud grid. initContent stores the pager,
 * header and footer, installs an adapter, then adds each fragment hidden in one committed
 * transaction. The adapter never creates or removes fragments: instantiateItem and destroyItem
 * only queue show and hide on a shared transaction that finishUpdate commits. Page selection
 * updates the static current index, the header and the footer. initContent must run before
 * switchPagers or any page event, since those use the stored references.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;

/**
 * All fragment, pager, header and footer references belong to this instance. Each initContent call
 * overwrites them, the page listener reads the latest values, and getCurrentItem reads the last
 * selected page.
 */
public class LauncherActivity_Content

{
    private LauncherActivity_header header;

    private LauncherActivity_footer footer;

    private LocalGridFragment loaclFragment;

    private CloudGridFragment cloudFragment;

    private ViewPager mViewPager;

    /**
     * Static, so it is shared by every instance and readable through getCurrentItem without one;
     * it stays 0 until onPageSelected first fires.
     */
    private static int currentItem = 0;

    private final TabPagerListener mTabPagerListener = new TabPagerListener();

    private FragmentTransaction fragmentTransaction;

    public void initContent(Activity activity, ViewPager mViewPager,
            LauncherActivity_header header, LauncherActivity_footer footer)
    {
        this.mViewPager = mViewPager;
        this.header = header;
        this.footer = footer;
        setViewPager(activity, mViewPager);
        setTransaction(activity);
    }

    private void setViewPager(Activity activity, ViewPager mViewPager)
    {
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(activity);
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.setOnPageChangeListener(mTabPagerListener);
    }

    private void setTransaction(Activity activity)
    {
        fragmentTransaction = activity.getFragmentManager().beginTransaction();
        setLocalFragment();
        // Uses the same flag as getCount, so with cloud off the pager has one page and position 1
        // is never requested from getFragment.
        if (ApplicationConfig.getInstance().isSupportcloud())
        {
            setCloudFragment();
        }
        
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setLocalFragment()
    {
        loaclFragment = new LocalGridFragment();
        // Added hidden to the vPages container; the adapter only toggles visibility afterwards, so
        // the fragment stays attached across page changes.
        fragmentTransaction.add(R.id.vPages, loaclFragment, "local");
        fragmentTransaction.hide(loaclFragment);
    }

    private void setCloudFragment()
    {
        cloudFragment = new CloudGridFragment();
        fragmentTransaction.add(R.id.vPages, cloudFragment, "cloud");
        fragmentTransaction.hide(cloudFragment);
    }

    public void switchPagers(int index)
    {
        // Any index other than 0 or 1 is ignored without error.
        if (index == 0 || index == 1)
        {
            mViewPager.setCurrentItem(index);
        }
    }

    private class TabPagerAdapter extends PagerAdapter
    {
        /**
         * Created lazily by whichever of instantiateItem or destroyItem runs first in an update
         * pass, so all show and hide steps of that pass share one transaction; finishUpdate
         * commits it and resets it to null.
         */
        private FragmentTransaction mCurTransaction = null;

        private final FragmentManager mFragmentManager;

        public TabPagerAdapter(Activity activity)
        {
            mFragmentManager = activity.getFragmentManager();
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            if (mCurTransaction == null)
            {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            // Hiding instead of removing keeps the fragment and its view alive, so instantiateItem
            // can show the same object again.
            mCurTransaction.hide((Fragment) object);
        }

        @Override
        public void finishUpdate(View container)
        {
            if (mCurTransaction != null)
            {
                if (mFragmentManager != null)
                {
                    mCurTransaction.commitAllowingStateLoss();
                    mCurTransaction = null;
                    // Runs the commit at once, so fragment visibility matches the pager before it
                    // continues.
                    mFragmentManager.executePendingTransactions();
                }
            }
        }

        @Override
        public int getCount()
        {
            // Cloud off gives 1 page, cloud on gives 2.
            int count = 1;
            if (ApplicationConfig.getInstance().isSupportcloud())
            {
                count++;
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

        private Fragment getFragment(int position)
        {
            Fragment fragment;
            if (position == 0)
            {
                fragment = loaclFragment;
            }
            else if (position == 1)
            {
                fragment = cloudFragment;
            }
            else
            {
                // Only positions 0 and 1 map to a fragment; anything higher throws.
                throw new IllegalArgumentException("position: " + position);
            }
            return fragment;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // A page view belongs to a fragment when it is that fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // No pager state is saved, and restoreState ignores what it gets, so the selected page
            // is not restored from saved state.
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }
    };

    private class TabPagerListener implements
            ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixel)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // For position 1 this stores 1, updates the header for page 1 and shows the cloud
            // footer; positions other than 0 or 1 still update the index and the header but leave
            // the footer unchanged.
            currentItem = position;
            header.changeBackground(position);
            header.setStorageStatus(position);
            if (position == 0)
            {
                footer.showLocalMore();
            }
            else if (position == 1)
            {
                footer.showCloudMore();
            }
        }
    }

    public static int getCurrentItem()
    {
        return currentItem;
    }
}
