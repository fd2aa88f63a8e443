/*
 * Lets the user rename a discussion. The launching intent supplies the target id and current name,
 * and the name prefills the edit box. The top-right save button sends the edited name through the
 * RongIM client. On success it toasts, returns the new name to the caller as RESULT_OK and
 * finishes; on error it toasts and stays open. The back button finishes through AppManager without
 * setting a result.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ConversationEditDiscussionNameActivity extends BaseActivity  {
    private String discussionName;
    private EditText etName;
    private static final String TAG="ConversationEditDiscussionNameActivity";
    private String mTargetId;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_btn:
                    AppManager.getAppManager().finishActivity(ConversationEditDiscussionNameActivity.this);
                    break;
                case R.id.top_right_btn:
                    // An empty name, as judged by StringUtil.isEmpty, is ignored silently and no
                    // request is made.
                    if (!StringUtil.isEmpty(etName.getText().toString())) {
                        modifyName();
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
        setContentView(R.layout.activity_conversation_edit_discussion_name);
        // The intent must be read before findViews, since findViews fills the edit box from
        // discussionName.
        getIntentData();
        initTopViews();
        setTopViews();
        findViews();
    }

    private void findViews(){
        etName=(EditText)findViewById(R.id.id_et_group_name);
        etName.setText(discussionName);

    }
    private void setTopViews(){
        hideRightBtn(false);

        setTopTitle("修改讨论组名称");
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);

        setTopRightBtnText(R.string.btn_save);
        showView(top_right_btn_text);
        showView(top_right_btn);
        hideLeftBtn(false);

        // Both top buttons share clickListener, which tells them apart by view id.
        top_right_btn.setOnClickListener(clickListener);
        top_left_btn.setOnClickListener(clickListener);

    }
    private void getIntentData(){
        mTargetId=getIntent().getStringExtra("mTargetId");
        discussionName=getIntent().getStringExtra("discussionName");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void modifyName(){
        // When the client is null nothing happens at all: no toast, no result, and the screen
        // stays open.
        if(RongIM.getInstance().getRongIMClient() != null)
        {
            RongIM.getInstance().getRongIMClient().setDiscussionName(mTargetId,etName.getText().toString(), new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    TipsUtil.toast(ConversationEditDiscussionNameActivity.this,"讨论组名称修改成功");
                    Intent intent=new Intent();
                    // The caller receives the edit box text under the same "discussionName" key it
                    // passed in.
                    intent.putExtra("discussionName",etName.getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // The screen stays open after a failure, so the user can tap save again.
                    TipsUtil.toast(ConversationEditDiscussionNameActivity.this,"讨论组名称修改失败");
                }
            });
        }
    }
}
