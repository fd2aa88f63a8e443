/*
 * Drives a phone-number sign-up screen: the user types a phone number, asks the server for an SMS
 * code, then submits the phone number, code, password and optional invite code. Three text
 * watchers keep the submit label's colour in step with whether the phone, code and password fields
 * are all filled. A successful code request starts a 60-second countdown on a Timer thread, which
 * posts to a main-thread Handler to update the code button and later re-enable it. A successful
 * registration saves the returned id, token and credentials to local preferences and opens the
 * personal-info screen.
 */
package com.velsanix.ecup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velsanix.ecup.bean.AuthCodeVo;
import com.velsanix.ecup.bean.RegisterRequestVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.text.NoLineClickSpan;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements TextWatcher,
        TextView.OnEditorActionListener {

    /**
     * Countdown seconds shared by the timer task and its reset. The task shows this value before
     * decrementing it, and sets it back to 60 when the count ends.
     */
    private int period = 60;
    /** 重新获取验证码的倒计时功能 **/
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    // A countdown tick carries the ready-made button label in msg.obj.
                    case 4130:
                        autoCodeBtn.setText((String) msg.obj);
                        break;

                    // The countdown has ended, so the phone watcher and click listener removed by
                    // executeTimeTask are put back and the label is restored.
                    case 4608:
                        phoneNumberInputTv.addTextChangedListener(RegisterActivity.this);
                        autoCodeBtn.setOnClickListener(clickListener);
                        autoCodeBtn.setText("获取验证码");
                        break;

                    default:
                        break;
                }
            }
        }
    };

    private TextView autoCodeBtn;
    private EditText autoCodeInputTv;

    private TextView regNextTv;
    private EditText loginPwdTv;
    private TextView dealAgreeTv;
    private EditText inviteCodeTv;
    private EditText phoneNumberInputTv;

    private String autoCodeStr;
    private String phoneNumber;
    private String loginPwd;
    private String inviteCode;

    private Timer myTimer;

    private AuthCodeVo authCodeVo;
    private RegisterRequestVo regReqVo;

    /**
     * Request code passed when the agreement screen is opened from the clickable span.
     */
    private static int REQUEST_DEAL_AGREEMENT_CODE = 1;

    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // findViews must run before initDealManualLink, because that method appends to
        // dealAgreeTv.
        findViews();
        initDealManualLink();
        getIntentData();
        initTopViews();
        setTopViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Looks up the form views and wires the listeners. The activity itself is the phone field's
     * watcher and the password field's editor-action listener.
     */
    private void findViews() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 注册输入区域
        phoneNumberInputTv = (EditText) findViewById(R.id.input_phone_number_edit_tv);
        autoCodeInputTv = (EditText) findViewById(R.id.input_auto_code_edit_tv);
        loginPwdTv = (EditText) findViewById(R.id.input_login_pwd_edit_tv);
        inviteCodeTv = (EditText) findViewById(R.id.input_invite_code_edit_tv);

        dealAgreeTv = (TextView) findViewById(R.id.reg_deal_agree_tv);
        regNextTv = (TextView) findViewById(R.id.reg_next_tv);
        regNextTv.setOnClickListener(clickListener);

        autoCodeBtn = (TextView) findViewById(R.id.get_auto_code_btn);
        // The code button starts inert. It gets a click listener only once the phone watcher sees
        // non-empty text.
        autoCodeBtn.setOnClickListener(null);

        loginPwdTv.addTextChangedListener(loginPwdWatcher);
        loginPwdTv.setOnEditorActionListener(this);
        autoCodeInputTv.addTextChangedListener(autoCodeWatcher);
        phoneNumberInputTv.addTextChangedListener(this);
    }

    private void setTopViews() {
        hideRightBtn(true);
        hideLeftBtn(false);
        setTopTitle(R.string.str_title_register);
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);
        top_left_btn.setOnClickListener(clickListener);
    }

    private void getIntentData() {
    }

    /**
     * Makes part of the agreement sentence clickable so it opens DealActivity.
     */
    private void initDealManualLink() {
        String contentStr = getResources().getString(R.string.str_reg_deal_text);
        SpannableString spanStr1 = new SpannableString(contentStr);
        NoLineClickSpan clickSpan1 = new NoLineClickSpan(getResources().getColor(
                R.color.text_color_shadow_blue)) {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, DealActivity.class);
                startActivityForResult(intent, REQUEST_DEAL_AGREEMENT_CODE);
            }
        };

        // Characters 14 to 20 get the click span, since the end index 21 is exclusive. The string
        // resource must be at least 21 characters long, or setSpan throws.
        spanStr1.setSpan(clickSpan1, 14, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // append adds the span after any text already in the view rather than replacing it.
        dealAgreeTv.append(spanStr1);
        // Without LinkMovementMethod, taps on the span would not reach its onClick.
        dealAgreeTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /************************** 监听器部分 as follows **********************************/
    /** 获取验证码监听器 **/
    TextWatcher autoCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The colour is only a hint: the submit click listener is always attached and does its
            // own empty checks.
            if (!TextUtils.isEmpty(s.toString().trim())
                    && !TextUtils.isEmpty(phoneNumberInputTv.getText().toString().trim())
                    && !TextUtils.isEmpty(loginPwdTv.getText().toString().trim())) {
                regNextTv.setTextColor(Color.parseColor("#51C4D4"));
            } else {
                regNextTv.setTextColor(Color.parseColor("#CCCCCC"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 密码输入变化监听器
     **/
    TextWatcher loginPwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!TextUtils.isEmpty(s.toString().trim())
                    && !TextUtils.isEmpty(phoneNumberInputTv.getText().toString().trim())
                    && !TextUtils.isEmpty(autoCodeInputTv.getText().toString().trim())) {
                regNextTv.setTextColor(Color.parseColor("#51C4D4"));
            } else {

                System.out.println("value1 length=" + s.toString().trim().length());
                System.out.println("value2=" + phoneNumberInputTv.getText().toString().trim());
                System.out.println("value3=" + autoCodeInputTv.getText().toString().trim());

                regNextTv.setTextColor(Color.parseColor("#CCCCCC"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shared by the back button, the get-code button and the submit label, and told apart by view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {
                case R.id.top_left_btn:
                    AppManager.getAppManager().finishActivity(RegisterActivity.this);
                    break;

                case R.id.get_auto_code_btn:
                    // 验证码点击
                    phoneNumber = phoneNumberInputTv.getText().toString().trim();
                    // Only the network state is checked here. An empty phone number cannot reach
                    // this branch, because the button's listener is removed whenever the phone
                    // field is empty.
                    if (NetworkState.getNetworkState(getApplicationContext())) {
                        sendCaptchaRequest(phoneNumber); // 发送获取验证码的请求
                    } else {
                        TipsUtil.toast(RegisterActivity.this, "网络连接不可用,请稍后再试!");
                    }
                    break;
                case R.id.reg_next_tv:
                    phoneNumber = phoneNumberInputTv.getText().toString().trim();
                    autoCodeStr = autoCodeInputTv.getText().toString().trim();
                    loginPwd = loginPwdTv.getText().toString().trim();
                    inviteCode = inviteCodeTv.getText().toString().trim();
                    // Checks run in the order phone, code, password, and only the first empty one
                    // is reported. The invite code may be empty and is sent as-is.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        TipsUtil.toast(RegisterActivity.this, "手机号码不能为空!");
                    } else if (TextUtils.isEmpty(autoCodeStr)) {
                        TipsUtil.toast(RegisterActivity.this, "验证码不能为空!");
                    } else if (TextUtils.isEmpty(loginPwd)) {
                        TipsUtil.toast(RegisterActivity.this, "登录密码不能为空!");
                    } else {
                        if (NetworkState.getNetworkState(getApplicationContext())) {
                            sendRegisterRequest(phoneNumber, loginPwd, autoCodeStr, inviteCode);
                        } else {
                            TipsUtil.toast(RegisterActivity.this, "网络连接不可用,请稍后再试!");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /************************** 请求服务端部分 as follow *******************************/
    /** 向服务端发送注册请求 **/
    private void sendRegisterRequest(String phoneNumber, String loginPwd, String autoCodeStr,
                                     String inviteCodeStr) {

        RequestParams params = new RequestParams();
        params.put("phone", phoneNumber);
        params.put("pwd", loginPwd);
        params.put("captcha", autoCodeStr);
        params.put("invite", inviteCodeStr);

        HttpClientUtil.post("/user/regist/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                System.out.println("注册状态码=" + statusCode);

                // For a status other than 200 delivered to onSuccess, nothing is shown to the
                // user.
                if (statusCode == 200) {
                    if ("0".equals(response
                            .optString("code"))) {
                        regReqVo = null;
                        Gson gson = new Gson();
                        System.out.println("注册后台返回的结果=" + response.optString("code"));
                        // The whole response is mapped onto RegisterRequestVo. The id and token
                        // are read from its data section, and the phone number and password from
                        // its debug section.
                        regReqVo = gson.fromJson(response.toString(), RegisterRequestVo.class);
                        // 注册一旦成功返回的是id、token以及用户信息，然后将这些信息存储到sp
                        SPUtil.insertDataToLoacl(RegisterActivity.this,
                                "id", regReqVo.getData().getId());
                        SPUtil.insertDataToLoacl(RegisterActivity.this,
                                "token", regReqVo.getData().getToken());
                        SPUtil.insertDataToLoacl(RegisterActivity.this,
                                "username", regReqVo.getDebug().getPhone());
                        SPUtil.insertDataToLoacl(RegisterActivity.this,
                                "userpass", regReqVo.getDebug().getPwd());
                        // isNewer is stored as false right after registration, before the
                        // personal-info screen opens.
                        SPUtil.insertBooleanDataToLoacl(RegisterActivity.this,
                                "isNewer", false);

                        Intent intent = new Intent(RegisterActivity.this,
                                FillInPersonInfoActivity.class);
                        // This activity is not finished here, so Back from the next screen returns
                        // to this form.
                        startActivity(intent);

                    } else if ("4000202".equals(response
                            .optString("code"))) {
                        TipsUtil.toast(RegisterActivity.this, response.optString("msg"));
                    } else if ("4000203".equals(response
                            .optString("code"))) {
                        TipsUtil.toast(RegisterActivity.this, response.optString("msg"));
                    } else if ("4000304".equals(response
                            .optString("code"))) {
                        TipsUtil.toast(RegisterActivity.this, response.optString("msg"));
                    } else {
                        TipsUtil.toast(RegisterActivity.this,
                                response.optString("msg") + "[" + response.optString("code") + "]");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                   Throwable throwable) {
                // When the body is null, string concatenation renders it as the text "null" before
                // the bracketed status.
                TipsUtil.toast(RegisterActivity.this, responseString + "[" + statusCode + "]");
            }
        });
    }

    /** 向服务端发送获取验证码请求 **/
    private void sendCaptchaRequest(String phoneNumber) {
        RequestParams params = new RequestParams();
        params.put("phone", phoneNumber);

        HttpClientUtil.post("/sms/regist/", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (statusCode == 200) {
                            if ("0".equals(response
                                    .optString("code"))) {
                                // 后台发送验证码成功,执行60秒倒计时
                                System.out.println("response=" + response);
                                // The countdown starts before the response is parsed, so the
                                // button is locked even if parsing fails.
                                executeTimeTask();
                                Gson authCodeGson = new Gson();
                                authCodeVo = null;
                                authCodeVo = authCodeGson.fromJson(response.toString(),
                                        AuthCodeVo.class);
                            } else {
                                // 后台发送验证码错误进行弹框提示
                                TipsUtil.toast(RegisterActivity.this, response.optString("msg")
                                        + "[" + response.optString("code") + "]");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                           Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        TipsUtil.toast(RegisterActivity.this, responseString + "[" + statusCode
                                + "]");
                    }
                });
    }

    /**
     * Locks the get-code button and runs a one-second timer until the countdown ends.
     */
    private void executeTimeTask() {

        /** 首先将手机号码输入的文本改变监听器置空,确保只能通过倒计时结束才能够触发 **/
        phoneNumberInputTv.removeTextChangedListener(this);
        autoCodeBtn.setOnClickListener(null);
        autoCodeBtn.setTextColor(Color.parseColor("#E0E0E0"));
        autoCodeBtn.setTextSize(12.0F);

        // A new Timer is created on every successful code request. This works only because the
        // button stays locked until the previous task cancels itself.
        myTimer = new Timer();
        // The first run has no delay and then repeats every 1000 ms. Tick one shows "60s" and
        // leaves period at 59, and so on down to the tick that shows "0s" and leaves period at -1.
        // That makes 61 ticks over about 60 seconds.
        myTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = myHandler.obtainMessage();
                msg.what = 4130;
                msg.obj = "重新获取验证码" + period + "s";
                msg.sendToTarget();
                period--;

                // At -1 the counter is reset for the next request. The end message is sent after
                // the last "0s" label, so the Handler restores the button text last.
                if (period == -1) {
                    period = 60;
                    Message endMsg = myHandler.obtainMessage();
                    endMsg.what = 4608;
                    endMsg.sendToTarget();
                    // Cancelling the TimerTask stops further runs, though the Timer object itself
                    // stays alive.
                    cancel(); // 倒计时结束
                }
            }
        }, 0, 1000);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Phone-field watcher, which is detached during the countdown. It enables or disables the
     * get-code button and also refreshes the submit label's colour.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The phone text is tested untrimmed here, so spaces alone still enable the get-code
        // button. The other two fields are trimmed.
        if (TextUtils.isEmpty(s.toString())) {
            autoCodeBtn.setTextColor(Color.parseColor("#E0E0E0"));
            autoCodeBtn.setOnClickListener(null);
        } else {
            autoCodeBtn.setTextColor(Color.WHITE);
            autoCodeBtn.setOnClickListener(clickListener);
        }

        if (!TextUtils.isEmpty(s.toString())
                && !TextUtils.isEmpty(autoCodeInputTv.getText().toString().trim())
                && !TextUtils.isEmpty(loginPwdTv.getText().toString().trim())) {
            regNextTv.setTextColor(Color.parseColor("#51C4D4"));
        } else {
            regNextTv.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Registered only on the password field. Pressing Done there runs the same validation and
     * request as the submit label.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // All four fields are read before the action type is checked, so the cached values change
        // on any editor action.
        if (v != null) {
            phoneNumber = phoneNumberInputTv.getText().toString().trim();
            autoCodeStr = autoCodeInputTv.getText().toString().trim();
            loginPwd = loginPwdTv.getText().toString().trim();
            inviteCode = inviteCodeTv.getText().toString().trim();
            if ((EditorInfo.IME_ACTION_DONE == actionId) && (mInputMethodManager != null)) {
                // The keyboard is hidden, and the form submitted, only while the input method is
                // active for the password field.
                if (mInputMethodManager.isActive(loginPwdTv)) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (TextUtils.isEmpty(phoneNumber)) {
                        TipsUtil.toast(RegisterActivity.this, "手机号码不能为空!");
                    } else if (TextUtils.isEmpty(autoCodeStr)) {
                        TipsUtil.toast(RegisterActivity.this, "验证码不能为空!");
                    } else if (TextUtils.isEmpty(loginPwd)) {
                        TipsUtil.toast(RegisterActivity.this, "登录密码不能为空!");
                    } else {
                        if (NetworkState.getNetworkState(getApplicationContext())) {
                            sendRegisterRequest(phoneNumber, loginPwd, autoCodeStr, inviteCode);
                        } else {
                            TipsUtil.toast(RegisterActivity.this, "网络连接不可用,请稍后再试!");
                        }
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so the editor's default Done handling still
        // runs.
        return false;
    }
}
