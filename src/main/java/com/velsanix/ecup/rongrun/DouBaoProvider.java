/*
 * Adds a "豆包" plugin to the chat input's extension panel and sends the custom message that plugin
 * produces. A click opens ConversationDouBaoActivity for a result. When that activity returns OK
 * with both "content" and "serial" extras, the pair is handed to a background HandlerThread, which
 * builds a DoubaoMessage and sends it to the conversation the provider is attached to. Each
 * instance starts its own worker thread in the constructor. The send path reads the current
 * conversation again at the moment it sends.
 */
package com.velsanix.ecup.rongrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.velsanix.ecup.ConversationDouBaoActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.log.LogTrace;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;

public class DouBaoProvider extends InputProvider.ExtendProvider {

    private static final String TAG = "DouBaoProvider";
    /** * 发豆包Activity返回requestCode */
    private int REQUEST_DOUBAO = 20;
    private HandlerThread mWorkThread = null;
    private Handler mSendHandler = null;
    private RongContext mContext;

    public DouBaoProvider(RongContext context) {
        super(context);
        mContext = context;
        mWorkThread = new HandlerThread("RongDemo");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive. All sends then run on this single looper, in the order they were posted.
        mWorkThread.start();
        mSendHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_doubao);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "豆包";
    }

    @Override
    public void onPluginClick(View view) {
        Intent intent = new Intent(mContext, ConversationDouBaoActivity.class);
        // The conversation type travels to the composing screen by name, for example the name of
        // PRIVATE or DISCUSSION, in the "conversationType" extra.
        intent.putExtra("conversationType", getCurrentConversation().getConversationType().getName());
        startActivityForResult(intent, REQUEST_DOUBAO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Both extras must be non-null. A result missing either one sends nothing, even though
            // the result code was OK.
            if (data != null && null !=data.getStringExtra("content") && null !=data.getStringExtra("serial")){
                String msg = data.getStringExtra("content");
                String serial = data.getStringExtra("serial");
                LogTrace.i(TAG, "onActivityResult", "serial = "+serial+"    message="+msg);
                // Sending is posted to the worker thread instead of running on the thread that
                // delivered the result.
                mSendHandler.post(new MyRunnable(msg,serial));
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** * 在工作线程中，发送自定义消息给对方 */
    class MyRunnable implements Runnable {

        String msg;
        String serial;
        public MyRunnable(String message,String serial) {
            msg = message;
            this.serial = serial;
        }
        @Override
        public void run() {
            // The serial is the first constructor argument and the message text the second.
            final DoubaoMessage doubaoMessage = new DoubaoMessage(serial, msg);
            // If the IM instance or its client is unavailable, the message is dropped with no
            // callback and no log.
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {        //调用 sendMessage 发送 DoubaoMessage 消息。
                // Push content and push data are passed as null. The callback only logs success or
                // failure and never informs the user.
                RongIM.getInstance().getRongIMClient().sendMessage(getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), doubaoMessage, null, null, new RongIMClient.SendMessageCallback(){

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                        Log.e(TAG, "------DoubaoMessage----onError--" );
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        Log.e(TAG, "------DoubaoMessage----onSuccess--"+
                                doubaoMessage.getContent()+"\nhongbaoId="+ doubaoMessage.getHongbaoId()+
                                "\nextra="+ doubaoMessage.getExtra());
                    }
                });
            }
        }
    }
}
