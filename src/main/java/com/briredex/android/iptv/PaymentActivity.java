/*
 * Opens a web page in a full-screen WebView with JavaScript enabled. The extra browser names a
 * config entry, and the device MAC is appended to that entry's address as the mac query parameter.
 */
package com.briredex.android.iptv;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The config's page named by the extra "browser" (the payment page), for this device. */
public class PaymentActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IptvApplication app = (IptvApplication) getApplication();
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The MAC is appended as-is, with no URL encoding.
		webView.loadUrl(app.mainConfigMap.get(getIntent().getStringExtra("browser"))
				+ "?mac=" + app.mac);
	}
}
