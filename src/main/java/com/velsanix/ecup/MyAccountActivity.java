/*
 * Shows the user's account screen, with avatar, name, bean balance and VIP state. These are first
 * filled from the launching Intent's extras, and the balance is then refreshed on every resume by
 * posting the stored token to "/user/owner/". One shared click listener handles recharge, the VIP
 * screens and back. It also handles the login button of a dialog that is opened when the server
 * answers with code "4000001". The VIP-claim screen is started for a result with request code 0,
 * and a returned "is_vip" of true switches the VIP widgets the same way the "isVip" extra does.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.bean.UserCharmVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.fragment.TabMineFragment;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.RoundImageView;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 账户
 */
public class MyAccountActivity extends BaseActivity {

    private RoundImageView userRoundIconIv;
    private TextView beanCountTv, myNameTv, vipHintTv,checkOutPrivilegeTv,VipPrivilegeAccessTv;
    private RelativeLayout rechargeContainer;
    private ImageView vipIv;
    /**
     * Start with the Intent extras; beanCountStr is later overwritten by each successful balance
     * response.
     */
    private String protiartUrl, beanCountStr, userNameStr;
    private UserCharmVo userCharmVo;
    /**
     * Set only from the Intent; onActivityResult reads the result into a local of the same name,
     * so this field keeps its Intent value.
     */
    private boolean isVip;
    /**
     * Stays null until a "4000001" response builds the dialog, which is why the click handler
     * checks it for null before dismissing.
     */
    private TipsDialog loginToastDialog;
    private TextView loginConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initTopViews();
        setTopViews();
        // findViews also loads the Intent data, so it has to run after setContentView, when the
        // views it writes to exist.
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and again on each return to this screen, for example after the
        // recharge page, so the balance shown follows the server; the token is read from local
        // storage under "token".
        sendMineCharmRequest(SPUtil.getDataFromLoacl(this, "token"));
    }


    /**************************************************************************
     * View import
     *********************************************************************/
    private void findViews() {
        myNameTv = (TextView) findViewById(R.id.my_account_number_tv);
        vipIv = (ImageView) findViewById(R.id.vip_iv);
        userRoundIconIv = (RoundImageView) findViewById(R.id.my_account_portiart_iv);
        vipHintTv = (TextView) findViewById(R.id.vip_hint_tv);
        checkOutPrivilegeTv = (TextView) findViewById(R.id.vip_privilege_check_out_tv);
        VipPrivilegeAccessTv = (TextView) findViewById(R.id.vip_privilege_get_tv);
        rechargeContainer = (RelativeLayout) findViewById(R.id.layout_bean_recharged_container);
        beanCountTv = (TextView) findViewById(R.id.my_account_bean_count_tv);
        // Placed after every findViewById because getIntentData writes to the name, avatar and
        // bean views, and vipWidgetChange touches vipIv and VipPrivilegeAccessTv.
        getIntentData();
        checkOutPrivilegeTv.setOnClickListener(clickListener);
        rechargeContainer.setOnClickListener(clickListener);
        VipPrivilegeAccessTv.setOnClickListener(clickListener);

    }


    private void setTopViews() {
        hideRightBtn(true);
        hideLeftBtn(false);
        setTopTitle(R.string.str_title_accont);
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);
        top_left_btn.setOnClickListener(clickListener);
    }


    /**
     * Only moves the screen into the VIP state; no code here turns it back. INVISIBLE hides the
     * claim button but keeps its space in the layout.
     */
    private void vipWidgetChange(){
        vipIv.setVisibility(View.VISIBLE);
        VipPrivilegeAccessTv.setVisibility(View.INVISIBLE);
        vipHintTv.setText("您当前已是VIP用户");
    }

    /**
     * 获取传来的Intent值
     */
    private void getIntentData() {
        if (getIntent() != null) {
            protiartUrl = getIntent().getStringExtra("portiart_url");
            beanCountStr = getIntent().getStringExtra("beancount_str");
            userNameStr = getIntent().getStringExtra("username_str");
            isVip = getIntent().getBooleanExtra("isVip",false);
            myNameTv.setText(userNameStr);
            ImageLoader.getInstance().displayImage(protiartUrl, userRoundIconIv, ConfigUtil.getUserMainImgOptions());
            beanCountTv.setText(beanCountStr + "玩玩豆");
            if(isVip){
                vipWidgetChange();
            }
        }
    }

    /**
     * 点击事件集合
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.layout_bean_recharged_container:
                    //充值页
                    startActivity(new Intent(MyAccountActivity.this, XCupBeanRechargedActivity.class));
                    break;
                case R.id.vip_privilege_get_tv:
                    //获取VIP特权
                    startActivityForResult(new Intent(MyAccountActivity.this, VipPrivilegeAccessActivity.class),0);
                    break;
                case R.id.vip_privilege_check_out_tv:
                    //查看VIP特权
                    startActivity(new Intent(MyAccountActivity.this, VipPrivilegeActivity.class));
                    break;
                case R.id.top_left_btn:
                    //返回
                    TabMineFragment.callBack = true;
                    AppManager.getAppManager().finishActivity(MyAccountActivity.this);
                    break;
                // This button belongs to the login-error dialog layout, not the activity; its
                // listener is attached when the "4000001" response builds the dialog.
                case R.id.login_toast_btn:
                    if (MyAccountActivity.this.loginToastDialog != null && MyAccountActivity.this.loginToastDialog.isShowing()) {
                        MyAccountActivity.this.loginToastDialog.dismiss();
                    }
                    //结束所有的activity
                    AppManager.getAppManager().finishAllActivity();
                    //跳转到登录页
                    startActivity(new Intent(MyAccountActivity.this, WXEntryActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled return leaves the VIP widgets as they were.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                //领取Vip特权页面返回
                case 0:
                    // Defaults to false, so a result without "is_vip" changes nothing on screen.
                    boolean isVip = data.getBooleanExtra("is_vip",false);
                    if(isVip){
                        //改变vip图标
                        vipWidgetChange();
                    }
                    break;
            }
        }
    }

    /**
     * 信息请求
     */
    private void sendMineCharmRequest(String token) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        HttpClientUtil.post("/user/owner/", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println("成功的结果=" + response.toString());
                // Code "0" updates the balance, "4000001" opens the login dialog, and any other
                // code is toasted as msg followed by the code in brackets.
                if ("0".equals(response.optString("code"))) {
                    Gson gson = new Gson();
                    userCharmVo = gson.fromJson(response.toString(), UserCharmVo.class);
                    // A null or empty bean value is shown and stored as "0".
                    if (TextUtils.isEmpty(userCharmVo.getData().getBean())) {
                        beanCountTv.setText(":0");
                        beanCountStr = "0";
                    } else {
                        beanCountTv.setText(":" + userCharmVo.getData().getBean());
                        beanCountStr = userCharmVo.getData().getBean();
                    }
                    // Replaces the ":"-prefixed text set just above, so the visible text is
                    // beanCountStr plus the suffix; for example, bean "12" shows "12玩玩豆".
                    beanCountTv.setText(beanCountStr + "玩玩豆");
                } else if ("4000001".equals(response.optString("code"))) {
                    MyAccountActivity.this.loginToastDialog = new TipsDialog(MyAccountActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
                    MyAccountActivity.this.loginToastDialog.show();
                    // The confirm button is looked up in the dialog after show() and wired to the
                    // shared listener, whose login_toast_btn case handles it.
                    MyAccountActivity.this.loginConfirmBtn = (TextView) MyAccountActivity.this.loginToastDialog.findViewById(R.id.login_toast_btn);
                    MyAccountActivity.this.loginConfirmBtn.setOnClickListener(MyAccountActivity.this.clickListener);
                } else {
                    TipsUtil.toast(MyAccountActivity.this, response.optString("msg") + "[" + response.optString("code") + "]");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failure is only logged, so the balance keeps the value from the Intent or the
                // last success.
                System.out.println("失败的结果=" + responseString);
            }
        });
    }

}
