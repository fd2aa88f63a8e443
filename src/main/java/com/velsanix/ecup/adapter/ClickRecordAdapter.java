/*
 * Shows click-record rows. Each row has a user's avatar, nickname, formatted update date, bar name
 * and a count, all read by position from the list passed to the constructor. Deletion is not done
 * here: tapping a row's delete label passes its position to OnDialogListener.showDelTipDialog, and
 * any confirmation or removal is left to the host.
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
import com.velsanix.ecup.bean.CupClickRecordVo;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.util.DateUtil;
import com.velsanix.ecup.view.RoundImageView;

import java.util.List;

public class ClickRecordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference as given; changes the host makes to it show after the adapter is notified.
     */
    private List<CupClickRecordVo.DataVo.CupClickVo> cupClickList;
    private LayoutInflater inflator;
    /**
     * Required, because the delete click calls it without a null check.
     */
    private OnDialogListener mOnDialogListener;

    public ClickRecordAdapter(Context mContext, List<CupClickRecordVo.DataVo.CupClickVo> cupClickList, OnDialogListener mOnDialogListener) {
        this.mContext = mContext;
        this.cupClickList = cupClickList;
        this.mOnDialogListener = mOnDialogListener;
        this.inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return cupClickList.size();
    }

    @Override
    public Object getItem(int position) {
        return cupClickList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.item_record, parent, false);
            viewHolder.clickRecordPortiartIv = (RoundImageView) convertView.findViewById(R.id.left_user_portiart_iv);
            viewHolder.clickRecordUserNameTv = (TextView) convertView.findViewById(R.id.center_user_name_tv);
            viewHolder.clickRecordTimeTv = (TextView) convertView.findViewById(R.id.center_time_tv);
            viewHolder.clickRecordLocationTv = (TextView) convertView.findViewById(R.id.center_location_tv);
            viewHolder.clickRecordCountTv = (TextView) convertView.findViewById(R.id.right_record_count_tv);
            viewHolder.clickRecordDelTv = (TextView) convertView.findViewById(R.id.del_btn);
            // The tag is set on both paths so a recycled row's delete label carries the current
            // position.
            viewHolder.clickRecordDelTv.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.clickRecordDelTv.setTag(position);
        }


        ImageLoader.getInstance().displayImage(cupClickList.get(position).getAvatar_thumb(), viewHolder.clickRecordPortiartIv,
                ConfigUtil.getUserMainImgOptions());
        viewHolder.clickRecordUserNameTv.setText(cupClickList.get(position).getNick());
        // The updated value is passed through DateUtil.formatMD before display rather than shown
        // raw.
        viewHolder.clickRecordTimeTv.setText(DateUtil.formatMD(cupClickList.get(position).getUpdated()));
        viewHolder.clickRecordLocationTv.setText(cupClickList.get(position).getBar_name());
        // The count is concatenated between fixed prefix and suffix text; a num of 3 gives the
        // prefix, then 3, then the suffix.
        viewHolder.clickRecordCountTv.setText("碰杯" + cupClickList.get(position).getNum() + "次");

        viewHolder.clickRecordDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position from the tag rather than the captured parameter; both hold
                // the position from the latest bind.
                mOnDialogListener.showDelTipDialog((int)v.getTag());
            }
        });

        return convertView;
    }

    class ViewHolder {

        RoundImageView clickRecordPortiartIv;
        TextView clickRecordUserNameTv;
        TextView clickRecordTimeTv;
        TextView clickRecordLocationTv;
        TextView clickRecordCountTv;
        TextView clickRecordDelTv;
    }

    /**
     * Host callbacks; only showDelTipDialog is called from this adapter.
     */
    public interface OnDialogListener {
        void showDelTipDialog(int position);
        void showErrorDialog();
    }
}
