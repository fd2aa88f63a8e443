/*
 * A fragment that only inflates fragment_wechat_pay and has no logic of its own.
 */
package com.velsanix.ecup.wxapi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsanix.ecup.R;

/**
 * 微信支付页的价格与支付按钮
 */
public class WXPayFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_wechat_pay, container, false);
	}
}
