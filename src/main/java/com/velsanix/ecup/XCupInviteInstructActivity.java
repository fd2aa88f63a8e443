/*
 * Shows the invite code handed over in the launching intent and lets the user copy it to the
 * clipboard, with a toast to confirm. One shared click listener serves both the top bar's back
 * button and the copy button.
 */
package com.velsanix.ecup;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.TipsUtil;

/**
 * 推荐码说明
 */
public class XCupInviteInstructActivity extends BaseActivity {
    private TextView inviteCodeTv;
    private TextView copyInviteCodeBtn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcup_benefits);
        initTopViews();
        findViews();
        // Runs after findViews because it writes into inviteCodeTv; a missing extra gives null,
        // which the TextView shows as empty text.
        getIntentData();
    }

    private void getIntentData(){
        inviteCodeTv.setText(getIntent().getStringExtra("invite_code"));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.top_left_btn:
                    AppManager.getAppManager().finishActivity(XCupInviteInstructActivity.this);
                    break;
                case R.id.invite_code_copy_btn:
                    // Copies the displayed text rather than the intent extra, trimmed of
                    // surrounding whitespace.
                    copy(inviteCodeTv.getText().toString().trim());
                    break;
            }
        }
    };

    private void findViews() {
        hideLeftBtn(false);
        hideRightBtn(true);
        setTopTitle("推荐码说明");
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);
        top_left_btn.setOnClickListener(clickListener);
        inviteCodeTv = (TextView) findViewById(R.id.invite_code_tv);
        copyInviteCodeBtn = (TextView) findViewById(R.id.invite_code_copy_btn);
        copyInviteCodeBtn.setOnClickListener(clickListener);
    }

    /**
     * 复制邀请码到剪切板
     *
     * @param content 邀请码
     */
    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the text-only setText call of the clipboard manager, replacing whatever the
        // clipboard held before.
        cmb.setText(content);
        TipsUtil.toast(this, "已复制到剪切板");
    }
}
