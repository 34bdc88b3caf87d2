/*
 * Opens the agreement screen through the activity's openActivity helper when the attached view is
 * clicked.
 */
package com.talletia.backup.activity.settings;

import android.view.View;

class AgreementClickListener implements View.OnClickListener {

	final AboutActivity activity;
	
	AgreementClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openActivity(AgreementActivity.class);
	}

}
