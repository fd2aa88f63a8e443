/*
 * Signs a user in by phone number and password or through WeChat authorization, then fills the
 * session, saved preferences and RongCloud chat connection before opening the main screen. Each
 * network step starts the next only from its success callback. Password login runs
 * verifyLoginParam, LoginUser, getCommonFriendList and getRongyunCommonToken. WeChat login runs
 * onResp, sendAccessTokenRequest, sendWXUserInfoRequest, sendPingWeChatUrl, getWeChatFriendList
 * and getRongyunWeChatToken. Later steps read back the token and id that earlier steps wrote
 * through SPUtil or SessionVo. Alongside, the screen takes one AMap location fix into preferences
 * and caches the server's area list in an external-storage file when that file is missing or
 * empty.
 */
package com.velsanix.ecup.wxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.BaseActivity;
import com.velsanix.ecup.FillInPersonInfoActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.RegisterActivity;
import com.velsanix.ecup.ResetPasswdActivity;
import com.velsanix.ecup.ThrdLoginBindToPhoneActivity;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.XCupMainActivity;
import com.velsanix.ecup.bean.FriendListDataVo;
import com.velsanix.ecup.bean.FriendListVo;
import com.velsanix.ecup.bean.LoginDataVo;
import com.velsanix.ecup.bean.LoginRequestVo;
import com.velsanix.ecup.bean.LoginVo;
import com.velsanix.ecup.bean.RegionVo;
import com.velsanix.ecup.bean.RongTokenVo;
import com.velsanix.ecup.bean.WeChatBindDoneVo;
import com.velsanix.ecup.bean.WeChatBindToPhoneVo;
import com.velsanix.ecup.bean.WeChatThrdLoginAuthVo;
import com.velsanix.ecup.bean.WeChatTokenGenVo;
import com.velsanix.ecup.bean.WeChatUserInfoVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.rongrun.RongCloudEvent;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.text.NoLineClickSpan;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as the login form and as the WeChat SDK's callback target. handleIntent dispatches auth
 * results to onResp, the password field's Done action reaches onEditorAction, and AMap fixes
 * arrive in onLocationChanged(AMapLocation). The WeChat SDK delivers results to a class named
 * WXEntryActivity inside the app's wxapi package, so renaming or moving this class would stop
 * those results from arriving.
 */
public class WXEntryActivity extends BaseActivity implements OnEditorActionListener, IWXAPIEventHandler, AMapLocationListener {

    private TextView loginBtnTv;
    private TextView regHintTv;
    private LinearLayout statusBarLayout;
    private TextView findPwdTv;
    private RadioButton weChatLoginRb1;
    private RadioButton qqLoginRb2;
    private EditText pwdLoginInputTv;
    private EditText phoneNumberLoginInputTv;
    private static final String TAG = "WXEntryActivity";
    /**
     * Holds a copy of the latest WeChat auth response. onResp fills it and verifyWeChatRespObj
     * reads it.
     */
    private WeChatThrdLoginAuthVo wechatLoginVo;
    private WeChatTokenGenVo tokenGenerateVo;
    /**
     * Authorization code from the last response with error code 0. sendAccessTokenRequest
     * exchanges it for an access token.
     */
    private String code;
    private WeChatBindDoneVo wechatBindDoneVo;
    /**
     * Result of the last sendReq call. When it is false, onPostExecute shows the request-error
     * toast instead of waiting for onResp.
     */
    private boolean reqFlag;
    private WeChatBindToPhoneVo wechatBindToPhoneVo;
    private WeChatUserInfoVo wechatUserInfoVo;
    private InputMethodManager inputMethodManager;
    /**
     * Request code for ResetPasswdActivity. onActivityResult reacts only when this code comes
     * back.
     */
    private static final int REQUEST_RESET_PWD = 0x00;
    /**
     * A new spinner is created on each showLoadingDialog call and replaces the reference.
     * hideLoadingDialog can only dismiss the most recent one.
     */
    private ProgressDialog mProgressDialog;
    private LoginRequestVo loginRequestVo;
    /**
     * Non-null only while AMap updates are active. activateLocationInfo and deactivate test it, so
     * repeated calls from several lifecycle methods add no second listener.
     */
    private LocationManagerProxy mLocationManagerProxy;
    private RegionVo regionVo;
    /**
     * Set in verifyIsFileExists during onCreate. OutPutIntoFile writes through it and depends on
     * that having happened first.
     */
    private File locateFile;

