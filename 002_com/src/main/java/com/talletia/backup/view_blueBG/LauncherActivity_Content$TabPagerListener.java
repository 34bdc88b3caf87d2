/*
 * Keeps LauncherActivity_Content's static current page index, header and footer in step with the
 * ViewPager's selected page. Only selection is handled; the scroll callbacks do nothing.
 */
package com.talletia.backup.view_blueBG;

import android.support.v4.view.ViewPager;

class LauncherActivity_Content$TabPagerListener implements ViewPager.OnPageChangeListener
{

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
        LauncherActivity_Content.currentItem = position;
        LauncherActivity_Content.header.changeBackground(position);
        LauncherActivity_Content.header.setStorageStatus(position);
        // The footer changes only for positions 0 and 1; any other position leaves it as it was.
        if(position == 0)
            LauncherActivity_Content.footer.showLocalMore();
        else
        if(position == 1)
            LauncherActivity_Content.footer.showCloudMore();
    }

}
