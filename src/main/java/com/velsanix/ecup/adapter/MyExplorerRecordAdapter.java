/*
 * Fills a list of explorer records, one row per bean, with a round avatar loaded through
 * ImageLoader, a user name, a time, a location and a status label. getView reuses recycled rows
 * through a ViewHolder kept in the view tag, so the view lookups run once per inflated row. Every
 * call rebinds all fields from the bean at that position. The list is kept by reference and has no
 * setter, so changes must be made to that same list.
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
import com.velsanix.ecup.bean.MyExplorerBean;
import com.velsanix.ecup.view.RoundImageView;

import java.util.List;

public class MyExplorerRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyExplorerBean> myExplorerList;
    /**
     * Built once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflator;

    public MyExplorerRecordAdapter(Context mContext,
                                   List<MyExplorerBean> myExplorerList) {
        this.mContext = mContext;
        this.myExplorerList = myExplorerList;
        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return myExplorerList.size();
    }

    @Override
    public Object getItem(int position) {
        return myExplorerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyExplorerBean myExplorerBean = myExplorerList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated against parent without attaching, so the row takes the parent's layout
            // params while the AdapterView still adds it itself.
            convertView = inflator.inflate(R.layout.item_record, parent, false);

            viewHolder.userPortiartIv = (RoundImageView) convertView
                    .findViewById(R.id.left_user_portiart_iv);
            viewHolder.usernameTv = (TextView) convertView
                    .findViewById(R.id.center_user_name_tv);
            viewHolder.explorerDateTv = (TextView) convertView
                    .findViewById(R.id.center_time_tv);
            viewHolder.explorerLocationTv = (TextView) convertView
                    .findViewById(R.id.center_location_tv);
            viewHolder.statusTv = (TextView) convertView
                    .findViewById(R.id.right_record_count_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar is loaded from the bean's URI into the round view of the current holder.
        ImageLoader.getInstance().displayImage(
                myExplorerBean.getUserPortiartUri(), viewHolder.userPortiartIv);

        viewHolder.usernameTv.setText(myExplorerBean.getUserNameStr());
        viewHolder.explorerDateTv.setText(myExplorerBean.getMyExplorerTimeStr());
        viewHolder.explorerLocationTv.setText(myExplorerBean
                .getMyExplorerLocationStr());
        // Status codes 0, 1 and 2 each select a fixed label; any other code sets no text, so the
        // view keeps whatever it showed before.
        if (myExplorerBean.getMyExplorerStatusInt() == 0) {
            viewHolder.statusTv.setText("已接受");
        } else if (myExplorerBean.getMyExplorerStatusInt() == 1) {
            viewHolder.statusTv.setText("已拒绝");
        } else if (myExplorerBean.getMyExplorerStatusInt() == 2) {
            viewHolder.statusTv.setText("等待中");
        }

        return convertView;
    }

    class ViewHolder {
        RoundImageView userPortiartIv;
        TextView usernameTv;
        TextView explorerDateTv;
        TextView explorerLocationTv;
        TextView statusTv;
    }

}
