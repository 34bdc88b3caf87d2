/*
 * Feeds a ViewPager with one fragment page per added tab, and keeps a row of tab views in step
 * with the page being shown. The constructor installs itself on the pager both as adapter and as
 * page listener, so a page change calls onPageSelected, which marks the matching child of
 * layoutTab as selected.
 */
package com.talletia.backup.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pages of fragments in a ViewPager, one per tab; the child of layoutTab at the page's index is
 * shown as the selected tab.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private final FragmentActivity activity;

    private final LinearLayout layoutTab;

    private final ArrayList<Class<?>> tabClasses = new ArrayList<Class<?>>();

    private final ArrayList<Bundle> tabArgs = new ArrayList<Bundle>();

    public TabsAdapter(FragmentActivity activity, ViewPager pager, LinearLayout layoutTab) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.layoutTab = layoutTab;
        // Registering here means the caller must not set another page listener on this pager, or
        // the tab highlight stops following the pages.
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
    }

    public void addTab(Class<?> clss, Bundle args) {
        tabClasses.add(clss);
        tabArgs.add(args);
        notifyDataSetChanged();
        // Only the first tab added triggers a highlight here, so tab 0 is marked as selected
        // before any page change happens.
        if (tabClasses.size() == 1) {
            onPageSelected(0);
        }
    }

    @Override
    public int getCount() {
        return tabClasses.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment from the stored class name and arguments; FragmentPagerAdapter
        // decides when a new one is needed.
        return Fragment.instantiate(activity, tabClasses.get(position).getName(), tabArgs.get(position));
    }

    @Override
    public void onPageSelected(int position) {
        // A null layoutTab highlights nothing, and children beyond the page count are simply left
        // unselected.
        for (int i = 0; layoutTab != null && i < layoutTab.getChildCount(); i++) {
            layoutTab.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
