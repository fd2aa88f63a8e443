/*
 * Lets the user choose a recharge amount, confirm it in a dialog and go on to payment. The user
 * either checks one of four preset radio buttons or types an amount. The recharge button validates
 * the choice, puts the price in payPrice and shows a confirmation dialog. The dialog's confirm
 * button starts PayWaysActivity with payPrice as the "price" extra. Selecting a preset clears the
 * typed text, and tapping the text field clears the presets, so only one source is normally
 * active.
 */
package com.velsanix.ecup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.dialog.TipsDialog;

public class XCupBeanRechargedActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	InputMethodManager mInputMethodManager;
	
	private TextView rechargeBtn,rechargeNumberTv;
	private EditText rechargeInputEditText;
	private RadioGroup rechargeRb;
	private String payPrice;
	private Intent subIntent;
	/**
	 * Index into rbs for the checked preset, set in onCheckedChanged. It starts at 0.
	 */
	private int mPosition;
	private TipsDialog rechargeDialog;
	private RadioButton[] rbs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beans_recharged);
		mInputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initTopViews();
		setTopViews();
		findViews();
	}

	private void findViews() {
		// 豆豆充值编辑框
		rechargeInputEditText = (EditText) findViewById(R.id.recharged_input_number_tv);
		// 豆豆充值按钮
		rechargeBtn = (TextView) findViewById(R.id.beans_recharged_btn_tv);
		// 实际人民币充值提示语
		rechargeNumberTv = (TextView) findViewById(R.id.bean_recharged_num_tip_tv);
		// 单选按钮组
		rechargeRb = (RadioGroup) findViewById(R.id.recharge_rb_group);
		// Array order matches the mPosition values 0 to 3 assigned in onCheckedChanged.
		rbs = new RadioButton[4];
		rbs[0] = (RadioButton) findViewById(R.id.recharge_num_rb1);
		rbs[1] = (RadioButton) findViewById(R.id.recharge_num_rb2);
		rbs[2] = (RadioButton) findViewById(R.id.recharge_num_rb3);
		rbs[3] = (RadioButton) findViewById(R.id.recharge_num_rb4);
		rechargeRb.setOnCheckedChangeListener(this);
		rechargeInputEditText.setOnClickListener(clickListener);
		rechargeBtn.setOnClickListener(clickListener);
	}

	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(true);
		setTopTitle("充值");
		top_left_btn_image.setBackgroundResource(R.drawable.left_back);
		showView(top_left_btn);
		top_left_btn.setOnClickListener(clickListener);
	}

	/**
	 * 豆豆充值点击监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(XCupBeanRechargedActivity.this);
				break;
			case R.id.beans_recharged_btn_tv:// 豆豆充值
				// 收起键盘
				if (mInputMethodManager != null && mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
				}
				String rechargeNumberStr = rechargeInputEditText.getText().toString().trim();// 输入的充值数量对应的金额
				// Rejects the click only when no preset is checked and the field is empty.
				if (!rbs[0].isChecked() && !rbs[1].isChecked() && !rbs[2].isChecked() && !rbs[3].isChecked()
						&& TextUtils.isEmpty(rechargeNumberStr)) {
					TipsUtil.toast(XCupBeanRechargedActivity.this, "请输入或选择充值金额");
					return;
				}
				// Typed text takes priority over a preset. "30" passes the multiple-of-10 check,
				// while "25" gives remainder 5 and shows a toast.
				if (!TextUtils.isEmpty(rechargeNumberStr)) {
					int rechargeNumberValue = Integer.parseInt(rechargeNumberStr);
					if (rechargeNumberValue % 10 != 0) {
						TipsUtil.toast(XCupBeanRechargedActivity.this, "请输入10的整数倍");
						return;
					}
					payPrice = rechargeNumberStr;
					showTipDialog(payPrice);
				} else {

					// Drops the last character of the checked button's label, so a label such as
					// "300元" would yield "300".
					payPrice = rbs[mPosition].getText().toString();
					payPrice = payPrice.substring(0, payPrice.length() - 1);
					showTipDialog(payPrice);
				}

				break;
			case R.id.recharged_input_number_tv:// 点击输入框时取消所有选项
				rbs[0].setChecked(false);
				rbs[1].setChecked(false);
				rbs[2].setChecked(false);
				rbs[3].setChecked(false);
				break;

			// The dialog's cancel and confirm buttons share this listener, so their ids are
			// handled in the same switch as the screen's views.
			case R.id.cancel_btn:// 取消充值
				hideTipDialog();
				break;
			case R.id.confirm_btn:// 确认充值
				hideTipDialog();
				// Sends the payPrice stored by the most recent recharge click.
				subIntent = new Intent(XCupBeanRechargedActivity.this, PayWaysActivity.class);
				subIntent.putExtra("price", payPrice);
				startActivity(subIntent);
				break;
			}
		}
	};

	private void showTipDialog(String payPrice) {
		// Builds the dialog only when none exists. Both hideTipDialog and the cancel callback
		// reset the field to null, so the next click rebuilds it with the new price; while a
		// dialog is still open, a new call does nothing.
		if (rechargeDialog == null) {
			rechargeDialog = new TipsDialog(XCupBeanRechargedActivity.this, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							rechargeDialog.dismiss();
							rechargeDialog = null;
						}
					}, R.layout.layout_dialog_recharge_tip);
			rechargeDialog.show();
			TextView textPrice = (TextView) rechargeDialog.findViewById(R.id.recharge_tip);
			textPrice.setText("您此次充值人民币" + payPrice + "元");
			TextView confirm = (TextView) rechargeDialog.findViewById(R.id.confirm_btn);
			confirm.setOnClickListener(clickListener);
			TextView cancel = (TextView) rechargeDialog.findViewById(R.id.cancel_btn);
			cancel.setOnClickListener(clickListener);
		}
	}

	private void hideTipDialog() {
		if (rechargeDialog != null && rechargeDialog.isShowing()) {
			rechargeDialog.dismiss();
			rechargeDialog = null;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup rg, int position) {
		switch (position) {
		case R.id.recharge_num_rb1:
			mPosition = 0;
			rechargeNumberTv.setText("您本次充值人民币100元");
			break;
		case R.id.recharge_num_rb2:
			mPosition = 1;
			rechargeNumberTv.setText("您本次充值人民币300元");
			break;
		case R.id.recharge_num_rb3:
			mPosition = 2;
			rechargeNumberTv.setText("您本次充值人民币500元");
			break;
		case R.id.recharge_num_rb4:
			mPosition = 3;
			rechargeNumberTv.setText("您本次充值人民币1000元");
			break;
		}
		// Clearing the field makes the recharge click take the preset branch, using the mPosition
		// just set.
		rechargeInputEditText.setText("");
	}
}
