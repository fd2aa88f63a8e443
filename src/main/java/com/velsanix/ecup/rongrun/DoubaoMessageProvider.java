/*
 * Renders DoubaoMessage items in the chat list and decides what a tap on one does. newView
 * inflates the bubble layout and stores a ViewHolder in the view's tag. bindView reads that holder
 * back to pick a left or right background by message direction and to show the message's extra
 * text. A tap either opens the detail screen directly or first asks the server, through checkRed,
 * whether the packet can still be taken. The server's reply then routes to rushRed or
 * startRedDetail, which pass the same four extras to their activities.
 */
package com.velsanix.ecup.rongrun;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velsanix.ecup.ConversationGetDouBaoActivity;
import com.velsanix.ecup.ConversationOpenDouBaoActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.RedCheckVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.apache.http.Header;

/**
 * 显示自定义的消息样式（自定义的xml控件）
 */
@ProviderTag(messageContent = DoubaoMessage.class, showPortrait = true, centerInHorizontal = false, showProgress = true, hide = false)
public class DoubaoMessageProvider extends IContainerItemProvider.MessageProvider<DoubaoMessage> {

    private static final String TAG = "DoubaoMessageProvider";

    /**
     * Holds the two child views found once in newView, so bindView does not search the layout on
     * every bind.
     */
    class ViewHolder {

        TextView message;
        LinearLayout lyDoubao;
    }

    @Override
    public void bindView(View v, int position, DoubaoMessage content, UIMessage message) {
        // The view must have come from newView; a view without this tag leaves holder null.
        ViewHolder holder = (ViewHolder) v.getTag();

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
            holder.lyDoubao.setBackgroundResource(R.drawable.rc_ic_doubao_right);
        } else {
            holder.lyDoubao.setBackgroundResource(R.drawable.rc_ic_doubao_left);
        }

        // The bubble text is the message's extra field.
        holder.message.setText(content.getExtra());
    }

    @Override
    public Spannable getContentSummary(DoubaoMessage data) {

        // Returns the summary "[玩玩豆包]" only when both extra and hongbaoId are set; otherwise
        // returns null.
        if (data != null && data.getExtra()!=null && data.getHongbaoId()!=null) {
            return new SpannableString("[玩玩豆包]");
        }
        return null;
    }

    @Override
    public void onItemClick(View view, int position, DoubaoMessage content, UIMessage message) {
        // The conversation type is compared below by its name string, for example the name of
        // DISCUSSION.
        String conversationType = message.getConversationType().getName();// Discussion,Group
        Context context = view.getContext();
        String senderId = message.getSenderUserId();
        LogTrace.i(TAG, "onItemClick", "getSenderUserId"+senderId);
        /**
         * 这里要区分是自己发的，还是别人发的
         * 自己发的，讨论组里面，先检查能否抢；私聊里面跳到明细
         * 别人发的，都先检查，没抢过的话，跳到抢豆包页面，抢过的话，跳到豆包明细
         */
        if (message.getMessageDirection()==Message.MessageDirection.SEND){
            // A packet the user sent in a discussion still goes through the server check, so the
            // sender can take a share. A packet the user sent in any other type, including group
            // and private chats, opens the detail screen without a request.
            if (conversationType.equals(Conversation.ConversationType.DISCUSSION.getName())) {
                checkRed(context,content.getHongbaoId() ,content.getExtra() ,conversationType,senderId);
            }else {
                startRedDetail(context,content.getHongbaoId() ,content.getExtra() ,conversationType,senderId);
            }
        }else{
            // Packets sent by others are always checked with the server first, whatever the
            // conversation type.
            checkRed(context,content.getHongbaoId() ,content.getExtra() ,conversationType,senderId);
        }

    }
    @Override
    public void onItemLongClick(View view, int position, DoubaoMessage content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rongrun_message_doubao, null);//自定义Message的Provider
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.id_tv_doubao_message);
        holder.lyDoubao = (LinearLayout) view.findViewById(R.id.id_ly_doubao);
        view.setTag(holder);
        return view;
    }

    private void checkRed(final Context context, final String hongbaoId, final String extra, final String conversationType, final String senderId) {

        RequestParams params = new RequestParams();
        // The token is read again from local storage on each check.
        String tokenParam = SPUtil.getDataFromLoacl(context, "token");
        params.put("token", tokenParam);
        // The packet id is sent to the server under the name "serial".
        params.put("serial", hongbaoId);
        HttpClientUtil.post(context, "/red/check/", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                LogTrace.i(TAG, "checkRed", "onSuccess------content = " +content);
                Gson gson = new Gson();


                RedCheckVo redCheckVo = null;
                try {
                    // A body that cannot be parsed into RedCheckVo leaves redCheckVo null, and the
                    // tap then opens no screen.
                    redCheckVo = gson.fromJson(content, RedCheckVo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (redCheckVo != null) {
                    // Any code other than "0" is treated as already taken, so the detail screen
                    // opens.
                    if (redCheckVo.getCode().equals("0")) {
//					该红包尚未抢过，可以去抢
                        rushRed(context,hongbaoId,extra,conversationType,senderId);
                    } else {
//					该红包已经抢过，不可以再抢
                        startRedDetail(context,hongbaoId,extra,conversationType,senderId);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
                // A failed request is only logged, and the user sees no screen.
                LogTrace.i(TAG, "checkRed", "onFailure------error = " +error);
            }
        });
    }

    private void rushRed(Context context, String hongbaoId, String extra, String conversationType,String senderId) {
        // rushRed sends the same four keys as startRedDetail: extra, hongbaoId, senderId and
        // conversationType. The grab screen and the detail screen therefore receive identical
        // extras.
        Intent intent = new Intent(context, ConversationGetDouBaoActivity.class);
        intent.putExtra("extra", extra);
        intent.putExtra("hongbaoId", hongbaoId);
        intent.putExtra("senderId", senderId);
        intent.putExtra("conversationType", conversationType);
        context.startActivity(intent);
    }

    private void startRedDetail(Context context, String hongbaoId, String extra, String conversationType,String senderId) {
        Intent intent = new Intent(context, ConversationOpenDouBaoActivity.class);
        intent.putExtra("extra", extra);
        intent.putExtra("conversationType", conversationType);
        intent.putExtra("hongbaoId", hongbaoId);
        intent.putExtra("senderId", senderId);
        context.startActivity(intent);
    }
}
