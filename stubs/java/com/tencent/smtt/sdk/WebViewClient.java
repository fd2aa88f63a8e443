// Stand-in for the X5 (TBS) web view client: the callbacks the app overrides, handed on by WebView from android.webkit.
package com.tencent.smtt.sdk;

public class WebViewClient {

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}
}
