/*
 * Runs the activity's per-field check when an input box loses focus, passing the view id to
 * dispatchFocusCheck; gaining focus does nothing.
 */
package org.zx.AuthActivity;

import android.view.View;

/**
 * 输入框焦点监听器
 */
class BandFocusChangeListener implements View.OnFocusChangeListener {
	final BandAccountActivity activity;
	
	BandFocusChangeListener(BandAccountActivity bandAccountActivity) {
		this.activity = bandAccountActivity;
	}

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
	        int id = v.getId();

	        // 失焦的时候，做相应的验证提示
	        if (!hasFocus) {
	        	activity.dispatchFocusCheck(id);
	        }
	    }
	}
