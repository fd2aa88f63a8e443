/*
 * Backs a grid of users: each entry of the supplied list becomes one cell built from
 * layout_item_main_gridview showing the avatar thumbnail, the nickname and a cup icon chosen by
 * mood. getView reuses recycled cells through a ViewHolder stored as the view's tag, so the three
 * child views are looked up once per inflated cell and then only rebound. The adapter keeps the
 * caller's list itself, so count and items follow whatever that list holds when the view asks.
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
import com.velsanix.ecup.bean.CupUserVo;
import com.velsanix.ecup.common.ConfigUtil;

import java.util.List;

public class TClubAdapter extends BaseAdapter {
    private Context mContext;
    private List<CupUserVo.UserVo> mUserList;
    private LayoutInflater inflator;

    public TClubAdapter(Context context, List<CupUserVo.UserVo> userList) {
        mContext = context;
        mUserList = userList;
        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int i) {
        return mUserList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CupUserVo.UserVo bean=mUserList.get(position);
        ViewHolder viewHolder = null;
        // A null convertView means no recycled cell is available; the new cell gets its holder
        // attached as a tag so later reuse can skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.layout_item_main_gridview, parent, false);
            viewHolder.itemMoodIconIv = (ImageView) convertView.findViewById(R.id.right_bottom_iv);
            viewHolder.itemPhotoViewIv = (ImageView) convertView.findViewById(R.id.item_main_photo_iv);
            viewHolder.itemUserNameTv = (TextView) convertView.findViewById(R.id.left_bottom_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(bean.getAvatar_thumb(), viewHolder.itemPhotoViewIv, ConfigUtil.getUserMainImgOptions());
        viewHolder.itemUserNameTv.setText(bean.getNick());
        // Mood strings map to drawables: "happy" to red, "calm" to green and "bad" to blue. Any
        // other value, including null, sets nothing, because equals is called on the literal and
        // not on the mood.
        if ("happy".equals(bean.getMood())) {
            viewHolder.itemMoodIconIv.setBackgroundResource(R.drawable.red_cup_selected);
        } else if ("calm".equals(bean.getMood())) {
            viewHolder.itemMoodIconIv.setBackgroundResource(R.drawable.green_cup_selected);
        } else if ("bad".equals(bean.getMood())) {
            viewHolder.itemMoodIconIv.setBackgroundResource(R.drawable.blue_cup_selected);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView itemPhotoViewIv;
        TextView itemUserNameTv;
        ImageView itemMoodIconIv;
        ImageView itemVipIconIv;
    }
}
