/*
 * Shows a full-screen dialog whose WebView loads an authorization page, with a progress dialog
 * shown while pages load. OAuthWebViewClient is given this dialog and reads host, listener and
 * loadingDialog to report completion or errors and to hide the progress dialog. Back steps through
 * web history; with none left it dismisses and calls listener.onCancel.
 */
package com.baidu.oauth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * OAuth授权对话框，通过Web页面进行授权
 */
public class OAuthDialog extends Dialog {

	/**
	 * Used by the web client to parse the success URL and to launch external activities.
	 */
	final OAuthController host;
	private String url;
	WebLoginCallback listener;

	private FrameLayout contentLayout;
	private WebView webView;

	/**
	 * Created in onCreate, shown by show and when an authorize page starts, dismissed when a page
	 * finishes or fails.
	 */
	ProgressDialog loadingDialog;

	protected OAuthDialog(OAuthController host, Context context, String url,
			WebLoginCallback listener) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		this.host = host;
		this.url = url;
		this.listener = listener;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * margin pads the container on all four sides; contentLayout must already exist, as onCreate
	 * ensures.
	 */
	private void buildWebView(int margin) {
		LinearLayout webViewContainer = new LinearLayout(getContext());
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new OAuthWebViewClient(this));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webViewContainer.setPadding(margin, margin, margin, margin);
		webViewContainer.addView(webView);
		contentLayout.addView(webViewContainer);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			dismiss();
			listener.onCancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadingDialog = new ProgressDialog(getContext());
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setMessage("请等待...");
		loadingDialog.setCanceledOnTouchOutside(false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		contentLayout = new FrameLayout(getContext());
		buildWebView(10);

		setContentView(contentLayout);
		CookieSyncManager.createInstance(getContext());
		CookieManager.getInstance().removeAllCookie();
	}

	@Override
	public void show() {
		Log.i("BaiduOAuthViaDialog", "[BaiduOAuthViaDialog] show():-");

		super.show();

		// super.show runs onCreate on first display, so loadingDialog exists by this line.
		loadingDialog.show();
		Log.i("BaiduOAuthViaDialog", "[BaiduOAuthViaDialog] show():+");
	}
}
