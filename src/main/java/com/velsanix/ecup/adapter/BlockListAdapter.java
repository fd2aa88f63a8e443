/*
 * Lists blocked users and lets each row send a request to lift the block. Rows bind the avatar and
 * nickname from the list passed to the constructor, and the remove label's tag holds the row
 * index. Tapping the label posts the stored token and the user's id to the unban endpoint. When
 * the reply's code is "0", the entry is removed from that same list object and the list is
 * redrawn; otherwise the server's msg is shown as a toast.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.BlackListUnBanVo;
import com.velsanix.ecup.bean.BlackListVo;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.RoundImageView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BlockListAdapter extends BaseAdapter {

    /**
     * Shared with the caller by reference, so each successful unban also shrinks the caller's
     * list. It must not be null, because getCount calls size on it.
     */
    private List<BlackListVo.DataVo.BlackUserVo> blockDataList;
    private Context mContext;
    private LayoutInflater inflator;
    /**
     * Replaced by the parsed body of each successful unban reply.
     */
    private BlackListUnBanVo blackListUnBanVo;

    public BlockListAdapter(Context mContext, List<BlackListVo.DataVo.BlackUserVo> blockDataList) {
        this.blockDataList = blockDataList;
        this.mContext = mContext;
        this.inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return blockDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return blockDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        BlackListVo.DataVo.BlackUserVo blockListBean = blockDataList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.item_block_list, parent, false);
            viewHolder.blockListUserIconIv = (RoundImageView) convertView.findViewById(R.id.block_user_portiart_iv);
            viewHolder.blockListUserNameTv = (TextView) convertView.findViewById(R.id.block_user_name_tv);
            viewHolder.blockListWipeOutTv = (TextView) convertView.findViewById(R.id.right_wipe_count_tv);
            // The tag is set on both paths so a recycled row's label always carries its current
            // position, not the one it was first inflated for.
            viewHolder.blockListWipeOutTv.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.blockListWipeOutTv.setTag(position);
        }


        ImageLoader.getInstance().displayImage(blockListBean.getAvatar_thumb(), viewHolder.blockListUserIconIv,
                ConfigUtil.getUserMainImgOptions());
        viewHolder.blockListUserNameTv.setText(blockListBean.getNick());
        viewHolder.blockListWipeOutTv.setText("移除");
        viewHolder.blockListWipeOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView wipeOutTv = (TextView) v;
                // Reads the position from the tag at click time, which is the position from this
                // row's latest bind.
                final int currentPosition = (int) wipeOutTv.getTag();
                sendBlackListUnBanRequest(SPUtil.getDataFromLoacl(mContext, "token"), currentPosition);
            }
        });


        return convertView;
    }

    /**
     * Sends the request asynchronously. The position is captured when the request starts and used
     * again in the callback to remove the entry.
     */
    private void sendBlackListUnBanRequest(String token, final int position) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // bid is the id of the blocked user stored at this position.
        params.put("bid", blockDataList.get(position).getId());

        HttpClientUtil.post("/user/blacklist/unban/", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println("取消拉黑:" + response.toString());
                // Success is the string code "0". Any other code, or a missing one, takes the else
                // branch and toasts the server's msg.
                if ("0".equals(response.optString("code"))) {
                    Gson gson = new Gson();
                    blackListUnBanVo = gson.fromJson(response.toString(), BlackListUnBanVo.class);
                    // Removing by the saved index and then calling notifyDataSetChanged makes
                    // getCount and getView reflect the shorter list. For example, unbanning index
                    // 1 of three entries leaves two rows, and the former index 2 moves to index 1.
                    blockDataList.remove(position);
                    BlockListAdapter.this.notifyDataSetChanged();
                    TipsUtil.toast(mContext, "移除黑名单成功!");
                } else {
                    TipsUtil.toast(mContext, response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Failures are only printed; no toast is shown and the list stays unchanged.
                System.out.println("failed reason :" + responseString);
            }

        });
    }

    /**
     * Holds the row's three views so recycled rows reuse them.
     */
    class ViewHolder {
        RoundImageView blockListUserIconIv;
        TextView blockListUserNameTv;
        TextView blockListWipeOutTv;
    }
}
