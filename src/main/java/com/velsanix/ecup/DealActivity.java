package com.velsanix.ecup;

import android.os.Bundle;
import android.view.View;

import com.velsanix.ecup.common.AppManager;

/**
 * 注册协议页(注册页点击协议链接打开)
 */
public class DealActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal);
		initTopViews();
		setTopViews();
	}

	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(true);
		setTopTitle("用户协议");
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(DealActivity.this);
			}
		});
	}
}
