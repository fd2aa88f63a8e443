/*
 * Turns a RongIM do-not-disturb period on or off, with two CheckedTextViews acting as an on/off
 * pair. Requests go to RongIMClient's setNotificationQuietHours and removeNotificationQuietHours.
 * Their success callbacks post Messages to mHandler, which updates the checkmarks and saves the
 * choice under "IS_SETTING" in local storage. When the activity is created, a stored true sends
 * the quiet-hours request again.
 */
package com.velsanix.ecup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.SPUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 信息免打扰
 */

public class NewMessageRemindActivity extends BaseActivity {
    private CheckedTextView cktvOpen, cktvClose;

    private static final String TAG = "NewMessageRemindActivity";
    /**
     * Message codes: 1 asks the handler to start setting quiet hours, while 2 and 3 report that
     * the SDK finished removing or setting them.
     */
    private static final int NOTIFICATION_ISCHECKED = 1;
    private static final int NOTIFICATION_NOCHECKED = 2;
    private static final int NOTIFICATION_SUCCESS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_msg_remind);
        initTopViews();
        setTopViews();
        findViews();
        // initViews relies on findViews having already bound cktvOpen and cktvClose.
        initViews();
    }

    private void findViews() {
        cktvOpen = (CheckedTextView) findViewById(R.id.id_cktv_new_msg_remind_open);
        cktvClose = (CheckedTextView) findViewById(R.id.id_cktv_new_msg_remind_close);
        cktvOpen.setOnClickListener(clickListener);
        cktvClose.setOnClickListener(clickListener);
    }

    private void setTopViews() {
        hideLeftBtn(false);
        hideRightBtn(true);
        setTopTitle(R.string.str_setting_message_no_disturb_text);
        top_left_btn_image.setBackgroundResource(R.drawable.left_back);
        top_left_btn.setOnClickListener(clickListener);
    }

    private void initViews() {
        // When the stored flag is true, the "open" item is checked and the quiet-hours request is
        // sent again; when it is false, nothing here changes.
        boolean isSetting = SPUtil.getBooleanDataFromLoacl(this, "IS_SETTING");
        if (isSetting) {
            cktvOpen.setChecked(true);
            cktvClose.setChecked(false);
            Message msg = Message.obtain();
            msg.what = NOTIFICATION_ISCHECKED;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A Handler made without a Looper uses the thread that creates it, which is the main thread
     * for this activity, so the view updates in handleMessage run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFICATION_ISCHECKED:
                    // A start of "00:00:00" with 1439 minutes covers the whole day except the last
                    // minute: 1440 minutes make 24 hours, and 1439 is the largest span the check
                    // in setConversationTime allows.
                    setConversationTime("00:00:00", 1439);
                    break;
                case NOTIFICATION_NOCHECKED:
                    // The checkmarks flip and the flag is saved as false only after the SDK
                    // reports that removal succeeded.
                    cktvOpen.setChecked(false);
                    cktvClose.setChecked(true);
                    SPUtil.insertBooleanDataToLoacl(NewMessageRemindActivity.this, "IS_SETTING", false);
                    break;
                case NOTIFICATION_SUCCESS:
                    cktvOpen.setChecked(true);
                    cktvClose.setChecked(false);
                    SPUtil.insertBooleanDataToLoacl(NewMessageRemindActivity.this, "IS_SETTING", true);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_btn:
                    AppManager.getAppManager().finishActivity(NewMessageRemindActivity.this);
                    break;
                case R.id.id_cktv_new_msg_remind_open:
                    // Tapping an item that is already checked does nothing; otherwise the request
                    // goes through the handler, and the checkmarks wait for the SDK's success
                    // callback.
                    if (!cktvOpen.isChecked()) {
                        Message msg = Message.obtain();
                        msg.what = NOTIFICATION_ISCHECKED;
                        mHandler.sendMessage(msg);
                    }
                    break;
                case R.id.id_cktv_new_msg_remind_close:
                    if (!cktvClose.isChecked()) {
                        removeRemindTime();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 移除勿扰
     */
    private void removeRemindTime() {
        // With no RongIM instance nothing is sent and no feedback is shown.
        if (RongIM.getInstance() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    RongIM.getInstance().getRongIMClient().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "----yb----移除会话通知周期-onSuccess");
                            Message msg = Message.obtain();
                            msg.what = NOTIFICATION_NOCHECKED;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // An error is only logged, so the checkmarks and the stored flag keep
                            // their previous state.
                            Log.e(TAG, "----yb-----移除会话通知周期-oonError:" + errorCode.getValue());
                        }
                    });
                }
            });
        }
    }


    /**
     * 设置会话消息提醒的时间段
     *
     * @param startTime 起始时间，格式为：HH:MM:SS
     * @param spanMins  时间段的长度，单位分钟，最大为1439
     */
    private void setConversationTime(final String startTime, final int spanMins) {
        // A null or empty startTime or a missing RongIM instance skips the request silently.
        if (RongIM.getInstance() != null && startTime != null && !"".equals(startTime)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // spanMins must be 1 to 1439; for example, 0 or 1440 shows the toast instead
                    // of calling the SDK.
                    if (spanMins > 0 && spanMins < 1440) {
                        Log.e("", "----设置勿扰时间startTime；" + startTime + "---spanMins:" + spanMins);
                        RongIM.getInstance().getRongIMClient().setNotificationQuietHours(startTime, spanMins, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "----yb----设置会话通知周期-onSuccess");
                                Message msg = Message.obtain();
                                msg.what = NOTIFICATION_SUCCESS;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.e(TAG, "----yb----设置会话通知周期-oonError:" + errorCode.getValue());
                            }
                        });
                    } else {
                        showToast("间隔时间必须>0");
                    }
                }
            });
        }
    }
}
