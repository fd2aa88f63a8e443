/*
 * Shows the static user agreement layout under the shared title bar. The right button is hidden
 * and the left one goes back.
 */
package com.velsanix.ecup;

import android.os.Bundle;

/**
 * 注册协议页(注册页点击协议链接打开)
 */
public class DealActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal);
		initTopViews();
		hideRightBtn(true);
		setTopTitle("用户协议");
	}
}
