/*
 * Base for tab fragments. It wires up a top bar found inside the fragment's own view and passes
 * dialog requests to the hosting activity. initTopViews must run on a view containing the bar ids
 * before the title and button helpers, which use the fields it fills. The dialog helpers cast
 * getActivity() to BaseActivity, so the fragment must be attached to one.
 */
package com.velsanix.ecup.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velsanix.ecup.BaseActivity;
import com.velsanix.ecup.R;

/**
 * 页签基类：页签自己的标题栏（layout_top_bar）；提示框、确认框、进度框由所在的 BaseActivity 显示
 */
public class BaseFragment extends Fragment {

	protected View layout_view;

	protected View top_left_btn;
	protected View top_left_btn_image;
	protected TextView top_title;
	protected View top_right_btn;
	protected View top_right_btn_image;
	protected TextView top_right_btn_text;

	/**
	 * Extends the activity's listener so fragment callers can hand it straight to
	 * BaseActivity.showConfirmDialog.
	 */
	public interface OnPositiveClickListener extends BaseActivity.OnPositiveClickListener {
	}

	public interface OnNegitiveClickListener extends BaseActivity.OnNegitiveClickListener {
	}

	/**
	 * 在页签的根视图里找到标题栏的控件，左侧按钮默认返回
	 */
	protected void initTopViews(View v) {
		top_left_btn = v.findViewById(R.id.top_left_btn);
		top_left_btn_image = v.findViewById(R.id.top_left_btn_image);
		top_title = (TextView) v.findViewById(R.id.top_title);
		top_right_btn = v.findViewById(R.id.top_right_btn);
		top_right_btn_image = v.findViewById(R.id.top_right_btn_image);
		top_right_btn_text = (TextView) v.findViewById(R.id.top_right_btn_text);
		// The back button defers to the activity's own back handling rather than acting on this
		// fragment alone.
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
	}

	protected void setTopTitle(int resId) {
		top_title.setText(resId);
	}

	protected void hideLeftBtn(boolean hide) {
		top_left_btn.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	protected void hideRightBtn(boolean hide) {
		top_right_btn.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * The image is set as the background, and the view is forced visible even if the layout hid
	 * it.
	 */
	protected void setTopRightBtnImage(int resId) {
		top_right_btn_image.setBackgroundResource(resId);
		top_right_btn_image.setVisibility(View.VISIBLE);
	}

	protected void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	protected void showTipsDialog(String msg) {
		((BaseActivity) getActivity()).showTipsDialog(msg);
	}

	protected void showConfirmDialog(String msg, boolean cancelable, OnPositiveClickListener positive,
			OnNegitiveClickListener negitive) {
		((BaseActivity) getActivity()).showConfirmDialog(msg, cancelable, positive, negitive);
	}

	protected void showProgressDialog(String msg) {
		((BaseActivity) getActivity()).showProgressDialog(msg);
	}

	protected void hideProgressDialog() {
		((BaseActivity) getActivity()).hideProgressDialog();
	}

	/**
	 * Builds an explicit Intent for the given class and starts it from this fragment.
	 */
	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}
}
