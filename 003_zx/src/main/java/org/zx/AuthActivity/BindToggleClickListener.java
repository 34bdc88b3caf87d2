/*
 * Toggles Sina or QQ binding on the account manager: if the row's label equals bindText the
 * account gets bound, otherwise the unbind path runs.
 */
package org.zx.AuthActivity;

import android.view.View;

import org.zx.AuthComp.R;

class BindToggleClickListener implements View.OnClickListener {
	final AccountManagerActivity activity;

	BindToggleClickListener(AccountManagerActivity accountManagerActivity) {
		this.activity = accountManagerActivity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina_bind_layout:
			System.out.println("AccountManagerActivity sina_bind_textview");
			// This is set before either branch, so it becomes true both when binding and when
			// unbinding Sina.
			activity.unbindInProgress = true;
			if (activity.sinaBindText.getText().toString().trim()
					.equals(activity.bindText)) {
				activity.bindSina();
			} else {
				activity.onSinaUnbindClick();
			}
			break;
		case R.id.qq_bind_layout:
			System.out.println("AccountManagerActivity qq_bind_textview");
			// Unlike the Sina check, this compares the label without trimming and ignores case.
			if (activity.qqBindText.getText().toString().equalsIgnoreCase(
					activity.bindText)) {
				activity.bindQq();
			} else {
				activity.onQqUnbindClick();

			}
			break;
		}
	}
}
