package com.garsafen.mobile.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import config.EnvConfig;
import config.PaymentTransaction;
import app.signing.MessageText;
import app.log.AppLog;

public final class ViewBuilder extends AsyncTask {
	
	private WeakReference<Context> contextReference;
	
	
	private Handler viewAnimatorHandler;
	
	
	private Handler paymentPanelHandler;
	
	
	private View panelLayout;
	
	
	private WebView webView;
	
	
	private ScreenDetails screenDetails;
	
	
	private String webcontentUrl;
	
	
	private PaymentTransaction transaction;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return null;
	}

	/** The panel and its WebView are built on the UI thread, as views must be. */
	@Override
	protected final void onPreExecute() {
		buildPanel();
	}
	
	public ViewBuilder(WeakReference<Context> contextReference, Handler viewAnimatorHandler, ScreenDetails screenDetails, String webContentUrl, Handler paymentPanelHandler, PaymentTransaction paymentTransaction) {
		this.contextReference = contextReference;
		this.viewAnimatorHandler = viewAnimatorHandler;
		this.screenDetails = screenDetails;
		this.webcontentUrl = webContentUrl;
		this.paymentPanelHandler = paymentPanelHandler;
		this.transaction = paymentTransaction;
		this.webView = new WebView(contextReference.get());
	}
	
	private String buildPanel()  {
		try{
			Context context = this.contextReference.get();
			if (context == null && !isCancelled()) cancel(true);
			if(!isCancelled())
			{
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
				layout.setBackgroundColor(0);
				loadPanelUrl();
				layout.addView(this.webView, new ViewGroup.LayoutParams(screenDetails.getPanelWidth(), this.screenDetails.getPanelHeight()));
				this.panelLayout = layout;
			}
		if (!isCancelled()) {
			this.viewAnimatorHandler.obtainMessage(1, this.panelLayout).sendToTarget();
		 }
			if(!isCancelled())
			{
				this.viewAnimatorHandler.obtainMessage(2, this.webView).sendToTarget();
			}
		} catch (Exception e) {
			Log.e("View Builder", "Boku Caught Exception", e);
			if(this.paymentPanelHandler != null)
			{
				this.paymentPanelHandler.obtainMessage(307).sendToTarget();
			}
		}
		return null;
	}
	
	 private void loadPanelUrl() {
		 this.webView.setWebChromeClient(new WebChromeClient());
		 PaymentWebViewClient webViewClient = new PaymentWebViewClient(this.contextReference, this.viewAnimatorHandler);
		 this.webView.setWebViewClient(webViewClient);
		 this.webView.setHorizontalScrollBarEnabled(false);
		 this.webView.setVerticalScrollBarEnabled(false);
		 this.webView.getSettings().setJavaScriptEnabled(true);
		 this.webView.addJavascriptInterface(new PanelResizer(viewAnimatorHandler, screenDetails), "resizer");
		 this.webView.addJavascriptInterface(new PanelInputHandler(viewAnimatorHandler), "inputHandler");
		 Configuration configuration = new Configuration();
		 configuration.setToDefaults();
		 URL url = null;
		 try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("width", Integer.toString(screenDetails.getWidth()));
			params.put("height", Integer.toString(screenDetails.getHeight()));
			params.put("density", Integer.toString(screenDetails.getDensity()));
			params.put("scaling", screenDetails.getScaling());
			params.put("locale", Locale.getDefault().toString());
			params.put("merchant-id", transaction.getMerchantId());
			params.put("service-id", transaction.getServiceId());
			params.put("mcc", transaction.getMcc());
			params.put("mnc", transaction.getMnc());
			params.put("country", transaction.getCountry());
			url = new URL(MessageText.signRequest(webcontentUrl, params, ""));
		} catch (MalformedURLException e) {
			AppLog.error("View Builder", "Malformed url exception: " + e.toString());
		}
		String panelUrl = url.toString();
		// The credentials go in an Authorization header, not in the url; only the base url is
		// logged.
		String credentials = EnvConfig.getInstance().getWebcontentUsername() + ":" + EnvConfig.getInstance().getWebcontentPassword();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
		AppLog.info("View Builder", "Payment panel loading url: " + webcontentUrl);
		this.webView.loadUrl(panelUrl, headers);
		this.webView.setBackgroundColor(0);
	 }

}
