/*
 * Presents FindPagerController's three page views as a long looping sequence.
 */
package com.talletia.backup.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class GuidePagerAdapter extends PagerAdapter {
    final FindPagerController owner;

    GuidePagerAdapter(FindPagerController owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // 三个页面循环翻页
        return 30000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        // Every position maps to one of three pages; for example, 15004 gives 1, the media page.
        // The page's grid is rebuilt on each call.
        int index = position % 3;
        switch(index)
        {
        case 0:
            owner.populateGrid(0);
            break;
        case 1:
            owner.populateGrid(1);
            break;
        case 2:
            owner.populateGrid(2);
            break;
        }
        final ViewPager guidePagerTem = (ViewPager) container;
        // pageAdded makes sure each of the three views is attached to the pager only once. The
        // same view object is returned for every position with that index, and isViewFromObject
        // matches it by identity.
        if (!owner.pageAdded[index])
        {
            owner.pageAdded[index] = true;
            guidePagerTem.addView((View) owner.pageViews
                    .get(index));
        }

        return owner.pageViews.get(index);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }
}
