/*
 * Shows the static agreement layout; the top-bar back handler behaves like the system back key.
 */
package com.talletia.backup.activity.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talletia.backup.mmi.R;

public class AgreementActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreementlayout);
	}
	
	public void onClickTopBarBack(View v) {
		   onBackPressed();
	}
}
