/*
 * Lets the user edit a personal signature and sends it back to the calling screen. onCreate first
 * sets up the top bar, which also finds the input field, and only then reads the "sign_str" extra
 * into that field, placing the cursor at the end. Save returns the text under the same "sign_str"
 * key with RESULT_OK, while back finishes through AppManager without setting a result.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velsanix.ecup.common.AppManager;

public class IndividualSignActivity extends BaseActivity {

    private EditText individualSignInputTv;
    private String signStr;

    View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_btn:
                    AppManager.getAppManager().finishActivity(IndividualSignActivity.this);
                    break;
                case R.id.top_right_btn:
                    // Empty input is still sent, as "", so a save always carries the extra even
                    // when the box is blank.
                    if (TextUtils.isEmpty(individualSignInputTv.getText().toString())) {
                        signStr = "";
                    }
                    else {
                        signStr = individualSignInputTv.getText().toString();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("sign_str", signStr);
                    IndividualSignActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_sign);
        initTopViews();
        setTopViews();
        // Must run after setTopViews, which finds individualSignInputTv; before that call the
        // field is null.
        getIntentData();
    }
    
    private void getIntentData() {
        String signStr = getIntent().getStringExtra("sign_str");
        individualSignInputTv.setText(signStr);
        if (!TextUtils.isEmpty(signStr)) {
            // Puts the cursor after the prefilled text. It is skipped for a null or empty extra,
            // where there is no length to read.
            individualSignInputTv.setSelection(signStr.length());
        }

    }

    private void setTopViews() {
        hideLeftBtn(false);
        hideRightBtn(false);
        top_left_btn_image.setBackgroundResource(R.drawable.left_back);
        setTopTitle("请输入个性签名");
        top_right_btn_text.setTextColor(Color.rgb(99, 200, 212));
        setTopRightBtnText(R.string.btn_save);
        showView(top_left_btn_image);
        showView(top_right_btn_text);
        top_left_btn.setOnClickListener(onclicklistener);
        top_right_btn.setOnClickListener(onclicklistener);
        individualSignInputTv = (EditText) findViewById(R.id.individual_sign_input_edit_tv);
    }
}
