package com.garsafen.mobile.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

import config.EnvConfig;

/**
 * Keeps the panel's own pages in the panel and opens other links in the browser; a page that fails
 * to load ends the flow (307).
 */
public final class PaymentWebViewClient extends WebViewClient {
	private WeakReference<Context> contextReference;
	private Handler viewAnimatorHandler;

	public PaymentWebViewClient(WeakReference<Context> contextReference, Handler viewAnimatorHandler) {
		this.contextReference = contextReference;
		this.viewAnimatorHandler = viewAnimatorHandler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Context context = contextReference.get();
		// Returning false lets the web view load the page itself. This also happens when the
		// context is gone and no browser can be started.
		if (context == null || url.startsWith(EnvConfig.getInstance().getWebcontentHost())) {
			return false;
		}
		// NEW_TASK lets startActivity work even when the context is not an activity.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Any error reported here ends the whole flow, with no retry.
		viewAnimatorHandler.obtainMessage(307).sendToTarget();
	}
}