    /**
     * Trimmed inputs captured by the last verifyLoginParam call.
     */
    private String phoneNumberParam;
    private String pwdStrParam;
    private LoginDataVo loginDataVo;
    /**
     * Handles messages whose what is 0x1200 and whose obj is a Boolean. True closes this screen
     * and false shows the request-error toast. Other codes are ignored.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1200:
                    // The cast unboxes msg.obj, so the sender must put a non-null Boolean there.
                    boolean flag = (Boolean) msg.obj;
                    if (flag) {
                        WXEntryActivity.this.finish();
                    } else {
                        TipsUtil.toast(WXEntryActivity.this, "请求异常!");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One listener serves the WeChat button, the QQ button, the submit button and the
     * forgot-password link. The QQ button's id has no case and falls to default.
     */
    OnClickListener onclickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.webchat_login_thrid_rb_btn:
                    /** 第三方登陆，微信登陆功能 */
                    AsyncTask<Void, Void, Boolean> weChatLoginTask = new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // The snsapi_userinfo scope asks for profile access, which the later
                            // userinfo request relies on. The state string comes back in the
                            // response and onResp copies it.
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "com.xcup.app";
                            // sendReq only hands the request to the WeChat app. The user's answer
                            // does not return here but later through handleIntent and onResp.
                            reqFlag = XCupApplication.api.sendReq(req);
                            System.out.println("发送微信登录请求!");
                            return reqFlag;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // onPostExecute runs on the UI thread, which is why the toast can be
                            // shown here and not in doInBackground.
                            if (result) {
                                System.out.println("result===" + result);
                            } else {
                                TipsUtil.toast(WXEntryActivity.this, "请求异常!");
                            }
                        }
                    };
                    weChatLoginTask.execute();
                    break;
                case R.id.login_submit_btn_tv:
                    /** 用户名，密码登陆功能 */
                    if (inputMethodManager != null && inputMethodManager.isActive()) {
                        /** 关闭键盘 */
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    /** 判断参数是否符合要求 */
                    verifyLoginParam();
                    break;
                case R.id.userpass_forget_tv:
                    /** 找回密码功能 */
                    Intent intentHint = new Intent(WXEntryActivity.this, ResetPasswdActivity.class);
                    // Started for a result so that onActivityResult can confirm a successful
                    // reset.
                    startActivityForResult(intentHint, REQUEST_RESET_PWD);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        /** 判断外部存储中的定位数据文件是否存在 */
        verifyIsFileExists();
        /** 开启地理位置信息的初始化获取操作 */
        activateLocationInfo();

        // Kept so the submit branch can hide the keyboard before validating.
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        phoneNumberLoginInputTv = (EditText) findViewById(R.id.username_login_edit_tv);
        // A caller can pre-fill the phone field with the login_phone extra. The cursor is then
        // placed after the last character, so an 11-digit number leaves it at position 11.
        if (getIntent() != null) {
            String phoneStr = getIntent().getStringExtra("login_phone");
            if (!TextUtils.isEmpty(phoneStr)) {
                phoneNumberLoginInputTv.setText(phoneStr);
                int pos = phoneStr.length();
                phoneNumberLoginInputTv.setSelection(pos);
            }
        }
        pwdLoginInputTv = (EditText) findViewById(R.id.userpass_login_edit_tv);
        findPwdTv = (TextView) findViewById(R.id.userpass_forget_tv);
        regHintTv = (TextView) findViewById(R.id.register_hint_text_tv);
        loginBtnTv = (TextView) findViewById(R.id.login_submit_btn_tv);
        weChatLoginRb1 = (RadioButton) findViewById(R.id.webchat_login_thrid_rb_btn);
        qqLoginRb2 = (RadioButton) findViewById(R.id.qq_login_thrid_rb_btn);
        // The QQ button is given the shared listener, but onClick has no case for its id.
        weChatLoginRb1.setOnClickListener(onclickListener);
        qqLoginRb2.setOnClickListener(onclickListener);
        loginBtnTv.setOnClickListener(onclickListener);
        findPwdTv.setOnClickListener(onclickListener);
        // Pressing Done on the password keyboard triggers the same validation as the submit
        // button.
        pwdLoginInputTv.setOnEditorActionListener(this);
        initStatusBar();
        initRegManualLink();

        // Handles the case where WeChat itself launched this screen. Results for a screen that is
        // already open arrive through onNewIntent instead.
        XCupApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts location updates after deactivate ran in onPause. When onCreate already started
        // them, the null check inside makes this call do nothing.
        activateLocationInfo();
    }

    /**
     * deactivate runs in onPause, onStop and onDestroy. After the first call the proxy is null, so
     * the later calls only assign null again.
     */
    @Override
    protected void onPause() {
        /** 释放高德定位sdk */
        deactivate();
        super.onPause();
    }

    @Override
    protected void onStop() {
        /** 释放高德定位sdk */
        deactivate();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        /** 释放高德定位sdk */
        deactivate();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent. The SDK then parses it
        // and calls onResp.
        setIntent(intent);
        XCupApplication.api.handleIntent(intent, this);
    }

    /**
     * Acts on the stored response by its error code. Code 0 proceeds to the token exchange when
     * the network is up. Codes -4 and -2 each show their own toast. Any other code, or a null
     * response object, does nothing.
     */
    private void verifyWeChatRespObj() {
        if (wechatLoginVo != null) {
            if (wechatLoginVo.getErrCode() == 0) {
                code = wechatLoginVo.getCode();
                // The token request is sent only when NetworkState reports a connection. Otherwise
                // the chain stops here with a toast.
                if (NetworkState.getNetworkState(getApplicationContext())) {
                    sendAccessTokenRequest(code);
                } else {
                    TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
                }
            } else if (wechatLoginVo.getErrCode() == -4) {
                TipsUtil.toast(this, "微信登录异常");
            } else if (wechatLoginVo.getErrCode() == -2) {
                TipsUtil.toast(this, "您已取消微信登录");
            }
        }
    }

    /**
     * Posts the auth code to the app server's /wechat/token/ endpoint, which answers with an
     * openid and an access token. The progress dialog opened in onStart stays up across the next
     * two requests. It closes here only on an error code, or later in sendPingWeChatUrl.
     */
    private void sendAccessTokenRequest(String code) {
        RequestParams param = new RequestParams();
        param.put("code", code);

        HttpClientUtil.post("/wechat/token/", param, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("正在处理...");
            };

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println("返回的statusCode=" + statusCode);
                super.onSuccess(statusCode, headers, response);
                // Only HTTP 200 is handled. A body code of "0" means the exchange succeeded, and
                // its openid and access_token feed the userinfo request.
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    tokenGenerateVo = gson.fromJson(response.toString(), WeChatTokenGenVo.class);
                    if (tokenGenerateVo.getCode().equals("0")) {
                        String openId = tokenGenerateVo.getData().getOpenid();

                        if (NetworkState.getNetworkState(getApplicationContext())) {
                            sendWXUserInfoRequest(openId, tokenGenerateVo.getData().getAccess_token());
                        } else {
                            TipsUtil.toast(WXEntryActivity.this, "网络连接不可用,请稍后再试!");
                        }

                    } else {
                        // A non-zero code ends the chain here, so the dialog is closed before the
                        // toast. The toast shows the server's message followed by the code in
                        // brackets.
                        hideProgressDialog();
                        TipsUtil.toast(WXEntryActivity.this, tokenGenerateVo.getMsg() + "[" + tokenGenerateVo.getCode() + "]");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * 发送获取微信用户的详细信息
     */
    private void sendWXUserInfoRequest(final String openId, String accessToken) {
        RequestParams param = new RequestParams();
        param.put("access_token", accessToken);
        param.put("openid", openId);
        param.put("lang", "zh_CN");

        HttpClientUtil.get(this, "https://api.weixin.qq.com/sns/userinfo", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new Gson();
                wechatUserInfoVo = gson.fromJson(response.toString(), WeChatUserInfoVo.class);
                SPUtil.insertDataToLoacl(WXEntryActivity.this, "wechat_user_sex", wechatUserInfoVo.getSex());
                SPUtil.insertDataToLoacl(WXEntryActivity.this, "wechat_user_nickname", wechatUserInfoVo.getNickname());
                SPUtil.insertDataToLoacl(WXEntryActivity.this, "wechat_user_headimgurl", wechatUserInfoVo.getHeadimgurl());
                // The openid passed into this method, not a value taken from the profile, is what
                // goes to the ping request.
                if (NetworkState.getNetworkState(getApplicationContext())) {
                    sendPingWeChatUrl(openId, wechatUserInfoVo);
                } else {
                    TipsUtil.toast(WXEntryActivity.this, "网络连接不可用,请稍后再试!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println("failed reason :" + responseString);
            }
        });
    }

    /**
     * 启动高德定位相关操作
     */
    private void activateLocationInfo() {
        // Starts AMap network (lbs) location with a 5000 ms interval and a 10 m minimum distance,
        // reporting to this activity. Because the fix callback calls deactivate, each activation
        // stores at most one position.
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            mLocationManagerProxy.requestLocationData("lbs", 5 * 1000, 10, this);
            System.out.println("高德定位开启了");
        }
    }

    /**
     * 关闭高德定位相关操作
     */
    private void deactivate() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
            System.out.println("高德定位销毁了...");
        }
        mLocationManagerProxy = null;
    }

    /**
     * 发送到第三方平台，获取第三方登录返回的信息
     */
    private void sendPingWeChatUrl(final String openId, final WeChatUserInfoVo userInfo) {
        RequestParams params = new RequestParams();
        params.put("openid", openId);

        HttpClientUtil.post("/wechat/ping/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // This is the last step covered by the dialog opened in sendAccessTokenRequest, so
                // the dialog closes before any branch runs.
                hideProgressDialog();
                // optString returns an empty string for a missing code, so a reply without one
                // falls through to the final toast branch.
                if (response.optString("code").equals("2000001")) {
                    Gson gson = new Gson();
                    wechatBindToPhoneVo = gson.fromJson(response.toString(), WeChatBindToPhoneVo.class);
                    if (wechatBindToPhoneVo != null) {
                        Intent intent = new Intent(WXEntryActivity.this, ThrdLoginBindToPhoneActivity.class);
                        intent.putExtra("login_way", "wechat");
                        intent.putExtra("openId", wechatBindToPhoneVo.getDebug().getOpenid());
                        startActivity(intent);
                    }
                } else if (response.optString("code").equals("0")) {
                    Gson gson = new Gson();
                    wechatBindDoneVo = gson.fromJson(response.toString(), WeChatBindDoneVo.class);

                    // Saves token, uid and phone, then marks the user as not new.
                    SPUtil.insertDataToLoacl(WXEntryActivity.this, "token", wechatBindDoneVo.getData().getToken());
                    SPUtil.insertDataToLoacl(WXEntryActivity.this, "id", wechatBindDoneVo.getData().getUid());
                    SPUtil.insertDataToLoacl(WXEntryActivity.this, "username", wechatBindDoneVo.getData().getPhone());
                    SPUtil.insertBooleanDataToLoacl(WXEntryActivity.this, "isNewer", false);

                    // The session token is read back from preferences, so the write just above
                    // must come first. The uid is then signed in to Umeng analytics the same way.
                    SessionVo.getDefault().setToken(SPUtil.getDataFromLoacl(getApplicationContext(), "token"));
                    MobclickAgent.onProfileSignIn(SPUtil.getDataFromLoacl(getApplicationContext(), "id"));

                    if (wechatBindDoneVo.getData().getTodo().size() != 0) {
                        Intent intent = new Intent(WXEntryActivity.this, FillInPersonInfoActivity.class);
                        intent.putExtra("login_way", "wechat");
                        startActivity(intent);
                    } else {
                        getWeChatFriendList(wechatBindDoneVo);
                    }
                } else {
                    TipsUtil.toast(WXEntryActivity.this, response.optString("msg") + "[" + response.optString("code") + "]");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println("failed reason :" + responseString);
            }
        });
    }

    /**
     * On API 19 (KitKat) and later, the status bar is made translucent and the status_bar view is
     * shown. Below that, the view is removed with GONE. iskitkat is not declared here, so it
     * belongs to the base class, and it is set to match.
     */
    private void initStatusBar() {
        statusBarLayout = (LinearLayout) findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= 19) {
            /** 设置状态栏透明 */
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            iskitkat = true;
            statusBarLayout.setVisibility(View.VISIBLE);
        } else {
            iskitkat = false;
            statusBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Password login over /login/. It saves the password, token, uid and phone to preferences and
     * goes straight to the chat token step, without the SessionVo setup and friend list that
     * LoginUser performs. Codes 4000103, 4000104 and 4000105 all show the same wrong-credentials
     * toast, and any other code is shown in a toast.
     */
    private void sendLoginRequest(final String userNameParam, final String pwdParam) {
        RequestParams param = new RequestParams();
        param.put("user_name", userNameParam);
        param.put("pwd", pwdParam);

        HttpClientUtil.post("/login/", param, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println("statusCode=" + statusCode);
                if (statusCode == 200) {
                    if ("0".equals(response.optString("code"))) {
                        Gson gson = new Gson();
                        loginRequestVo = gson.fromJson(response.toString(), LoginRequestVo.class);
                        /** 将密码存入到缓存中 */
                        SPUtil.insertDataToLoacl(WXEntryActivity.this, "userpass", pwdParam);

                        SPUtil.insertDataToLoacl(WXEntryActivity.this, "token", loginRequestVo.getData().getToken());
                        SPUtil.insertDataToLoacl(WXEntryActivity.this, "id", loginRequestVo.getData().getUid());
                        SPUtil.insertDataToLoacl(WXEntryActivity.this, "username", loginRequestVo.getData().getPhone());
                        SPUtil.insertBooleanDataToLoacl(WXEntryActivity.this, "isNewer", false);

                        // The loading dialog stays open here. getRongyunCommonToken closes it
                        // after choosing the next screen.
                        getRongyunCommonToken();

                    } else if ("4000103".equals(response.optString("code"))) {
                        TipsUtil.toast(WXEntryActivity.this, "用户名或密码错误");
                        hideLoadingDialog();
                    } else if ("4000104".equals(response.optString("code"))) {
                        TipsUtil.toast(WXEntryActivity.this, "用户名或密码错误");
                        hideLoadingDialog();
                    } else if ("4000105".equals(response.optString("code"))) {
                        TipsUtil.toast(WXEntryActivity.this, "用户名或密码错误");
                        hideLoadingDialog();
                    } else {
                        TipsUtil.toast(WXEntryActivity.this, response.optString("code") + "[" + response.optString("code") + "]");
                        hideLoadingDialog();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println("statusCode=" + statusCode);
                System.out.println("response=" + responseString);
            }
        });
    }

    /**
     * Checks in this order: empty phone, empty password, phone format, then network. The first
     * failing check shows its toast and stops. Only when all of them pass does LoginUser run with
     * the trimmed values.
     */
    private void verifyLoginParam() {
        phoneNumberParam = phoneNumberLoginInputTv.getText().toString().trim();
        pwdStrParam = pwdLoginInputTv.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumberParam)) {
            TipsUtil.toast(this, "请输入用户名");
        } else if (TextUtils.isEmpty(pwdStrParam)) {
            TipsUtil.toast(this, "请输入密码");
        } else if (!isMobileNumber(phoneNumberParam)) {
            TipsUtil.toast(this, "手机号不合法");
        } else if (NetworkState.getNetworkState(getApplicationContext())) {
            LoginUser(phoneNumberParam, pwdStrParam);

        } else {
            TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
        }
    }

    /**
     * Accepts exactly 11 digits where the first is 1 and the second is 3 to 9. For example,
     * 13900000000 matches, 12900000000 fails on the second digit, and the 10-digit 1390000000
     * fails on length. The pattern is compiled again on each call.
     */
    private boolean isMobileNumber(String phoneNumberInput) {
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher matcher = p.matcher(phoneNumberInput);
        return matcher.matches();
    }

    /**
     * 初始化手动注册界面跳转事件
     */
    private void initRegManualLink() {
        String contentStr = getResources().getString(R.string.str_reg_hint);
        SpannableString spanStr1 = new SpannableString(contentStr);
        NoLineClickSpan clickSpan1 = new NoLineClickSpan(getResources().getColor(R.color.white)) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WXEntryActivity.this, RegisterActivity.class);
                startActivity(intent);

            }
        };
        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span and text
        // inserted at its end does not.
        spanStr1.setSpan(clickSpan1, 7, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // append adds the span after any text already in the view instead of replacing it.
        regHintTv.append(spanStr1);
        regHintTv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            verifyLoginParam();
        }
        return false;
    }

    /**
     * Requests that WeChat sends to the app are not handled.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("收到了微信登录的返回响应resp");
        if (resp != null) {
            wechatLoginVo = new WeChatThrdLoginAuthVo();
            SendAuth.Resp response = (SendAuth.Resp) resp;
            wechatLoginVo.setErrCode(response.errCode);
            wechatLoginVo.setCode(response.code);
            wechatLoginVo.setState(response.state);
            wechatLoginVo.setLang(response.lang);
            wechatLoginVo.setCountry(response.country);
            verifyWeChatRespObj();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESET_PWD && resultCode == 0x001) {
            boolean resultFlag = data.getBooleanExtra("result_flag", false);
            if (resultFlag) {
                TipsUtil.toast(WXEntryActivity.this, "重置密码成功,请登录!");
            }
        }
    }

    /**
     * 判断数据存放的文件是否存在
     */
    private void verifyIsFileExists() {
        File dirFile = new File(Environment.getExternalStorageDirectory() + "/Xcup/locationData");
        locateFile = new File(Environment.getExternalStorageDirectory() + "/Xcup/locationData/locateData.txt");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (!locateFile.exists() || locateFile.length() == 0) {
            try {
                // An IOException here is only printed, and the area request below still goes out.
                locateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            /** 因为文件不存在或为空，所以相当于本地地址简历定位信息没有，直接去服务器上取 */
            sendAreaAllRequest();
        }
    }

    /**
     * Posts to /area/all/ with no parameters. The body is parsed into the regionVo field, and when
     * that is non-null, the raw response text rather than the parsed object is written to the
     * file.
     */
    private void sendAreaAllRequest() {
        HttpClientUtil.post("/area/all/", null, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response);
                Gson gson = new Gson();
                regionVo = gson.fromJson(response.toString(), RegionVo.class);
                if (regionVo != null) {
                    OutPutIntoFile(response.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println(responseString);
            }
        });

    }

    /**
     * Overwrites locateFile with the JSON text, because a FileOutputStream without the append flag
     * truncates it. The writer uses the platform default charset. Errors are printed, and the
     * finally block closes the writer whenever it was opened. If the file does not exist, nothing
     * is written and only a message is printed.
     */
    private void OutPutIntoFile(String jsonString) {
        BufferedWriter bufWriter = null;
        if (locateFile.exists()) {
            try {
                bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(locateFile)));
                bufWriter.write(jsonString);
                bufWriter.flush();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    if (bufWriter != null) {
                        bufWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            System.out.println("数据文件流异常");
        }
    }

    /**
     * AMapLocationListener also carries the platform LocationListener callbacks. These four are
     * left empty because the AMapLocation overload handles the fixes.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            double lngParam = amapLocation.getLongitude();
            double latParam = amapLocation.getLatitude();
            System.out.println("高德定位精度=" + latParam);
            System.out.println("高德定位纬度=" + lngParam);
            SPUtil.insertDataToLoacl(WXEntryActivity.this, "fliter_lngparam", String.valueOf(lngParam));
            SPUtil.insertDataToLoacl(WXEntryActivity.this, "fliter_latparam", String.valueOf(latParam));

            /** 高德定位只定位一次 */
            deactivate();
        }
    }

    /** 登陆 */
    private void LoginUser(final String username, final String password) {
        RequestParams params = new RequestParams();
        params.put("user_name", username);
        params.put("pwd", password);
        HttpClientUtil.post(this, "/login/", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoadingDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // The spinner closes as soon as the login reply arrives, before the friend list
                // and chat token requests run.
                hideLoadingDialog();
                LogTrace.i(TAG, "LoginUser", "onSuccess------statusCode = " + statusCode);
                Gson gson = new Gson();
                LoginVo loginVo = null;
                try {
                    loginVo = gson.fromJson(content, LoginVo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (loginVo != null) {
                    if (loginVo.getCode().equals("0")) {
                        loginDataVo = loginVo.getData();

                        SPUtil.insertDataToLoacl(WXEntryActivity.this, "token", loginDataVo.getToken());
                        SPUtil.insertDataToLoacl(WXEntryActivity.this, "id", loginDataVo.getUid());
                        SPUtil.insertDataToLoacl(WXEntryActivity.this, "username", username);
                        SPUtil.insertDataToLoacl(WXEntryActivity.this, "userpass", password);
                        SPUtil.insertBooleanDataToLoacl(WXEntryActivity.this, "isNewer", false);

                        // loginData keeps the whole LoginDataVo as JSON next to the individual
                        // keys.
                        SPUtil.insertDataToLoacl(WXEntryActivity.this, "loginData", gson.toJson(loginDataVo));

                        SessionVo.getDefault().setData(loginDataVo);
                        SessionVo.getDefault().setLoginName(username);
                        SessionVo.getDefault().setLoginPass(password);
                        // getRongyunCommonToken sends this session token, so it must be set before
                        // getCommonFriendList starts the chain.
                        SessionVo.getDefault().setToken(loginDataVo.getToken());
                        SessionVo.getDefault().setAvatar(loginDataVo.getAvatar());
                        SessionVo.getDefault().setAvatar_name(loginDataVo.getAvatar_name());
                        SessionVo.getDefault().setNick(loginDataVo.getNick());
                        SessionVo.getDefault().setUid(loginDataVo.getUid());
                        SessionVo.getDefault().setPhone(loginDataVo.getPhone());

                        MobclickAgent.onProfileSignIn(SessionVo.getDefault().getUid());

                        Log.i(TAG, "用户登录执行了...");

                        // getCommonFriendList reads the token back from preferences, which is why
                        // the writes above come first.
                        getCommonFriendList();

                    } else {
                        showTipsDialog(loginVo.getMsg());
                    }
                } else {
                    showTipsDialog(content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
                LogTrace.i(TAG, "LoginUser", "statusCode=" + statusCode);
                LogTrace.i(TAG, "LoginUser", "onFailure------error = " + error);
            }
        });
    }

    /** 获取融云token */
    private void getRongyunCommonToken() {
        RequestParams params = new RequestParams();
        params.put("token", SessionVo.getDefault().getToken());
        HttpClientUtil.post(this, "/rongyun/token/", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                LogTrace.i(TAG, "getRongyunToken", "onSuccess------statusCode = " + statusCode);
                Gson gson = new Gson();
                RongTokenVo rongTokenVo = null;
                try {
                    rongTokenVo = gson.fromJson(content, RongTokenVo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rongTokenVo != null) {
                    if (rongTokenVo.getCode().equals("0")) {
                        String token = rongTokenVo.getData().getToken();
                        Log.i(TAG, "马上要执行connect了...");
                        // connect returns before the chat connection completes, so the screen
                        // switch below does not wait for it.
                        connect(token);
                        if (StringUtil.isEmpty(loginDataVo.getTodo())) {
                            startActivity(new Intent(WXEntryActivity.this, XCupMainActivity.class));
                            AppManager.getAppManager().finishActivity(WXEntryActivity.this);
                        } else {
                            Intent subIntent = new Intent(WXEntryActivity.this, FillInPersonInfoActivity.class);
                            subIntent.putExtra("goal", "getinfo");
                            subIntent.putExtra("flag", "infoFlag");
                            subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(WXEntryActivity.this, "token"));
                            subIntent.putExtra("uidParam", SPUtil.getDataFromLoacl(WXEntryActivity.this, "id"));
                            startActivity(subIntent);
                        }
                        hideLoadingDialog();
                    } else {
                        showTipsDialog(rongTokenVo.getMsg());
                    }
                } else {
                    showTipsDialog(content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
                LogTrace.i(TAG, "getRongyunToken", "onFailure------error = " + error);
            }
        });
    }

    /** 获取融云token */
    private void getRongyunWeChatToken(final WeChatBindDoneVo mWechatBindDoneVo) {
        RequestParams params = new RequestParams();
        params.put("token", mWechatBindDoneVo.getData().getToken());
        HttpClientUtil.post(this, "/rongyun/token/", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                LogTrace.i(TAG, "getRongyunToken", "onSuccess------statusCode = " + statusCode);
                Gson gson = new Gson();
                RongTokenVo rongTokenVo = null;
                try {
                    rongTokenVo = gson.fromJson(content, RongTokenVo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rongTokenVo != null) {
                    if (rongTokenVo.getCode().equals("0")) {
                        String token = rongTokenVo.getData().getToken();
                        connect(token);
                        startActivity(new Intent(WXEntryActivity.this, XCupMainActivity.class));
                        AppManager.getAppManager().finishActivity(WXEntryActivity.this);
                        hideLoadingDialog();
                    } else {
                        showTipsDialog(rongTokenVo.getMsg());
                    }
                } else {
                    showTipsDialog(content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
                LogTrace.i(TAG, "getRongyunToken", "onFailure------error = " + error);
            }
        });
    }

    /**
     * Also restarts location updates if an earlier fix already stopped them, so each login attempt
     * can store a new position. The dialog is cancelable, and dismissing it with back does not
     * stop the request.
     */
    private void showLoadingDialog() {
        /** 开启地理位置信息的初始化获取操作 */
        activateLocationInfo();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("正在登录...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    private void hideLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 连接融云服务器，仅在应用主进程中执行
     * @param token 从服务端获取的用户身份令牌（Token）。
     */
    private void connect(String token) {
        Log.i(TAG, "正在连接...");
        if (getApplicationInfo().packageName.equals(XCupApplication.getCurProcessName(getApplicationContext()))) {
            Log.i(TAG, "走到if方法里面了...");
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    LogTrace.d(TAG, "connect", "--onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {
                    LogTrace.d(TAG, "connect", "--onSuccess" + userid);
                    System.out.println("连接融云服务器成功~");

                    Log.i(TAG, "建立了和融云服务器的连接了...");
                    /** 设置 融云连接 监听 */
                    RongCloudEvent.getInstance().setOtherListener();
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    LogTrace.d(TAG, "connect", "--onError" + errorCode);
                    System.out.println("连接融云服务器失败~");
                }
            });
        }
    }

    /** 获取好友列表 */
    private void getCommonFriendList() {
        RequestParams params = new RequestParams();
        params.put("token", SPUtil.getDataFromLoacl(this, "token"));
        HttpClientUtil.post(this, "/friend/list/", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                LogTrace.i(TAG, "get firend list", "onSuccess------content = " + content);
                Gson gson = new Gson();
                FriendListVo fListVo = null;
                try {
                    fListVo = gson.fromJson(content, FriendListVo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fListVo != null) {
                    if (fListVo.getCode().equals("0")) {
                        initFriendDataToLocal(fListVo.getData());
                        getRongyunCommonToken();
                    } else {
                        showTipsDialog(fListVo.getMsg());
                    }
                } else {
                    showTipsDialog(content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
                LogTrace.i(TAG, "get firend list", "onFailure------error = " + error);
            }
        });
    }

    /**
     * 第三方登陆重新获取好友列表
     */
    private void getWeChatFriendList(final WeChatBindDoneVo mWechatBindDoneVo) {
        RequestParams params = new RequestParams();
        params.put("token", mWechatBindDoneVo.getData().getToken());
        HttpClientUtil.post(this, "/friend/list/", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                LogTrace.i(TAG, "get firend list", "onSuccess------content = " + content);
                Gson gson = new Gson();
                FriendListVo fListVo = null;
                try {
                    fListVo = gson.fromJson(content, FriendListVo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fListVo != null) {
                    if (fListVo.getCode().equals("0")) {
                        initFriendDataToLocal(fListVo.getData());
                        getRongyunWeChatToken(mWechatBindDoneVo);
                    } else {
                        showTipsDialog(fListVo.getMsg());
                    }
                } else {
                    showTipsDialog(content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
                LogTrace.i(TAG, "get firend list", "onFailure------error = " + error);
            }
        });
    }

    /**
     * Saves only the old part of the friend data, as JSON under Chat_List_Data in preferences and
     * in SessionVo. When data or its old list is null, both places keep whatever they held before.
     */
    private void initFriendDataToLocal(FriendListDataVo data) {
        if (data != null && data.getOld() != null) {
            Gson mGson = new Gson();
            String chatListStr = mGson.toJson(data.getOld());
            SPUtil.insertDataToLoacl(this, "Chat_List_Data", chatListStr);

            SessionVo.getDefault().setOldFriend(data.getOld());
        }
    }

}
