// Stand-in for the WebView's renderer (Robolectric's WebView loads and draws nothing): every
// WebView reports each page it is given as loaded, posted to the main looper, so that the
// WebViewClients of the code run. A page error stays a test's own call of onReceivedError.
// robolectric.properties gives it to the tests and to the start example.
package com.lantano.adsmobusi.stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class LoadingWebViewShadow extends ShadowWebView {

	public LoadingWebViewShadow() {
		performSuccessfulPageLoadClientCallbacks();
	}
}
