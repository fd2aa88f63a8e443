/*
 * Lets the user pay for beans, at the price given in the "price" extra, with either Alipay or
 * WeChat Pay. It creates an order through "/order/add/" and then opens the matching payment
 * activity with the order data. The two CheckedTextViews act as a radio pair. The pay button
 * requires a choice and a network connection, then posts token, product, price, pay_type and note.
 * The int type (0 for Alipay, 1 for WeChat) goes into the response handler and chooses which bean
 * class parses the JSON and which activity starts. A CommDialog is shown while the request runs
 * and is dismissed on success or failure.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velsanix.ecup.bean.AliPayOrderAddedVo;
import com.velsanix.ecup.bean.WechatPayOrderAddedVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.dialog.CommDialog;
import com.velsanix.ecup.wxapi.WXPayEntryActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 支付方式
 */

public class PayWaysActivity extends BaseActivity {
    private CheckedTextView cb1, cb2;
    private TextView payPriceBtn;
    /**
     * Holds whatever the "price" extra carried, null if it was absent, and is sent unchanged as
     * the order price.
     */
    private String payPrice;
    private AliPayOrderAddedVo orderAddedVo;
    private WechatPayOrderAddedVo orderAddedVo2;
    /**
     * Reused for whichever payment activity the last successful order opened.
     */
    private Intent subIntent;
    private CommDialog commDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_payment);
        if (getIntent() != null) {
            payPrice = getIntent().getStringExtra("price");
        }
        initTopViews();
        setTopViews();
        findViews();
    }

    private void findViews() {
        cb1 = (CheckedTextView) findViewById(R.id.alipay_cb);
        cb2 = (CheckedTextView) findViewById(R.id.wechat_pay);
        payPriceBtn = (TextView) findViewById(R.id.beans_recharged_btn_tv);
        cb1.setOnClickListener(clickListener);
        cb2.setOnClickListener(clickListener);
        payPriceBtn.setOnClickListener(clickListener);
    }

    private void setTopViews() {
        hideLeftBtn(false);
        hideRightBtn(true);
        setTopTitle("付款方式");
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);
        top_left_btn.setOnClickListener(clickListener);
    }


    /**
     * 按钮点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_btn:
                    //返回上一个页面
                    AppManager.getAppManager().finishActivity(PayWaysActivity.this);
                    break;
                case R.id.alipay_cb:
                    // Checking one option unchecks the other; the pay button also handles the case
                    // where neither is checked yet.
                    cb1.setChecked(true);
                    cb2.setChecked(false);
                    break;
                case R.id.wechat_pay:
                    cb2.setChecked(true);
                    cb1.setChecked(false);
                    break;
                case R.id.beans_recharged_btn_tv:
                    if (!cb1.isChecked() && !cb2.isChecked()) {
                        TipsUtil.toast(PayWaysActivity.this, "请选择一种支付方式");
                    } else {
                        if (cb1.isChecked()) {
                            //订单生成
                            orderAdded(SPUtil.getDataFromLoacl(PayWaysActivity.this, "token"), "bean", payPrice, "alipay", "buy happy beans with alipay", 0);
                        } else {
                            if (cb2.isChecked()) {
                                orderAdded(SPUtil.getDataFromLoacl(PayWaysActivity.this, "token"), "bean", payPrice, "wechat", "buy happy beans with wechat pay", 1);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 订单生成
     */
    private void orderAdded(String tokenParam, String productParam, String priceParam, String payTypeParam, String noteParam, int type) {
        // Checks the network before any request, so when offline only the toast appears and no
        // progress dialog is created.
        if (NetworkState.getNetworkState(getApplicationContext())) {
            sendOrderAddedRequest(tokenParam, productParam, priceParam, payTypeParam, noteParam, type);
        } else {
            TipsUtil.toast(PayWaysActivity.this, "网络连接不可用,请稍后再试!");
        }
    }

    /**
     * 订单生成-订单请求
     */
    private void sendOrderAddedRequest(String tokenParam, String productParam, String priceParam, String payTypeParam, String noteParam, final int type) {
        // type is final so the anonymous response handler can read it when the reply arrives.
        RequestParams params = new RequestParams();

        params.put("token", tokenParam);
        params.put("product", productParam);
        params.put("price", priceParam);
        params.put("pay_type", payTypeParam);
        params.put("note", noteParam);

        HttpClientUtil.post("/order/add/", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // A new dialog that cannot be dismissed by touching outside it is created at each
                // request start, and it stays up until hideProgresDialog runs.
                commDialog = new CommDialog(PayWaysActivity.this, false, null, "订单生成中,请稍后...");
                commDialog.setCanceledOnTouchOutside(false);
                commDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println("订单生成=" + response.toString());
                // Dismisses the dialog before the code is checked, so it closes for every success
                // response, whatever its code.
                hideProgresDialog();
                if ("0".equals(response.optString("code"))) {
                    if (type == 0) {
                        Gson gson = new Gson();
                        orderAddedVo = gson.fromJson(response.toString(), AliPayOrderAddedVo.class);
                        subIntent = new Intent(PayWaysActivity.this, AliPayActivity.class);
                        // The order data and debug objects are passed to the payment activity as
                        // their toString() text, under "data_str" and "pay_str".
                        subIntent.putExtra("data_str", orderAddedVo.getData().toString());
                        subIntent.putExtra("pay_str", orderAddedVo.getDebug().toString());
                        startActivity(subIntent);
                    } else if (type == 1) {
                        Gson gson = new Gson();
                        orderAddedVo2 = gson.fromJson(response.toString(), WechatPayOrderAddedVo.class);
                        subIntent = new Intent(PayWaysActivity.this, WXPayEntryActivity.class);
                        subIntent.putExtra("data_str", orderAddedVo2.getData().toString());
                        subIntent.putExtra("pay_str", orderAddedVo2.getDebug().toString());
                        startActivity(subIntent);
                    }
                } else {
                    // For a non-zero code, the server's msg is shown after "msg:" and no payment
                    // screen opens.
                    TipsUtil.toast(PayWaysActivity.this, "msg:" + response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgresDialog();
                System.out.println("failed reason:" + responseString);
                TipsUtil.toast(PayWaysActivity.this, "网络连接异常,请稍后再试!");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Sends the JSON-error overload to the string overload, which dismisses the dialog
                // and toasts; String.valueOf turns a null errorResponse into "null".
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * 隐藏Dialog
     */
    private void hideProgresDialog() {
        // Checks isShowing so that a dialog that is already dismissed is left alone.
        if (commDialog != null && commDialog.isShowing()) {
            commDialog.dismiss();
        }
    }
}
