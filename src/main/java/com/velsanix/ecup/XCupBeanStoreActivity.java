/*
 * Shows the bean store web page in a WebView, passing the token saved locally as a query
 * parameter, and records page start and end with analytics in onResume and onPause. Each link the
 * page follows is loaded in the same WebView and remembered in mUrlStr. The special close URL
 * finishes the activity instead. Back presses use mUrlStr to decide between leaving the activity
 * and stepping back in the web history.
 */
package com.velsanix.ecup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.SPUtil;

public class XCupBeanStoreActivity extends BaseActivity {

	private WebView mWebView;

	/**
	 * Last URL loaded through shouldOverrideUrlLoading; null until the first in-page navigation.
	 */
	private String mUrlStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bean_shop);
		findViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PageBeanStore");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PageBeanStore");
		MobclickAgent.onResume(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void findViews() {
		// 获取view控件的容器
		mWebView = (WebView) findViewById(R.id.bean_shopping_webview_container);
		// 允许WebView中执行JS
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 允许JS自动打开窗口
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("当前的url=" + url);
				// The page asks to close the screen by navigating to this custom-scheme URL
				// instead of a real page.
				if ("velsanix://web-close".equals(url)) {
					AppManager.getAppManager().finishActivity(XCupBeanStoreActivity.this);
					System.out.println("触发了close");
				} else {
					view.loadUrl(url);
					mUrlStr = url;
				}
				// Always true, because every URL has already been handled here, either by
				// finishing or by loading it manually.
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// TODO 加载错误处理没做
			}
		});
		// 加载商城页面
		mWebView.loadUrl("http://shop.beanstore.example:2030/mall/product/?token="
				+ SPUtil.getDataFromLoacl(this, "token"));
	}
	
	
	/**
	 * 页面返回的回调
	 */
	@Override
	public void onBackPressed() {
		System.out.println("当前的url==" + mUrlStr);
		// No in-page navigation has happened yet, so back leaves the store.
		if (TextUtils.isEmpty(mUrlStr)) {
			AppManager.getAppManager().finishActivity(this);
		} else if (mUrlStr.startsWith("http://shop.beanstore.example:2030/mall/product/product/")) {
			AppManager.getAppManager().finishActivity(this);
		} else {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				// After stepping back, mUrlStr is set to the finishing prefix, so the next back
				// press closes the activity. If the WebView has no history, the press does
				// nothing.
				mUrlStr = "http://shop.beanstore.example:2030/mall/product/product/";
				return;
			}
		}

	}

}
