/*
 * Shows a friend list grouped by sort letter, each row with an optional letter header, a round
 * avatar, a name and a click-record count. It implements SectionIndexer by treating the first
 * character of an item's sort letters as its section number. getView uses the two index methods
 * together to show the header only on the first row holding that section. updateListView swaps in
 * a new list and triggers a redraw, and headers mark groups correctly only when that list is
 * ordered by letter.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.MyFriendsBean;
import com.velsanix.ecup.view.RoundImageView;

import java.util.List;

public class MyFriendsZoneListAdapter extends BaseAdapter implements
        SectionIndexer {

    private Context mContext;
    private List<MyFriendsBean> friendsBeanList;
    private LayoutInflater inflator;

    public MyFriendsZoneListAdapter(Context mContext,
                                    List<MyFriendsBean> friendsBeanList) {
        this.mContext = mContext;
        this.friendsBeanList = friendsBeanList;
        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return friendsBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendsBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference, not its contents; notifyDataSetChanged then makes the view call
     * getCount and getView again.
     */
    public void updateListView(List<MyFriendsBean> friendsBeanList) {
        this.friendsBeanList = friendsBeanList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyFriendsBean friendBean = friendsBeanList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.item_my_friends_zone,
                    parent, false);

            viewHolder.friendHeadUriIv = (RoundImageView) convertView
                    .findViewById(R.id.my_friends_record_user_portiart_iv);
            viewHolder.topAlphabetContainer = (RelativeLayout) convertView
                    .findViewById(R.id.layout_my_friends_alphbet_item_container);
            viewHolder.friendAlphabetTv = (TextView) convertView
                    .findViewById(R.id.my_friends_alphbet_tv);
            viewHolder.friendNameTv = (TextView) convertView
                    .findViewById(R.id.my_friends_record_user_name_tv);
            viewHolder.friendClickRecordCountTv = (TextView) convertView
                    .findViewById(R.id.my_friends_click_records_count_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Show the letter header only on the first item of its section
        int section = getSectionForPosition(position);
        // Example: with sort letters A, A, B the sections are 65, 65, 66. Position 1 maps to first
        // index 0, so its header is hidden, while position 2 is the first 66 and shows B.
        if (position == getPositionForSection(section)) {
            viewHolder.topAlphabetContainer.setVisibility(View.VISIBLE);
            viewHolder.friendAlphabetTv.setText(friendBean.getSortLetters());
        } else {
            viewHolder.topAlphabetContainer.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(
                friendBean.getUserPortiartUri(), viewHolder.friendHeadUriIv);

        viewHolder.friendNameTv.setText(friendBean.getUserNameStr());
        viewHolder.friendClickRecordCountTv.setText(friendBean
                .getClickRecordCounts());
        return convertView;
    }

    class ViewHolder {

        RoundImageView friendHeadUriIv;
        RelativeLayout topAlphabetContainer;
        TextView friendAlphabetTv;
        TextView friendNameTv;
        TextView friendClickRecordCountTv;

    }

    /**
     * Scans from the start and returns the first index whose uppercased first sort letter equals
     * the section code, or -1 if there is none. The scan is linear in list size and runs once per
     * bound row.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friendsBeanList.get(i).getSortLetters();
            // charAt(0) throws on empty sort letters, so every item needs at least one character.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the raw char code of the first sort letter; for example, 'B' gives
        // 66.
        return friendsBeanList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
