package com.velsanix.ecup;

import android.os.Bundle;
import android.view.View;

import com.velsanix.ecup.common.AppManager;

/**
 * VIP特权说明(我的账户打开)
 */
public class VipPrivilegeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_privilege);
		initTopViews();
		setTopViews();
	}

	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(true);
		setTopTitle("VIP特权");
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(VipPrivilegeActivity.this);
			}
		});
	}
}
