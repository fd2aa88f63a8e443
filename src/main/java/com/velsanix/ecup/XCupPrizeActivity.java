/*
 * Shows the prize list page in an X5 WebView once the X5 core is ready. onCreate starts a timer
 * and a main-looper Handler, then either posts a construct message straight away if the core is
 * already initialised or pre-initialises it. The pre-init callback hands over to polling, which
 * re-posts itself every 500 ms until the core reports ready. Only then is the layout set, the
 * WebView configured, its cookies reset and the page loaded with the locally stored token appended
 * as a query parameter.
 */
package com.velsanix.ecup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.SPUtil;

/**
 *
 * 中奖名单
 */
public class XCupPrizeActivity extends BaseActivity {
	private WebView mWebView;
	private String mUrlStr;
	private Handler handler;
	private long timerCounter;
	public static final int MSG_WEBVIEW_CONSTRUCTOR=1;
	public static final int MSG_WEBVIEW_POLLING=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timerCounter=System.currentTimeMillis();
		// Bound to the main looper so both messages are handled on the UI thread, where
		// setContentView and view setup must run.
		handler=new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
					case MSG_WEBVIEW_CONSTRUCTOR:
						doX5WebViewConstruction();
						break;
					case MSG_WEBVIEW_POLLING:
						polling();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		preinitX5WebCore();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PagePrice");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PagePrice");
		MobclickAgent.onResume(this);
	}


	private void preinitX5WebCore(){
		if (!QbSdk.isTbsCoreInited()){
			QbSdk.preInit(this,myCallback);
		}else{
			handler.sendEmptyMessage(MSG_WEBVIEW_CONSTRUCTOR);
		}
	}

	private void polling(){
		Log.i("x5debug","polling");
		if (QbSdk.isTbsCoreInited()){
			handler.sendEmptyMessage(MSG_WEBVIEW_CONSTRUCTOR);
		}else{
			// Core not ready yet: check again in 500 ms; each failed check schedules exactly one
			// more.
			handler.sendEmptyMessageDelayed(MSG_WEBVIEW_POLLING,500);
		}
	}

	private void doX5WebViewConstruction(){
		setContentView(R.layout.layout_prize);
		findViews();
	}

	private QbSdk.PreInitCallback myCallback=new QbSdk.PreInitCallback() {
		@Override
		public void onViewInitFinished() {
			float spendTime=(System.currentTimeMillis()-timerCounter)/1000;
			Log.i("x5debug","x5初始化使用了"+spendTime+"秒");
			polling();
		}

		@Override
		public void onCoreInitFinished() {
		Log.i("x5debug","onCoreInitFinished");
		}
	};



	private void findViews() {
		mWebView = (WebView) findViewById(R.id.bean_prize_webview_container);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The page asks to close by navigating to this custom scheme URL; every other URL
				// is loaded in the same WebView and remembered in mUrlStr, and returning true
				// stops the default handling.
				if ("velsanix://web-close".equals(url)) {
					//点击了关闭
					AppManager.getAppManager().finishActivity(XCupPrizeActivity.this);
				} else {
					view.loadUrl(url);
					mUrlStr = url;
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

		});
		synCookies();
		mWebView.loadUrl("http://shop.app.example:2030/prize/?token=" + SPUtil.getDataFromLoacl(XCupPrizeActivity.this, "token"));
	}

	private void synCookies() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		System.out.println("CookieManager=" + cookieManager);
		cookieManager.setAcceptCookie(true);
		// Drops session cookies before the first load, so the page starts without any session
		// cookie left from earlier.
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
	}

}
