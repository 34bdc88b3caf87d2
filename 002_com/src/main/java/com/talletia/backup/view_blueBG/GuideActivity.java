/*
 * Walks a first-run user through three swipeable guide pages and, on the last one, makes entry to
 * the app depend on accepting the agreement. onCreate inflates the three page views once into
 * pageViews. GuidePageAdapter hands those same views to the ViewPager, attaching and detaching
 * them as pages come and go. When a page is instantiated, the adapter adjusts it: page 0 switches
 * to local-only wording when cloud support is off, and page 2 wires up the checkbox, the agreement
 * link and the start button. Pressing start stores acceptance, opens LauncherActivity and finishes
 * this activity.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;

public class GuideActivity extends Activity {
	private Button startButton = null;
	private CheckBox checkBox = null;
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	/**
	 * Stores acceptance first, then leaves through gotoMainActivity, which also finishes this
	 * activity so back does not return to the guide.
	 */
	private OnClickListener mStartButtonListener = new OnClickListener() {

		public void onClick(View v) {
			AgreementPrefs.setAcceptAgreement(GuideActivity.this,true);
			gotoMainActivity();
		}
	};

	/**
	 * Keeps the start button enabled only while the box is checked. startButton is non-null here
	 * because this listener is only attached in setAgreementView, after the button is looked up.
	 */
	private OnCheckedChangeListener mCheckboxListener = new OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				startButton.setEnabled(true);
			} else {
				startButton.setEnabled(false);
			}

		}
	};

	private OnClickListener mGoToAgreement = new OnClickListener() {
		
		public void onClick(View view) {
			Intent mainIntent = new Intent(GuideActivity.this,
					AgreementActivity.class);
			startActivity(mainIntent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// The theme is chosen before super.onCreate so that it applies when the window is set up.
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		if (supportZteTheme == false) {
			setTheme(R.style.TitleTheme);		
		} 
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = GuideActivity.this.getLayoutInflater();
		pageViews = new ArrayList<View>();
		// Inflated without a parent because the adapter adds them to the pager itself; the same
		// three instances are reused for the activity's lifetime.
		pageViews.add(inflater.inflate(R.layout.guide1, null));
		pageViews.add(inflater.inflate(R.layout.guide2, null));
		pageViews.add(inflater.inflate(R.layout.guide3, null));

		setContentView(R.layout.guide_main);

		viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	private void gotoMainActivity() {

		Intent mainIntent = new Intent(GuideActivity.this,
				LauncherActivity.class);
		startActivity(mainIntent);
		GuideActivity.this.finish();
	}

	class GuidePageAdapter extends PagerAdapter {

		public int getCount() {
			return pageViews.size();
		}

		/**
		 * The identity check works because instantiateItem returns the page view itself as the key
		 * object.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Only detaches the view; it stays in pageViews, so a later instantiateItem can add the
		 * same instance back with its widget state intact.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Runs on every instantiation, so the text swap and the agreement wiring are applied
			// again each time a destroyed page is recreated.
			switch (position) {
			case 0:
				if (ApplicationConfig.getInstance().isSupportcloud() != true) {
					TextView info = (TextView) pageViews.get(position).findViewById(R.id.Text2);
					info.setText(R.string.GuideLocal_info);
					TextView title = (TextView) pageViews.get(position).findViewById(R.id.Text1);
					title.setText(R.string.GuideLocal_title);
				}
				break;
			case 2:
				setAgreementView(position);
				break;
			default:
				break;
			}

			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
		
		private void setAgreementView(int position)
		{
			checkBox = (CheckBox) pageViews.get(position).findViewById(R.id.checkBox);
			TextView iaAgreementText = (TextView) pageViews.get(position).findViewById(R.id.iagreementText);
			startButton = (Button) pageViews.get(position).findViewById(R.id.startButton);
			// With cloud support, the start button starts disabled unless the box is already
			// checked, for example when this reused page view is instantiated again with the box
			// still ticked.
			if (ApplicationConfig.getInstance().isSupportcloud() == true) {
				TextView agreementText = (TextView) pageViews.get(position).findViewById(R.id.agreementText);
				agreementText.setText(Html.fromHtml("<u>"
						+ getString(R.string.Agreement) + "</u>"));
				agreementText.setClickable(true);
				agreementText.setOnClickListener(mGoToAgreement);
				checkBox.setOnCheckedChangeListener(mCheckboxListener);
				if (checkBox.isChecked() == false) {
					startButton.setEnabled(false);
				}
				
			} else {
				// Without cloud support the consent controls are hidden, and the start button's
				// enabled state is left as it is.
				checkBox.setVisibility(View.GONE);
				iaAgreementText.setVisibility(View.GONE);
			}
			startButton.setOnClickListener(mStartButtonListener);
		}


		public void finishUpdate(View view) {
		}

		public void restoreState(Parcelable state, ClassLoader lodar) {
		}

		/**
		 * Returning null means the adapter saves no state; the pages are simply served again from
		 * pageViews.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View view) {
		}
	}

	/**
	 * Every callback is empty, so page changes trigger no extra behavior.
	 */
	static class GuidePageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {

		}
	}

}
