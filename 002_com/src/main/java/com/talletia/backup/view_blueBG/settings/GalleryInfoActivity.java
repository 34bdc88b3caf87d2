/*
 * Shows the gallery backup info screen: the last move time from AgreementPrefs, the number of
 * pictures that GalleryBackupComposer reports, and a continue button that opens
 * MediaBucketImagesActivity. onCreate fills the two text views before it sets up the button,
 * because the picture count decides whether the button is enabled. The action bar's home arrow
 * behaves like the back key.
 */
package com.talletia.backup.view_blueBG.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.clouddisk.view.MediaBucketImagesActivity;
import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.view.ButtonWithoutIcon;
import com.talletia.backup.composer.gallery.GalleryBackupComposer;
import com.talletia.backup.mmi.R;

public class GalleryInfoActivity extends Activity
{
	/**
	 * Picture count that initNumberOnPhoneTextView fills in; setButtonView reads it, and 0
	 * disables the continue button.
	 */
	private int pictureNumberOnPhone = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate and setContentView, or the inflated views
		// would not use it.
		if (!CommonFunctions.getIsZTETheme()){
			setTheme(R.style.TitleTheme);
		}
		super.onCreate(savedInstanceState);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.cab_background_top_zte_light));
		setContentView(R.layout.gallery_info);
		initLastTimeTextView();
		// Must run before setButtonView; otherwise pictureNumberOnPhone would still be 0 and the
		// button would always be disabled.
		initNumberOnPhoneTextView();
		setButtonView();
	}

	private void setButtonView()
	{
		ButtonWithoutIcon button = (ButtonWithoutIcon) findViewById(R.id.continueButton);
		button.setText(R.string.gallery_continue);
		button.setOnClickListener(mContinueListener);
		// With no pictures there is nothing to continue with, so the button is disabled; otherwise
		// its enabled state is left as the layout sets it.
		if (pictureNumberOnPhone == 0)
		{
			button.setEnabled(false);
		}
	}

	void gotoNext()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
        // The target activity receives optType 1 in its extras.
        bundle.putInt("optType", 1);
		intent.putExtras(bundle);
        intent.setClass(this, MediaBucketImagesActivity.class);
        // If MediaBucketImagesActivity is already in the task, the activities above it are cleared
        // and that instance is reused instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The activity only starts when sDcardJudge returns true; otherwise a short NoCardTitle
		// toast is shown and nothing else happens.
		if (CommonFunctions.sDcardJudge(this))
		{
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
		}

	}

	private View.OnClickListener mContinueListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			gotoNext();
		}

	};

	private void initNumberOnPhoneTextView() {
		GalleryBackupComposer composer = new GalleryBackupComposer(this);
		pictureNumberOnPhone = composer.getTotalNum();
		TextView text = (TextView) findViewById(R.id.new_picture_number);
		String buffer = getString(R.string.gallery_number_on_phone);
		// The count is formatted into the resource's placeholder, so a count of 12 shows as that
		// string with 12 filled in.
		buffer = String.format(buffer, pictureNumberOnPhone);
		text.setText(buffer);
	}

	private void initLastTimeTextView() {
		String time = AgreementPrefs.getGalleryMoveTime();
		TextView text = (TextView) findViewById(R.id.time);
		// A null or empty time hides the view entirely rather than showing a label with no value.
		if (time != null && time.length() >= 1) {
			String buffer = getString(R.string.gallery_last_time);
			buffer = String.format(buffer, time);
			text.setText(buffer);
		} else {
			text.setVisibility(View.GONE);
		}
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// super runs for every item, but its result is only returned for items other than home.
		boolean superRet = super.onOptionsItemSelected(item);
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Skips onBackPressed when the activity is already finishing; home still reports the
			// item as handled.
			if (!isFinishing()) {
				super.onBackPressed();
			}
			result = true;
			break;
		default:
			result = superRet;
			break;
		}
		return result;
	}
}
