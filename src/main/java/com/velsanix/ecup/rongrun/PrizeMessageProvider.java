/*
 * Renders PrizeMessage items as an icon bubble and opens XCupPrizeActivity when one is tapped.
 * newView inflates the layout, keeps its context in a field and stores a ViewHolder in the tag.
 * bindView sets the icon through that holder. onItemClick starts the activity with the stored
 * context, so newView must have run before any click is handled.
 */
package com.velsanix.ecup.rongrun;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsanix.ecup.R;
import com.velsanix.ecup.XCupPrizeActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 显示自定义的消息样式（自定义的xml控件）
 */
@ProviderTag(messageContent = PrizeMessage.class, showPortrait = true, centerInHorizontal = false, showProgress = true, hide = false)
public class PrizeMessageProvider extends IContainerItemProvider.MessageProvider<PrizeMessage> {

    private static final String TAG = "PrizeMessageProvider";

    class ViewHolder {

        LinearLayout prizeContainer;
        ImageView prizeIconIv;
    }

    /**
     * Overwritten on each newView call, so it holds the context from the most recently created
     * view.
     */
    private Context mContext;

    @Override
    public View newView(Context context, ViewGroup group) {
        mContext = context;
        //自定义Message的Provider
        View view = LayoutInflater.from(context).inflate(R.layout.item_rongrun_message_prize, null);
        ViewHolder holder = new ViewHolder();
        holder.prizeIconIv = (ImageView) view.findViewById(R.id.item_message_prize_icon);
        holder.prizeContainer = (LinearLayout) view.findViewById(R.id.layout_item_message_prize_container);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, PrizeMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Both directions set the same drawable, so sent and received prize messages look alike.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
            holder.prizeIconIv.setBackgroundResource(R.drawable.item_icon_prize_message);
        } else {
            holder.prizeIconIv.setBackgroundResource(R.drawable.item_icon_prize_message);
        }
    }

    @Override
    public Spannable getContentSummary(PrizeMessage data) {
        // The summary "[抽奖消息]" requires msg, method, notice and url all to be non-null. If any of
        // them is null, the summary is null.
        if (data != null && data.getMsg()!=null && data.getMethod()!=null &&
                data.getNotice()!=null && data.getUrl()!=null) {
            return new SpannableString("[抽奖消息]");
        }
        return null;
    }

    @Override
    public void onItemClick(View view, int position, PrizeMessage content, UIMessage message) {
        // The message content is not read; every tap opens the same prize screen.
        mContext.startActivity(new Intent(mContext, XCupPrizeActivity.class));
    }

    @Override
    public void onItemLongClick(View view, int position, PrizeMessage content, UIMessage message) {

    }
}
