/*
 * Drives authorization from one OAuthDialog's WebView page events. An
 * authorize?response_type=token page start shows the progress dialog, and any page finish hides
 * it. A finished URL containing /login_success is parsed by the host and passed to
 * listener.onComplete. Load errors and URLs containing "error" go to listener.onError and close
 * the dialog. Links other than http or https are sent to the host as VIEW intents.
 */
package com.baidu.oauth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

public class OAuthWebViewClient extends WebViewClient {
	final OAuthDialog dialog;

	public OAuthWebViewClient(OAuthDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (dialog.loadingDialog.isShowing())
			dialog.loadingDialog.dismiss();
		if (url.contains("/login_success")) {
			Bundle values = dialog.host.parseUrl(url);
			dialog.listener.onComplete(values);
			dialog.dismiss();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		if (url.contains("authorize?response_type=token")) {
			if (!dialog.loadingDialog.isShowing())
				dialog.loadingDialog.show();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		dialog.listener.onError(description);
		dialog.loadingDialog.dismiss();
		dialog.dismiss();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Stops the load on any SSL error instead of proceeding.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// true means this client handled the URL; only http and https links without "error" set it
		// false, so the WebView loads them.
		boolean ret = true;
		if (view != null && url != null && url.contains("error")) {
			Log.e("BDOA", "url:" + url);

			String err = "";
			String errDetail = "";

			String[] split;
			try {
				split = url.split("&");
				if (split != null && split.length > 0) {
					err = URLDecoder.decode(split[0], "utf-8");
					err = err.substring(err.lastIndexOf("error"));
					if (split.length > 1) {
						errDetail = URLDecoder.decode(split[1], "utf-8");
					}
				}

			} catch (Exception e) {
				Log.e("BDOA", e.getMessage());
			}
			dialog.listener.onError(err + ";  " + errDetail);
			dialog.loadingDialog.dismiss();
			dialog.dismiss();
		} else {
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				dialog.host.startActivity(dialog.getContext(), intent);
			} else {
				ret = false;
			}
		}
		return ret;
	}
}
