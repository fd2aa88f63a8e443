/*
 * Lets the user pick one of four VIP options and pay for it. The selected option goes to the
 * server together with the locally stored token. The four RadioButtons are kept mutually exclusive
 * by their own listeners, which also swap the background and padding. mPosition is the shared
 * state between those listeners and the request. When the server answers with code "0", a dialog
 * opens. Its confirm button stores "isVip" locally, returns RESULT_OK with "is_vip" set to true,
 * and finishes the activity. findViews must run in onCreate before any listener can fire, because
 * the listeners dereference rb1 to rb4.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velsanix.ecup.bean.VipAccessVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.DensityUtil;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.dialog.TipsDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class VipPrivilegeAccessActivity extends BaseActivity {
    /**
     * Number of the checked option, from 1 to 4; findViews sets it to 1, and it is sent as the
     * "option" parameter.
     */
    private int mPosition;
    private RadioButton rb1, rb2, rb3, rb4;
    private TextView vipAccessTv;
    private VipAccessVo vipAccessVo;
    /**
     * Created only after a successful response; the confirm branch checks it for null and for
     * being shown before acting.
     */
    private TipsDialog mTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_vip_privilege);
        initTopViews();
        setTopViews();
        findViews();
    }

    private void setTopViews() {
        hideLeftBtn(false);
        setTopTitle("开通VIP");
        hideRightBtn(true);
        showView(top_title);
        top_left_btn_image.setBackgroundResource(R.drawable.left_back);
        top_left_btn.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_left_btn:
                AppManager.getAppManager().finishActivity(
                        VipPrivilegeAccessActivity.this);
                break;
            // The option goes out as a string, so picking the second option posts option "2".
            case R.id.access_vip_privilege_btn_tv:
                sendVipAccessRequest(
                        SPUtil.getDataFromLoacl(VipPrivilegeAccessActivity.this, "token"),
                        String.valueOf(mPosition));
                break;
            // This id belongs to the dialog's confirm button, which is wired to this same listener
            // once the dialog is shown.
            case R.id.message_confirm_tv:
                if (mTipDialog != null && mTipDialog.isShowing()) {
                    mTipDialog.dismiss();
                    Intent data = new Intent();
                    data.putExtra("is_vip", true);
                    // The flag is written before setResult and finish, so it is already stored
                    // when the caller receives RESULT_OK.
                    SPUtil.insertBooleanDataToLoacl(VipPrivilegeAccessActivity.this, "isVip",
                            true);
                    setResult(RESULT_OK, data);
                    AppManager.getAppManager().finishActivity(VipPrivilegeAccessActivity.this);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Checking this button unchecks the other three, and each of them then runs its own listener
     * with isChecked false and gets the black style back. The trailing setChecked repeats the
     * current state, and CompoundButton only notifies on a change, so it does not re-enter.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener1 =
            new CompoundButton.OnCheckedChangeListener() {

                @Override public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    RadioButton rbtn1 = (RadioButton) buttonView;
                    if (isChecked == true) {
                        // The padding per option differs: 18 dp left and right here, 12 for
                        // options 2 and 4, and 10 for option 3, with 10 top and bottom for all.
                        radioBtnCheckedStateChange(rbtn1, 18, 10, 18, 10);
                        rb2.setChecked(false);
                        rb3.setChecked(false);
                        rb4.setChecked(false);
                        mPosition = 1;
                    } else {
                        radioBtnUnCheckedStateChange(rbtn1, 18, 10, 18, 10);
                    }
                    rbtn1.setChecked(isChecked);
                }
            };

    /**
     * Same pattern as the first listener; it marks option 2 and clears options 1, 3 and 4.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener2 =
            new CompoundButton.OnCheckedChangeListener() {

                @Override public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    RadioButton rbtn2 = (RadioButton) buttonView;
                    if (isChecked == true) {
                        radioBtnCheckedStateChange(rbtn2, 12, 10, 12, 10);
                        rb1.setChecked(false);
                        rb3.setChecked(false);
                        rb4.setChecked(false);
                        mPosition = 2;
                    } else {
                        radioBtnUnCheckedStateChange(rbtn2, 12, 10, 12, 10);
                    }
                    rbtn2.setChecked(isChecked);
                }
            };

    /**
     * Same pattern; it marks option 3 and clears the others, using 10 dp on every side.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener3 =
            new CompoundButton.OnCheckedChangeListener() {

                @Override public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    RadioButton rbtn3 = (RadioButton) buttonView;
                    if (isChecked == true) {
                        radioBtnCheckedStateChange(rbtn3, 10, 10, 10, 10);
                        rb1.setChecked(false);
                        rb2.setChecked(false);
                        rb4.setChecked(false);
                        mPosition = 3;
                    } else {
                        radioBtnUnCheckedStateChange(rbtn3, 10, 10, 10, 10);
                    }
                    rbtn3.setChecked(isChecked);
                }
            };

    /**
     * Same pattern; it marks option 4 and clears options 1 to 3.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener4 =
            new CompoundButton.OnCheckedChangeListener() {

                @Override public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    RadioButton rbtn4 = (RadioButton) buttonView;
                    if (isChecked == true) {
                        radioBtnCheckedStateChange(rbtn4, 12, 10, 12, 10);
                        rb1.setChecked(false);
                        rb2.setChecked(false);
                        rb3.setChecked(false);
                        mPosition = 4;
                    } else {
                        radioBtnUnCheckedStateChange(rbtn4, 12, 10, 12, 10);
                    }
                    rbtn4.setChecked(isChecked);
                }
            };

    private void findViews() {
        rb1 = (RadioButton) findViewById(R.id.access_vip_privilege_first_item);
        rb2 = (RadioButton) findViewById(R.id.access_vip_privilege_second_item);
        rb3 = (RadioButton) findViewById(R.id.access_vip_privilege_thrid_item);
        rb4 = (RadioButton) findViewById(R.id.access_vip_privilege_fourth_item);
        vipAccessTv = (TextView) findViewById(R.id.access_vip_privilege_btn_tv);

        // rb1 is checked before any listener is attached, so no callback runs; that is why
        // mPosition and the checked style are set by hand on the next lines.
        rb1.setChecked(true);
        mPosition = 1;
        radioBtnCheckedStateChange(rb1, 18, 10, 18, 10);
        // Listeners are attached only after the initial state is set, so startup does not trigger
        // the uncheck cascade.
        rb1.setOnCheckedChangeListener(onCheckedChangeListener1);
        rb2.setOnCheckedChangeListener(onCheckedChangeListener2);
        rb3.setOnCheckedChangeListener(onCheckedChangeListener3);
        rb4.setOnCheckedChangeListener(onCheckedChangeListener4);
        vipAccessTv.setOnClickListener(clickListener);
    }

    /**
     * Padding is set after the background, because a background change can replace the view's
     * padding; each side passes through DensityUtil.dip2px before setPadding.
     */
    private void radioBtnCheckedStateChange(RadioButton rb, int left, int top, int right,
            int bottom) {
        rb.setBackgroundResource(R.drawable.bg_corner_blue_rect);
        rb.setPadding(DensityUtil.dip2px(this, left), DensityUtil.dip2px(this, top),
                DensityUtil.dip2px(this, right), DensityUtil.dip2px(this, bottom));
    }

    private void radioBtnUnCheckedStateChange(RadioButton rb, int left, int top, int right,
            int bottom) {
        // The unchecked style mirrors the checked one, with the black-bordered drawable and the
        // same padding passed in by the caller.
        rb.setBackgroundResource(R.drawable.bg_corner_black_rect);
        rb.setPadding(DensityUtil.dip2px(this, left), DensityUtil.dip2px(this, top),
                DensityUtil.dip2px(this, right), DensityUtil.dip2px(this, bottom));
    }

    private void sendVipAccessRequest(String tokenParam, String optionParam) {
        RequestParams params = new RequestParams();
        params.put("token", tokenParam);
        params.put("option", optionParam);
        // Posts the token and option as form parameters; the response arrives through the
        // JsonHttpResponseHandler callbacks below.
        HttpClientUtil.post("/bean/vip/", params, new JsonHttpResponseHandler() {
            @Override public void onStart() {
                super.onStart();
            }

            @Override public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println("vip result=" + response.toString());
                // Only three codes get a reaction: "0" opens the confirm dialog, "4001006" shows
                // an insufficient-balance toast, and "4000001" asks the user to log in. Any other
                // code gives the user no feedback.
                if ("0".equals(response.optString("code"))) {
                    Gson gson = new Gson();
                    vipAccessVo = gson.fromJson(response.toString(), VipAccessVo.class);
                    mTipDialog = new TipsDialog(VipPrivilegeAccessActivity.this, false, null,
                            R.layout.activity_layout_msg);
                    mTipDialog.show();
                    // The confirm view is looked up after show(), and the click reaches
                    // clickListener's message_confirm_tv branch.
                    TextView confirmTv = (TextView) mTipDialog.findViewById(R.id.message_confirm_tv);
                    confirmTv.setOnClickListener(clickListener);
                } else if ("4001006".equals(response.optString("code"))) {
                    TipsUtil.toast(VipPrivilegeAccessActivity.this, "余额不足,请先充值玩玩豆");
                } else if ("4000001".equals(response.optString("code"))) {
                    TipsUtil.toast(VipPrivilegeAccessActivity.this, "请先登录");
                }
            }

            // A failed request is only printed, and nothing is shown to the user.
            @Override public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("failed reason :" + responseString);
            }
        });
    }
}
