/*
 * Shows a prepared order, pays it through the Alipay SDK, then asks the server to confirm it. A
 * tap on the pay button disables the button and runs PayTask off the main thread. A 9000 status
 * starts the /order/get/ query; any other result re-enables the button. The query then either sets
 * the global pay flag and shows a success dialog, or re-enables the button for another try.
 */
package com.velsanix.ecup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.dialog.TipsDialog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 支付宝支付: 显示订单并通过支付宝付款, 付款成功后向服务器查询订单(/order/get/)
 */
public class AliPayActivity extends BaseActivity {
	private TextView priceTv, tradeNoTv, statusTv, payBtn;
	private String[] array1, array2;
	/**
	 * Created only after the server confirms the payment.
	 */
	private TipsDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ali_pay);
		initTopViews();
		setTopViews();
		// Same shapes as for WXPayEntryActivity: data_str holds the trade no at index 2, pay_str
		// the price at index 1.
		array1 = getIntent().getStringExtra("data_str").split("--");
		// Both extras must be present and long enough. getStringExtra yields null when an extra is
		// absent, and findViews indexes the arrays directly.
		array2 = getIntent().getStringExtra("pay_str").split("--");
		findViews();
	}

	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(true);
		setTopTitle("支付宝付款");
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		top_left_btn.setOnClickListener(clickListener);
	}

	private void findViews() {
		priceTv = (TextView) findViewById(R.id.ali_pay_price_tv);
		tradeNoTv = (TextView) findViewById(R.id.ali_pay_trade_no_tv);
		statusTv = (TextView) findViewById(R.id.ali_pay_status_tv);
		payBtn = (TextView) findViewById(R.id.ali_pay_btn);
		priceTv.setText(array2[1] + "元");
		tradeNoTv.setText("订单号: " + array1[2]);
		payBtn.setOnClickListener(clickListener);
	}

	/**
	 * Initialized with the instance, before onCreate runs, so setTopViews can attach it even
	 * though it is declared later.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(AliPayActivity.this);
				break;
			case R.id.ali_pay_btn:
				// Disabled first, so a second tap cannot start another payment while one is
				// running.
				payBtn.setEnabled(false);
				statusTv.setText("正在支付...");
				// The unsplit data_str is the order string handed to the SDK.
				new AliPayTask().execute(getIntent().getStringExtra("data_str"));
				break;
			}
		}
	};

	/**
	 * 支付宝支付(PayTask.pay 不能在主线程调用)
	 */
	private class AliPayTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Blocks until the Alipay flow ends, then returns its result string, which
			// onPostExecute reads on the main thread.
			return new PayTask(AliPayActivity.this).pay(params[0], true);
		}

		@Override
		protected void onPostExecute(String result) {
			// resultStatus 9000 is paid; the order is then confirmed by the server.
			if (result != null && result.contains("resultStatus={9000}")) {
				statusTv.setText("支付完成, 正在确认订单...");
				// Sends the same trade number shown in tradeNoTv, with the token read from local
				// storage.
				sendOrderQueryRequest(SPUtil.getDataFromLoacl(AliPayActivity.this, "token"), array1[2]);
			} else {
				statusTv.setText("支付宝支付未完成, 订单未付款");
				TipsUtil.toast(AliPayActivity.this, "支付宝支付未完成");
				payBtn.setEnabled(true);
			}
		}
	}

	/**
	 * 发送订单查询结果请求
	 */
	private void sendOrderQueryRequest(String tokenParam, String tradeNoParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("trade_no", tradeNoParam);

		HttpClientUtil.post("/order/get/", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optString gives an empty string for a missing code. That counts as failure here,
				// like any value other than "0".
				if ("0".equals(response.optString("code"))) {
					// The button stays disabled after success, so the order cannot be paid twice
					// from this screen.
					payBtn.setText("已支付");
					statusTv.setText("支付宝支付成功");
					XCupApplication.appContext.isPaiedSucceed = true;
					tipDialog = new TipsDialog(AliPayActivity.this, false, null, R.layout.activity_dialog_comm_tip);
					tipDialog.show();
					// The shared tip layout contains a progress bar. Hiding it turns the dialog
					// into a plain success message.
					tipDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
					((TextView) tipDialog.findViewById(R.id.progress_value_tv)).setText("支付宝支付成功");
				} else {
					statusTv.setText("订单确认失败: " + response.optString("msg"));
					payBtn.setEnabled(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				statusTv.setText("订单确认失败, 请稍后再试");
				payBtn.setEnabled(true);
			}
		});
	}
}
