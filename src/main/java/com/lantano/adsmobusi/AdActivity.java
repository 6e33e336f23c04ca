package com.lantano.adsmobusi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the address of a tapped ad (extra "click"); store, phone and video links go to the system.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps ordinary pages in this WebView. Links that
				// AdView.abreEnSistema picks open in the system app instead, and this activity
				// finishes so it is not left behind them.
				if (!AdView.abreEnSistema(url)) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				finish();
				return true;
			}
		});
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("click"));
	}
}
