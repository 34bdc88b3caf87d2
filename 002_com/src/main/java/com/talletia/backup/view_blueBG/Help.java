/*
 * Shows a help screen titled with the help heading plus the app version, followed by three
 * underlined entries that each jump the scroll view to a matching section. onCreate sets the
 * layout and builds the title. It then wires the entries through setWhatIsThis, setHowToBackup and
 * setHowToRestore. On a click, each listener looks up its section heading and scrolls to it. The
 * action bar's home button acts as back.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.UtilThemeZte;

public class Help extends Activity {
	private ScrollView scrollView = null;
	private TextView whatIsThisTextView = null;
	private TextView howtoBackupTextView = null;
	private TextView howtoRestoreTextView = null;

	private OnClickListener whatIsThisClickListener = new OnClickListener() {

		public void onClick(View view) {
			TextView what = (TextView) findViewById(R.id.what);
			// Scrolls vertically to the heading's top offset within its parent; the other two
			// listeners follow the same pattern for their own sections.
			scrollView.scrollTo(0, what.getTop());
		}
	};
	
	private OnClickListener howToBackupClickListener = new OnClickListener() {

		public void onClick(View view) {
			TextView backup = (TextView) findViewById(R.id.HowToBackup);
			scrollView.scrollTo(0, backup.getTop());
		}
	};
	
	private OnClickListener howToRestoreClickListener = new OnClickListener() {

		public void onClick(View view) {
			TextView restore = (TextView) findViewById(R.id.HowToRestore);
			scrollView.scrollTo(0, restore.getTop());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is picked before super.onCreate so that it takes effect for this window.
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		if (supportZteTheme == false) {
			setTheme(R.style.TitleTheme);		
		} 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		// Title shows the help heading followed by the app version
		String titleText = getString(R.string.HelpTitle);
		// When the version can't be read, the title ends with this trailing space and nothing
		// after it.
		titleText+=" ";
		titleText+=getVisitionCode();
		TextView title = (TextView) findViewById(R.id.HelpContentTitle);
		title.setText(titleText);
		
		setWhatIsThis();
		setHowToBackup();
		setHowToRestore();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setWhatIsThis() {
		whatIsThisTextView = (TextView) findViewById(R.id.htmlWhat);
		// Wrapping the text in an HTML underline makes the entry look like a link, and
		// setClickable lets the TextView take the click.
		whatIsThisTextView.setText(Html.fromHtml("<u>"
				+ getString(R.string.SelfIntro) + "</u>"));
		whatIsThisTextView.setClickable(true);
		whatIsThisTextView.setOnClickListener(whatIsThisClickListener);
	}
	
	private void setHowToBackup() {
		howtoBackupTextView = (TextView) findViewById(R.id.htmlhowbackup);
		howtoBackupTextView.setText(Html.fromHtml("<u>"
				+ getString(R.string.BackupGuide) + "</u>"));
		howtoBackupTextView.setClickable(true);
		howtoBackupTextView.setOnClickListener(howToBackupClickListener);
	}
	
	private void setHowToRestore() {
		howtoRestoreTextView = (TextView) findViewById(R.id.htmlhowrestore);
		howtoRestoreTextView.setText(Html.fromHtml("<u>"
				+ getString(R.string.RestoreGuide) + "</u>"));
		howtoRestoreTextView.setClickable(true);
		howtoRestoreTextView.setOnClickListener(howToRestoreClickListener);
	}
	
	// Returns the app's version name, or an empty string if it cannot be read
	private String getVisitionCode() {
		 String versionCode="";
		try {
			// Uses a fixed package name rather than getPackageName(); if that package is not
			// found, only a stack trace is printed.
			versionCode= getPackageManager().getPackageInfo("com.talletia.backup.mmi", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Shows the up arrow; onOptionsItemSelected treats its press as back.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// ret stays true only for home, marking the event as consumed; other items return whatever
		// the superclass decides.
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	
}
