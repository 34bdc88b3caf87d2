/*
 * Shows a notice screen. Its Next button erases the stored lock key through LockPreferences, opens
 * the launcher and finishes, so the user continues with no numeric code set.
 */
package com.talletia.backup.activity.lock.numericPassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletia.backup.activity.LauncherActivity;
import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.mmi.R;

public class NewLockAttentionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_new_lock_attention_activity);

	}

	public void onClickNext(View v){
		LockPreferences.clearLockKey(this);
        startActivity(new Intent(this, LauncherActivity.class));  
        finish();
	}

}
