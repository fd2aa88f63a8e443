/*
 * Lists recent visitors, each row showing a round avatar, a nickname, a formatted visit time and a
 * gender icon beside the name. Rows are recycled through a ViewHolder in the view tag. Each field
 * is read again from the visitor at the current position on every bind.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.RecentVisitVo;
import com.velsanix.ecup.util.DateUtil;
import com.velsanix.ecup.view.RoundImageView;

import java.util.List;

public class RecentVisitAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Visitor entries of the nested response type, held by reference with no setter.
     */
    private List<RecentVisitVo.DataVo.VisitorVo> recentVisitList;
    private LayoutInflater inflator;

    public RecentVisitAdapter(Context mContext,
                              List<RecentVisitVo.DataVo.VisitorVo> list) {
        this.mContext = mContext;
        this.recentVisitList = list;
        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return recentVisitList.size();
    }

    @Override
    public Object getItem(int position) {
        return recentVisitList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Only a fresh row is inflated and searched for its views; recycled rows reuse those
        // lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.item_recent_visit_record,
                    parent, false);

            viewHolder.recentVisitUserIcon = (RoundImageView) convertView
                    .findViewById(R.id.recent_visit_record_user_portiart_iv);
            viewHolder.recentVisitUserNameTv = (TextView) convertView
                    .findViewById(R.id.recent_visit_record_user_name_tv);
            viewHolder.recentVisitTimeTv = (TextView) convertView
                    .findViewById(R.id.recent_visit_record_time_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(recentVisitList.get(position).getAvatar(),
                viewHolder.recentVisitUserIcon);
        viewHolder.recentVisitUserNameTv.setText(recentVisitList.get(position).getNick());
        // DateUtil turns the raw visit time into display text.
        viewHolder.recentVisitTimeTv.setText(DateUtil.formatDateTime(recentVisitList.get(position).getVisit_time()));

        // Comparing from the literal side means a null sex matches neither branch instead of
        // throwing. The icon goes in the right slot of the name text at its intrinsic size. A
        // value other than m or f sets no icon, so a recycled row keeps the one it already had.
        if ("m".equals(recentVisitList.get(position).getSex())) {
            viewHolder.recentVisitUserNameTv.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    mContext.getResources().getDrawable(R.drawable.male_icon),
                    null);
        } else if ("f".equals(recentVisitList.get(position).getSex())) {
            viewHolder.recentVisitUserNameTv.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    mContext.getResources().getDrawable(R.drawable.female_icon),
                    null);
        }
        return convertView;
    }

    class ViewHolder {

        RoundImageView recentVisitUserIcon;
        TextView recentVisitUserNameTv;
        TextView recentVisitTimeTv;

    }
}
