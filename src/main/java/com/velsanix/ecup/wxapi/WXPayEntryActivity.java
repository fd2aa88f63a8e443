/*
 * Runs a WeChat Pay checkout for one order. onCreate splits the "data_str" and "pay_str" extras
 * into field arrays, shows the price and passes the intent to the WeChat API. Tapping pay shows a
 * loading dialog and sends a PayReq built from those fields. WeChat returns the outcome to onResp,
 * through handleIntent in onCreate or onNewIntent; onResp closes the loading dialog and, on
 * success, asks the server for the order's state. Only a server reply with code "0" marks the
 * button paid, sets the application-wide paid flag and shows a success tip.
 */
package com.velsanix.ecup.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.velsanix.ecup.BaseActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.dialog.CommDialog;
import com.velsanix.ecup.view.dialog.TipsDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private TextView payBtn;
    private TextView priceTv;
    /**
     * array1 positions as read here: 0 timestamp, 1 sign, 2 trade number, 3 partner id, 4 nonce, 5
     * prepay id, 6 package, 7 app id; array2[1] is the price.
     */
    private String[] array1, array2;
    private CommDialog commDialog;
    private WechatPayTask payTask;
    private TipsDialog tipDialog;
    private LinearLayout statusBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_wechat_pay);
        // WeChat's result alone starts this screen afresh once the one holding the order has gone:
        // with no order to query or show, it closes; the account page reads the beans anew.
        if (!getIntent().hasExtra("data_str")) {
            AppManager.getAppManager().finishActivity(this);
            return;
        }

        initTopViews();
        setTopViews();
        if (getIntent() != null) {
            // Both extras are split on "--" into positional fields; the indexes used below (array1
            // up to 7, array2 index 1) must match how the caller builds these strings.
            array1 = getIntent().getStringExtra("data_str").split("--");
            array2 = getIntent().getStringExtra("pay_str").split("--");
        }
        findViews();
        // Handing the launch intent to the WeChat API lets onResp run when this activity is opened
        // with a payment result, once the order's fields and views are in place.
        XCupApplication.api.handleIntent(getIntent(), this);
    }

    private void findViews() {
        // The price and pay views are found inside the view of the fragment with id fragment, not
        // in the activity's own hierarchy, so that fragment's view has to exist when findViews
        // runs.
        priceTv = (TextView) getSupportFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(R.id.product_price);
        payBtn = (TextView) getSupportFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(R.id.pay);
        payBtn.setOnClickListener(clickListener);

        // Example: a pay_str of "a--12.50" shows "12.50元".
        priceTv.setText(new StringBuilder(String.valueOf(array2[1])).append("元").toString());
    }

    private void setTopViews() {
        hideLeftBtn(false);
        hideRightBtn(true);
        setTopTitle("微信支付付款");
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);
        top_left_btn.setOnClickListener(clickListener);
        //设置状态栏
        initStatusBar();
    }

    private void initStatusBar() {
        statusBarLayout = (LinearLayout) findViewById(R.id.status_bar);
        // The status-bar placeholder is shown only when the inherited iskitkat flag is set;
        // otherwise it is removed from the layout.
        if (iskitkat) {
            statusBarLayout.setVisibility(View.VISIBLE);
        } else {
            statusBarLayout.setVisibility(View.GONE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_btn:
                    AppManager.getAppManager().finishActivity(WXPayEntryActivity.this);
                    break;
                case R.id.pay:
                    // A fresh task per tap, since an AsyncTask instance can be executed only once.
                    payTask = new WechatPayTask();
                    payTask.execute();
                    break;
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the latest delivery, which may carry a payment result.
        setIntent(intent);
        XCupApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The loading dialog is closed whatever the outcome, as any result ends the wait.
        if (commDialog != null && commDialog.isShowing()) {
            commDialog.dismiss();
        }
        // 5: 微信支付结果
        if (resp.getType() == 5) {
            // errCode 0 is only WeChat's client-side report, so the order is checked on the server
            // with the stored token and trade number array1[2]. On -2 the screen closes. On -1 it
            // stays open with the error text and the pay button still enabled. Any other code
            // changes nothing.
            if (resp.errCode == 0) {
                sendOrderQueryRequest(SPUtil.getDataFromLoacl(WXPayEntryActivity.this, "token"), array1[2]);
            } else if (resp.errCode == -2) {
                TipsUtil.toast(WXPayEntryActivity.this, "您取消了微信支付");
                AppManager.getAppManager().finishActivity(WXPayEntryActivity.this);
            } else if (resp.errCode == -1) {
                TipsUtil.toast(WXPayEntryActivity.this, "error reason:" + resp.errStr);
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
                System.out.println("订单状态=" + response.toString());
                // optString turns a numeric 0 into "0" too, so both forms count as paid; any other
                // code, like an HTTP failure, leaves the button enabled.
                if ("0".equals(response.optString("code"))) {
                    payBtn.setText("已支付");
                    // Disabling the button stops a second payment for this order from this screen.
                    payBtn.setEnabled(false);
                    XCupApplication.appContext.isPaiedSucceed = true;
                    // Non-cancelable tip; show() must come before the findViewById calls, because
                    // TipsDialog inflates its layout in onCreate, which the first show() triggers.
                    tipDialog = new TipsDialog(WXPayEntryActivity.this, false, null, R.layout.activity_dialog_comm_tip);
                    tipDialog.show();
                    tipDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    ((TextView)tipDialog.findViewById(R.id.progress_value_tv)).setText("微信支付成功");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("failed reason:" + responseString);
            }
        });
    }

    /**
     * 微信支付
     */
    private class WechatPayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable loading text; cancelling only shows a toast and doesn't stop the pay
            // task.
            commDialog = new CommDialog(WXPayEntryActivity.this, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    TipsUtil.toast(WXPayEntryActivity.this, "您取消了支付");
                }
            }, "正在加载...");
            commDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and returns nothing; the payment result comes back later
            // through onResp, not to onPostExecute.
            PayReq payReq = new PayReq();
            payReq.appId = array1[7];
            payReq.partnerId = array1[3];
            payReq.prepayId = array1[5];
            payReq.packageValue = array1[6];
            payReq.nonceStr = array1[4];
            payReq.timeStamp = array1[0];
            payReq.sign = array1[1];
            XCupApplication.api.sendReq(payReq);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Defers to the default back handling, whereas the top-left button closes the screen through
     * AppManager.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
