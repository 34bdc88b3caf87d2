/*
 * Keeps the navigation dots in step with the looping pager. The scroll callbacks only print to
 * standard output.
 */
package com.talletia.backup.activity;

import android.support.v4.view.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final FindPagerController owner;

    GuidePageChangeListener(FindPagerController owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        System.out.println("onPageScrollStateChanged arg0:" + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        System.out.println("onPageScrolled arg0:" + position);
        System.out.println("onPageScrolled arg1:" + positionOffset);
        System.out.println("onPageScrolled arg2:" + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        System.out.println("onPageSelected arg0:" + position);
        // Adapter positions run from 0 to 29999 over three pages, so the index is reduced modulo
        // 3. For example, position 15001 becomes page 1.
        owner.updateNavigation(position % 3);
    }
}
