/*
 * Builds a form for sending beans into a conversation and returns its result to the caller. It
 * reads the conversation type from the launching intent, and findViews shows the count and
 * type-switch rows only for discussion conversations. The submit button stays disabled until the
 * bean amount holds something other than empty or "0". Submitting asks for confirmation, then
 * posts amount, count, type and the stored token to "/red/send/" through HttpClientUtil. A reply
 * with code "0" sends the returned serial and the blessing text back as RESULT_OK and closes the
 * screen; any other reply or a network failure shows a tips dialog and leaves the form open.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velsanix.ecup.bean.RedSendVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;

import io.rong.imlib.model.Conversation;

import org.apache.http.Header;

public class ConversationDouBaoActivity extends BaseActivity {

    private LinearLayout lyDBCount;//豆包数量的布局  点对点隐藏
    private LinearLayout lyDBSwitch;//豆包类型的布局  点对点隐藏   群为拼手气为true 普通避讳为false 默认拼手气
    private EditText etDBCount;//豆包数量的编辑
    private EditText etDDCount;//玩玩豆的数量编辑
    private TextView tvPin;//拼手气的提示
    private TextView tvType;//当前的类型
    private TextView tvSwitch;//切换的按钮
    private EditText etContent;//祝福的内容
    private TextView tvCount;//玩玩豆数量的显示
    private ImageButton imgBtn;//发送玩玩豆的按钮

    private static final String TAG= "DouBaoActivity";
    private String conversationType;//群还是单聊
    /**
     * Read only by payWanwanDou to choose the "type" parameter for discussions; only the switch
     * text flips it.
     */
    private boolean iSPinShouQi=true;//true 是拼手气（默认） false是普通
    /**
     * One listener serves the back button, the submit button and the type-switch text, told apart
     * by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_btn://返回按钮
                    finish();
                    break;
                case R.id.id_ibtn_submit:
                   clickSubmitBtn();
                    break;
                case R.id.id_tv_type_switch:
                    // Each tap flips the flag and rewrites both labels, so tvType names the
                    // current mode and tvSwitch offers the other one.
                    if(iSPinShouQi){
                        iSPinShouQi=false;
                        tvPin.setVisibility(View.GONE);
                        tvType.setText("当前为普通豆包，");
                        tvSwitch.setText("改为拼手气豆包");
                    }else{
                        iSPinShouQi=true;
                        tvPin.setVisibility(View.VISIBLE);
                        tvType.setText("当前为拼手气豆包，");
                        tvSwitch.setText("改为普通豆包");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubao);
        // The intent must be read before findViews, because findViews branches on conversationType
        // to decide which rows to show.
        getIntentData();
        initTopViews();
        setTopViews();
        findViews();
    }

    private void findViews() {
        lyDBCount=(LinearLayout)findViewById(R.id.id_ly_doubao_count);
        lyDBSwitch=(LinearLayout)findViewById(R.id.id_ly_type_switch);

        etDBCount=(EditText)findViewById(R.id.id_et_doubao_count);
        etDDCount=(EditText)findViewById(R.id.id_et_doudou_count);

        etContent=(EditText)findViewById(R.id.id_et_doubao_content);
        tvCount=(TextView)findViewById(R.id.id_tv_doudou_count);
        tvPin=(TextView)findViewById(R.id.id_tv_pin);
        tvType=(TextView)findViewById(R.id.id_tv_type);
        tvSwitch=(TextView)findViewById(R.id.id_tv_type_switch);
        tvSwitch.setOnClickListener(clickListener);

        imgBtn=(ImageButton)findViewById(R.id.id_ibtn_submit);
        imgBtn.setOnClickListener(clickListener);
        // Starts disabled because the amount field starts empty; only the text watcher below
        // enables it.
        imgBtn.setClickable(false);
        imgBtn.setEnabled(false);
        // Only discussions may choose a count and a type; in other conversations these rows stay
        // hidden and payWanwanDou always sends a count of 1.
        if (conversationType.equals(Conversation.ConversationType.DISCUSSION.getName())) {
            lyDBCount.setVisibility(View.VISIBLE);
            lyDBSwitch.setVisibility(View.VISIBLE);
            tvPin.setVisibility(View.VISIBLE);
        } else {
            lyDBCount.setVisibility(View.GONE);
            lyDBSwitch.setVisibility(View.GONE);
            tvPin.setVisibility(View.GONE);
        }
        etDDCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text or exactly "0" disables sending and shows 0; for example typing "5"
                // enables the button and mirrors 5 into tvCount.
                if(s.length()<=0||s.toString().equals("0")){
                    imgBtn.setClickable(false);
                    imgBtn.setEnabled(false);
                    tvCount.setText("0");
                }else{
                    imgBtn.setClickable(true);
                    imgBtn.setEnabled(true);
                    tvCount.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void setTopViews() {
        hideRightBtn(true);
        hideLeftBtn(false);
        setTopTitle(R.string.str_title_doubao);
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);

        // Going back through this listener finishes without setting a result, so the caller gets
        // no serial.
        top_left_btn.setOnClickListener(clickListener);

    }

    private void getIntentData() {
        conversationType = getIntent().getStringExtra("conversationType");
        LogTrace.i(TAG, "getIntentData", "conversationType = " + conversationType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void clickSubmitBtn(){
        // The prompt embeds the amount text as typed; payment runs only on the positive button,
        // and the negative one just closes the dialog.
        showConfirmDialog("确认支付"+etDDCount.getEditableText().toString()+"玩玩豆", true, new OnPositiveClickListener() {
            @Override
            public void positiveClick() {
                payWanwanDou();
            }
        }, new OnNegitiveClickListener() {
            @Override
            public void NegitiveClick() {

            }
        });
    }

    private void payWanwanDou(){
        // Both counts are read when payment is confirmed, so edits made while the dialog was open
        // are included.
        String DDCount=etDDCount.getEditableText().toString();
        String DBCount=etDBCount.getEditableText().toString();
        RequestParams params=new RequestParams();
        params.put("token", SPUtil.getDataFromLoacl(ConversationDouBaoActivity.this, "token"));
        params.put("bean", DDCount);
        // For example a discussion in iSPinShouQi mode sends type "grp-rd" with num taken from the
        // count field, while a non-discussion conversation sends type "single" with num "1".
        if (conversationType.equals(Conversation.ConversationType.DISCUSSION.getName())) {
            if(iSPinShouQi){
                params.put("type", "grp-rd");
            }else{
                params.put("type", "grp-fx");
            }
            params.put("num", DBCount);
        } else {
            params.put("type", "single");
            params.put("num", "1");
        }
        HttpClientUtil.post(ConversationDouBaoActivity.this, "/red/send/", params, new TextHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                LogTrace.i(TAG, "get firend list", "onSuccess------content = " + content);
                Gson gson = new Gson();
                RedSendVo redSendVo=null;
                // A reply that Gson cannot parse leaves redSendVo null, so the raw response text
                // is shown as the tip instead.
                try {
                    redSendVo= gson.fromJson(content, RedSendVo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(redSendVo!=null) {
                    // Only code "0" counts as success; the serial from the reply data is what the
                    // caller needs to send the message.
                    if (redSendVo.getCode().equals("0")) {
                        String serial=redSendVo.getData().getSerial();
                        sendHongbao(serial);
                    } else{
                        showTipsDialog(redSendVo.getMsg());
                    }
                }else{
                    showTipsDialog(content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
                LogTrace.i(TAG, "get firend list", "onFailure------error = " + error);
                // The form stays open after a failed request, so the user can confirm again.
                showTipsDialog("网络连接异常,请稍后再试!");
            }
        });
    }
    private void sendHongbao(String serial){
        String message = etContent.getEditableText().toString();
        // An empty blessing falls back to the field's hint text.
        if (StringUtil.isEmpty(message)) {
            message = etContent.getHint().toString();
        }

        Intent intent=new Intent();
        intent.putExtra("content",message);
        intent.putExtra("serial",serial);
        // The message is not sent here: the caller gets content and serial through the result
        // intent.
        setResult(RESULT_OK,intent);
        finish();
    }
}
