/*
 * Shows a swipeable step-by-step restore guide in a ViewPager, in local or cloud mode chosen by
 * the LOCALORCLOUD extra. onCreate inflates the page views once into pageViews: four pages for
 * cloud and five for local. The inner adapter hands those same view objects to the pager, adding
 * and removing them by position. Each time pages 0 to 3 are instantiated in cloud mode, the
 * adapter rewrites their images and texts and hides the fifth navigation dot. Page 0 also rebuilds
 * the intent and bundle fields with the opposite mode.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.ArrayList;

public class HelpRestoreGuideActivity extends Activity
{

    /**
     * Rebuilt by instantiateItemPage1 each time page 0 is created; it carries the opposite mode
     * under LOCALORCLOUD.
     */
    private Intent intent;

    private Bundle bundle;

    /**
     * Mode read from the launching intent: "local" or another value (HelpActivity sends "cloud");
     * every page setup branches on it.
     */
    private String LOCALORCLOUD = null;

    private Context context = null;


    /**
     * Page views are inflated once and kept for the activity's life; the adapter re-adds the same
     * objects rather than inflating new ones.
     */
    private ArrayList<View> pageViews;

    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if(!CommonFunctions.getIsZTETheme()){
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);
        
        this.context = this;
        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        Intent intent = this.getIntent();
        // Requires a LOCALORCLOUD string extra; getExtras and equals are called on the result
        // without a check.
        LOCALORCLOUD = intent.getExtras().getString("LOCALORCLOUD");
        pageViews.add(inflater.inflate(R.layout.help_guide_restore_sept1, null));      
        pageViews.add(inflater.inflate(R.layout.help_guide_restore_sept2, null));
        pageViews.add(inflater.inflate(R.layout.help_guide_restore_sept3, null));
        pageViews.add(inflater.inflate(R.layout.help_guide_restore_sept4, null));
        // Only "local" gets the fifth page, so the page count is 5 for local and 4 for any other
        // value.
        if (LOCALORCLOUD.equals("local"))
        {
            setTitle(R.string.help_guide_local_change_phone);
            pageViews.add(inflater.inflate(R.layout.help_guide_restore_sept5, null));
        }
        else
        {
            setTitle(R.string.help_guide_cloud_change_phone);

        }
        setContentView(R.layout.guide_main);
        viewPager = (ViewPager)this.findViewById(R.id.guidePages);
        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The superclass handler always runs first, but for home its result is replaced by true.
        boolean superRet = super.onOptionsItemSelected(item);
        boolean ret = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                ret = superRet;
                break;
        }

        return ret;
    }

    /**
     * Static and stateless: every callback is empty, so page changes trigger no extra work.
     */
    static class GuidePageChangeListener implements ViewPager.OnPageChangeListener
    {

        public void onPageScrollStateChanged(int arg0)
        {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        public void onPageSelected(int position)
        {
        }

    }

    /**
     * Inner, not static, so it reads pageViews and LOCALORCLOUD from the enclosing activity.
     */
    class GuidePageAdapter extends PagerAdapter
    {

        public int getCount()
        {
            return pageViews.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // The PagerAdapter default returns POSITION_UNCHANGED, so notifyDataSetChanged would
            // not recreate pages.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2)
        {
            ((ViewPager)arg0).removeView(pageViews.get(arg1));
        }

        /**
         * For cloud, the page shows cloud text and image, hides the fifth dot and stores "local"
         * in the bundle. For local with cloud support, it appends a second string to the text and
         * stores "cloud". For local without cloud support, the layout text stays and the bundle
         * stays empty.
         */
        private void instantiateItemPage1(View arg0, int arg1)
        {
            intent = new Intent();
            bundle = new Bundle();
            TextView step1_content1 = (TextView)pageViews.get(arg1)
                    .findViewById(R.id.step1_content1);
            if (LOCALORCLOUD.equals("cloud"))
            {
                step1_content1.setText(R.string.step1_cloud_content1);
                bundle.putString("LOCALORCLOUD", "local");
                ((ImageView)pageViews.get(arg1).findViewById(R.id.guide_image))
                        .setImageResource(R.drawable.cloud_help1);
                ((ImageView)pageViews.get(arg1).findViewById(
                        R.id.navigation_point5)).setVisibility(View.GONE);
            }
            else
            {
                if(ApplicationConfig.getInstance().isSupportcloud()){
				    step1_content1.setText(getString(R.string.step1_local_content1)
				            + getString(R.string.step1_local_content12));
				    bundle.putString("LOCALORCLOUD", "cloud");
                }
            }
            intent.putExtras(bundle);
        }

        /**
         * Pages 1 to 3 are changed only in cloud mode; in local mode they show their inflated
         * layout unchanged.
         */
        private void instantiateItemPage2(View arg0, int arg1)
        {
            if (LOCALORCLOUD.equals("cloud"))
            {
                ((ImageView)pageViews.get(arg1).findViewById(
                        R.id.navigation_point5)).setVisibility(View.GONE);
                ((ImageView)pageViews.get(arg1).findViewById(R.id.guide_image))
                        .setImageResource(R.drawable.cloud_help3);
                ((TextView)pageViews.get(arg1).findViewById(R.id.step2_content1)).setText(R.string.step2_cloud_content1);
                ((TextView)pageViews.get(arg1).findViewById(R.id.step2_content2)).setVisibility(View.VISIBLE);
                
            }
        }

        private void instantiateItemPage3(View arg0, int arg1)
        {
            if (LOCALORCLOUD.equals("cloud"))
            {
                ((ImageView)pageViews.get(arg1).findViewById(
                        R.id.navigation_point5)).setVisibility(View.GONE);
                ((ImageView)pageViews.get(arg1).findViewById(R.id.guide_image))
                        .setImageResource(R.drawable.cloud_help2);
                ((TextView)pageViews.get(arg1).findViewById(R.id.step3_content1)).setText(R.string.step3_cloud_content1);
            }
        }

        private void instantiateItemPage4(View arg0, int arg1)
        {
            if (LOCALORCLOUD.equals("cloud"))
            {
                ((ImageView)pageViews.get(arg1).findViewById(
                        R.id.navigation_point5)).setVisibility(View.GONE);
                ((ImageView)pageViews.get(arg1).findViewById(R.id.guide_image))
                        .setImageResource(R.drawable.cloud_help4);
                ((TextView)pageViews.get(arg1).findViewById(R.id.step4_content1)).setText(R.string.step4_cloud_content1);
            }
        }

        /**
         * Positions 0 to 3 get mode-specific setup; position 4 exists only in local mode and uses
         * its layout as is. The page is then attached to the pager and returned as its own key.
         * For example, a cloud run builds 4 pages, and the default branch is never reached.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1)
        {
            switch (arg1)
            {
                case 0:
                    instantiateItemPage1(arg0, arg1);
                    break;
                case 1:
                    instantiateItemPage2(arg0, arg1);
                    break;
                case 2:
                    instantiateItemPage3(arg0, arg1);
                    break;
                case 3:
                    instantiateItemPage4(arg0, arg1);
                    break;
                default:
                    break;
            }
            ((ViewPager)arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        /**
         * The pager persists no adapter state; on recreation the pages are rebuilt from the intent
         * extra in onCreate.
         */
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {
        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View arg0)
        {
        }

        @Override
        public void finishUpdate(View arg0)
        {
        }

    }

}
