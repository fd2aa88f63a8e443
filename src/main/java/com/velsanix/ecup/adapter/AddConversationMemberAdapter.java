/*
 * Supplies grid cells for a member list in which the last entry is an add tile and every other
 * entry shows a member's avatar and nickname. The caller passes the list in through
 * setContentList, and getView reads it on each bind. Delete icons appear only on middle positions,
 * and only while canDelete is true. A tap on one is reported to the listener set through
 * setDeleteIconListener, together with the cell's position.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.util.StringUtil;

import java.util.ArrayList;

public class AddConversationMemberAdapter extends BaseAdapter {
    private static final String TAG = "AddConversationMemberAdapter";
    private Context context;
    /**
     * Held by reference as given; a null or empty list yields zero cells.
     */
    private ArrayList<FriendListItemVo> contentList;

    private OnDeleteIconListener mDeleteIconListener;
    /**
     * Read on each bind, so a change shows only after the grid rebinds its cells, for example
     * after notifyDataSetChanged.
     */
    public boolean canDelete = true;

    public AddConversationMemberAdapter(Context context) {
        this.context = context;
    }

    public ArrayList<FriendListItemVo> getContentList() {
        return contentList;
    }

    public void setContentList(ArrayList<FriendListItemVo> contentList) {
        this.contentList = contentList;
    }

    @Override
    public FriendListItemVo getItem(int position) {
        // Returns null when StringUtil.isEmpty reports the list null or empty; getCount returns 0
        // in that case, so no position should be requested.
        return !StringUtil.isEmpty(contentList) ? contentList.get(position) : null;
    }

    @Override
    public int getCount() {
        return !StringUtil.isEmpty(contentList) ? contentList.size() : 0;
    }

    @Override
    public long getItemId(int arg0) {
        // Every cell reports id 0, so ids do not tell cells apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_gridview_add_member, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.id_tv_name);
            holder.imgHead = (ImageView) convertView.findViewById(R.id.id_img_head);
            holder.imgAdd = (ImageView) convertView.findViewById(R.id.id_img_add);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.id_img_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last position is the add tile. With four entries, positions 0 to 2 show avatars,
        // while position 3 shows the add image and hides the avatar with INVISIBLE, which keeps
        // its space.
        if(position != getCount()-1) {
            holder.imgAdd.setVisibility(View.GONE);
            holder.imgHead.setVisibility(View.VISIBLE);
        } else {
            holder.imgAdd.setVisibility(View.VISIBLE);
            holder.imgHead.setVisibility(View.INVISIBLE);
        }

        // The nickname and avatar are bound for every cell, including the add tile, so the last
        // list entry must also be a FriendListItemVo.
        holder.tvName.setText(getItem(position).getNick());
        ImageLoader.getInstance().displayImage(getItem(position).getAvatar(), holder.imgHead, ConfigUtil.getUserMainImgOptions());

        // Position 0 and the add tile never get a delete icon; with three entries, only position 1
        // can show one.
        if (position == 0 || position == (getCount()-1)) { // 对于“＋”和第一个成员不显示删除按钮。
            holder.imgDelete.setVisibility(View.GONE);
        } else {
            if (canDelete) {
                holder.imgDelete.setVisibility(View.VISIBLE);
            } else {
                holder.imgDelete.setVisibility(View.GONE);
            }
        }

        // A fresh listener is attached on each bind so the captured position matches the data the
        // recycled cell now shows.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteIconListener != null) {
                    mDeleteIconListener.onDeleteIconClick(v, position);
                }
            }
        });



        return convertView;
    }

    /**
     * Caches the four child views so recycled cells skip findViewById.
     */
    class ViewHolder {
        TextView tvName;
        ImageView imgHead;
        ImageView imgAdd;
        ImageView imgDelete;
    }

    public void setDeleteIconListener(OnDeleteIconListener mListener) {
        mDeleteIconListener = mListener;
    }


    /**
     * Implemented by the host; position is the adapter index the cell had when it was last bound.
     */
    public interface OnDeleteIconListener {
        public void onDeleteIconClick(View v, int position);
    }

}
