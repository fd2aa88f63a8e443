/*
 * Base for the app's screens. It registers each instance with AppManager in onCreate and removes
 * it in onDestroy. It also offers helpers for the shared title bar and for tip, confirm and
 * progress dialogs. A subclass must call setContentView and then initTopViews before any title-bar
 * helper, because those helpers use the fields that initTopViews fills.
 */
package com.velsanix.ecup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.TipsUtil;

/**
 * 页面基类：共用的标题栏（layout_top_bar）、提示框、确认框、进度框，并把页面加入 AppManager
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 状态栏是否透明（4.4 以上），由启动页设置，其他页面据此显示状态栏占位
	 */
	protected static boolean iskitkat;

	/**
	 * Filled by initTopViews and null before it runs.
	 */
	protected View top_left_btn;
	protected View top_left_btn_image;
	protected TextView top_title;
	protected View top_right_btn;
	protected View top_right_btn_image;
	protected TextView top_right_btn_text;

	/**
	 * Created on the first showProgressDialog call and reused afterwards, so an activity has at
	 * most one progress dialog.
	 */
	private ProgressDialog mpDialog;

	public interface OnPositiveClickListener {
		void positiveClick();
	}

	public interface OnNegitiveClickListener {
		void NegitiveClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the framework teardown in super.onDestroy.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 找到标题栏的控件，左侧按钮默认返回
	 */
	public void initTopViews() {
		top_left_btn = findViewById(R.id.top_left_btn);
		top_left_btn_image = findViewById(R.id.top_left_btn_image);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right_btn = findViewById(R.id.top_right_btn);
		top_right_btn_image = findViewById(R.id.top_right_btn_image);
		top_right_btn_text = (TextView) findViewById(R.id.top_right_btn_text);
		// Default back action. A subclass that later sets its own listener on top_left_btn
		// replaces this one.
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void setTopTitle(int resId) {
		top_title.setText(resId);
	}

	public void setTopTitle(String title) {
		top_title.setText(title);
	}

	public void hideLeftBtn(boolean hide) {
		// Uses GONE rather than INVISIBLE, so a hidden button takes no space in the bar.
		top_left_btn.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void hideRightBtn(boolean hide) {
		top_right_btn.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void setTopLeftBtnImage(int resId) {
		// Also makes the image visible, so callers need no separate showView for it.
		top_left_btn_image.setBackgroundResource(resId);
		top_left_btn_image.setVisibility(View.VISIBLE);
	}

	/**
	 * 左侧按钮的文字（如“返回”），设置后显示
	 */
	public void setTopLeftBtnText(int resId) {
		// Looked up on each call, because no field holds this view.
		TextView text = (TextView) findViewById(R.id.top_left_btn_text);
		text.setText(resId);
		text.setVisibility(View.VISIBLE);
	}

	public void setTopRightBtnImage(int resId) {
		top_right_btn_image.setBackgroundResource(resId);
		top_right_btn_image.setVisibility(View.VISIBLE);
	}

	public void setTopRightBtnText(int resId) {
		top_right_btn_text.setText(resId);
		top_right_btn_text.setVisibility(View.VISIBLE);
	}

	public void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public void showToast(String msg) {
		TipsUtil.toast(this, msg);
	}

	public void showTipsDialog(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public void showConfirmDialog(String msg, boolean cancelable, OnPositiveClickListener positive,
			OnNegitiveClickListener negitive) {
		// Both listeners are called without a null check when their button is tapped, so each must
		// be non-null.
		showConfirmDialog(msg, "确定", "取消", cancelable, positive, negitive);
	}

	public void showConfirmDialog(String msg, int positiveTextId, int negitiveTextId, boolean cancelable,
			OnPositiveClickListener positive, OnNegitiveClickListener negitive) {
		// Resolves both resource ids to strings and defers to the string overload.
		showConfirmDialog(msg, getString(positiveTextId), getString(negitiveTextId), cancelable, positive, negitive);
	}

	private void showConfirmDialog(String msg, String positiveText, String negitiveText, boolean cancelable,
			final OnPositiveClickListener positive, final OnNegitiveClickListener negitive) {
		// With cancelable false, back and outside taps leave the dialog open, so only the two
		// buttons close it.
		new AlertDialog.Builder(this).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						positive.positiveClick();
					}
				}).setNegativeButton(negitiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						negitive.NegitiveClick();
					}
				}).show();
	}

	public void showProgressDialog(String msg) {
		if (mpDialog == null) {
			mpDialog = new ProgressDialog(this);
			// Not cancelable, so only hideProgressDialog closes it.
			mpDialog.setCancelable(false);
		}
		// Calling again while the dialog is showing just replaces its message.
		mpDialog.setMessage(msg);
		mpDialog.show();
	}

	public void hideProgressDialog() {
		// Does nothing if no dialog was ever created or it is already hidden.
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
	}

	/**
	 * Returns null until showProgressDialog has run once.
	 */
	public ProgressDialog getMpDialog() {
		return mpDialog;
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
