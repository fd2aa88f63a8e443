/*
 * Shows the static VIP layout under the shared title bar. The right button is hidden and the left
 * one goes back.
 */
package com.velsanix.ecup;

import android.os.Bundle;

/**
 * VIP特权说明(我的账户打开)
 */
public class VipPrivilegeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_privilege);
		initTopViews();
		hideRightBtn(true);
		setTopTitle("VIP特权");
	}
}
