/*
 * Shows the static charm-level layout under the shared title bar. The right button is hidden and
 * the left one goes back.
 */
package com.velsanix.ecup;

import android.os.Bundle;

/**
 * 魅力等级说明(我的页面点击魅力等级打开)
 */
public class XCupAttractInstructActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xcup_attract_instruct);
		initTopViews();
		hideRightBtn(true);
		setTopTitle("魅力等级说明");
	}
}
