/*
 * Lets the user edit the name of the bar they often visit and sends it back to the calling screen.
 * onCreate first sets up the top bar, which also finds the input field, and only then reads the
 * "club_str" extra into that field, placing the cursor at the end. Save returns the text under the
 * same "club_str" key with RESULT_OK, while back finishes without setting a result.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velsanix.ecup.common.AppManager;

public class IndividualClubActivity extends BaseActivity {

    private String clubStr;
    private EditText individualClubNameTv;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_btn:
                    AppManager.getAppManager().finishActivity(IndividualClubActivity.this);
                    break;
                case R.id.top_right_btn:
                    // Empty input is still sent, as "", so a save always carries the extra even
                    // when the box is blank.
                    if (TextUtils.isEmpty(individualClubNameTv.getText().toString())) {
                        clubStr = "";
                    }
                    else {
                        clubStr = individualClubNameTv.getText().toString();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("club_str", clubStr);
                    IndividualClubActivity.this.setResult(RESULT_OK, intent);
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
        setContentView(R.layout.activity_access_club);
        initTopViews();
        setTopViews();
        // Must run after setTopViews, which finds individualClubNameTv; before that call the field
        // is null.
        getIntentData();
    }

    private void getIntentData() {
        String clubStr = getIntent().getStringExtra("club_str");
        individualClubNameTv.setText(clubStr);
        if (!TextUtils.isEmpty(clubStr)) {
            // Puts the cursor after the prefilled text. It is skipped for a null or empty extra,
            // where there is no length to read.
            individualClubNameTv.setSelection(clubStr.length());
        }

    }

    private void setTopViews() {
        hideLeftBtn(false);
        hideRightBtn(false);
        top_left_btn_image.setBackgroundResource(R.drawable.left_back);
        setTopTitle("请输入常出入酒吧");
        top_right_btn_text.setTextColor(Color.rgb(99, 200, 212));
        setTopRightBtnText(R.string.btn_save);
        showView(top_left_btn_image);
        showView(top_right_btn_text);
        top_left_btn.setOnClickListener(clickListener);
        top_right_btn.setOnClickListener(clickListener);
        
        individualClubNameTv = (EditText) findViewById(R.id.individual_access_club_input_edit_tv);
 
    }
 
}
