/*
 * Shows a contact screen with three click handlers. Each handler copies a fixed account string to
 * the clipboard and opens a dialog with a fixed title and message. showCopyDialog builds a new
 * dialog for each click and keeps it in a field so its OK button can dismiss it.
 */
package com.talletia.backup.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

public class ContactUsActivity extends Activity {
	
	/**
	 * Holds the most recently shown dialog; the OK listener reads this field when it is clicked,
	 * not when it is created.
	 */
	Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_contact_us_activity);
	}
	
	public void onClickTopBarBack(View v) {
		onBackPressed();
	}
	
	public void onClickWechat(View v) {
		// Uses the text-only setText of android.content.ClipboardManager, which replaces whatever
		// the clipboard held before.
		ClipboardManager clipboard = (ClipboardManager)getSystemService(ContactUsActivity.CLIPBOARD_SERVICE);
		clipboard.setText("ExampleWechatAccount");
		
		showCopyDialog("\u5df2\u590d\u5236\u4e86\u5fae\u4fe1\u8d26\u53f7\u540d\u79f0!",
				"\u5728\u5fae\u4fe1\u6dfb\u52a0\u597d\u53cb\u7684\u9875\u9762\u7c98\u8d34\u5e76\u641c\u7d22\u6211\u4eec\u7684\u8d26\u53f7,\u5c31\u80fd\u5173\u6ce8\u6211\u4eec\u4e86");
	}
	
	public void onClickQQ(View v) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(ContactUsActivity.CLIPBOARD_SERVICE);
		clipboard.setText("123456789");
		
		showCopyDialog("\u5df2\u590d\u5236\u4e86QQ\u8d26\u53f7!",
				"\u5728QQ\u6dfb\u52a0\u597d\u53cb\u7684\u9875\u9762\u7c98\u8d34\u5e76\u641c\u7d22\u6211\u4eec\u7684\u8d26\u53f7,\u5c31\u80fd\u5173\u6ce8\u6211\u4eec\u4e86");
	}
	
	public void onClickWeibo(View v) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(ContactUsActivity.CLIPBOARD_SERVICE);
		clipboard.setText("ExampleWeiboAccount");
		
		showCopyDialog("\u5df2\u590d\u5236\u4e86\u5fae\u535a\u8d26\u53f7\u540d\u79f0!",
				"\u5728\u5fae\u535a\u7684\u53d1\u73b0\u9875\u9762\u7c98\u8d34\u5e76\u641c\u7d22\u6211\u4eec\u7684\u8d26\u53f7,\u5c31\u80fd\u5173\u6ce8\u6211\u4eec\u4e86");
	}
	
	private void showCopyDialog(String title, String message) {
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setContentView(R.layout.z_contact_us_dialog);
		// Back-press and outside-touch dismissal are both turned off, so the OK button is the only
		// way to close the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		((TextView)dialog.findViewById(R.id.tv_title)).setText(title);
		((TextView)dialog.findViewById(R.id.tv_message)).setText(message);
		dialog.findViewById(R.id.bt_OK).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
