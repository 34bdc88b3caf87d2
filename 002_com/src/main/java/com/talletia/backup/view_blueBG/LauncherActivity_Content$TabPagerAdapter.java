/*
 * Pages two shared fragments, held in static fields of LauncherActivity_Content, by showing and
 * hiding them instead of adding or removing them. instantiateItem and destroyItem lazily open one
 * pending FragmentTransaction and queue a show or hide on it. finishUpdate then commits that
 * transaction and runs it at once. The page count depends on cloud support, and no pager state is
 * saved or restored.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.talletia.backup.utils.ApplicationConfig;

class LauncherActivity_Content$TabPagerAdapter extends PagerAdapter
{

    private Fragment getFragment(int position)
    {
        Fragment fm;
        // Position 0 maps to the local fragment and 1 to the cloud one; any other position, such
        // as 2, throws IllegalArgumentException.
        if(position == 0)
            fm = LauncherActivity_Content.loaclFragment;
        else
        if(position == 1)
            fm = LauncherActivity_Content.cloudFragment;
        else
            throw new IllegalArgumentException((new StringBuilder("position: ")).append(position).toString());
        return fm;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        if(mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        mCurTransaction.hide((Fragment)object);
    }

    @Override
    public void finishUpdate(View container)
    {
        if(mCurTransaction != null && mFragmentManager != null)
        {
            // Allowing state loss keeps a commit made after the activity saved its state from
            // throwing; nulling the field makes the next instantiate or destroy begin a fresh
            // transaction.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public int getCount()
    {
        // With cloud support off the count is 1, so only position 0, the local fragment, is paged.
        return !ApplicationConfig.getInstance().isSupportcloud() ? 1 : 2;
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        if(mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        Fragment fragment = getFragment(position);
        mCurTransaction.show(fragment);
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Works only because each page's object is the fragment itself, as returned by
        // instantiateItem.
        return ((Fragment)object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classloader)
    {
    }

    @Override
    public Parcelable saveState()
    {
        return null;
    }

    @Override
    public void startUpdate(View view)
    {
    }

    private final FragmentManager mFragmentManager;

    private FragmentTransaction mCurTransaction;

    public LauncherActivity_Content$TabPagerAdapter(Activity activity)
    {
        mCurTransaction = null;
        mFragmentManager = activity.getFragmentManager();
    }
}
