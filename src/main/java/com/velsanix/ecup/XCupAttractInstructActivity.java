package com.velsanix.ecup;

import android.os.Bundle;
import android.view.View;

import com.velsanix.ecup.common.AppManager;

/**
 * 魅力等级说明(我的页面点击魅力等级打开)
 */
public class XCupAttractInstructActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xcup_attract_instruct);
		initTopViews();
		setTopViews();
	}

	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(true);
		setTopTitle("魅力等级说明");
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(XCupAttractInstructActivity.this);
			}
		});
	}
}
