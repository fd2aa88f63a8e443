/*
 * Renders a list of clubs, each row showing a background image, a name, an address and a strip of
 * round avatars for users who activated a cup there. getView binds the recycled row's holder
 * views, then rebuilds the avatar strip from the bean's list of maps, reading each avatar URL
 * under the "userPortiart" key. At most five avatars are drawn; a longer list also shows the arrow
 * view, a shorter one hides it, and an empty list hides the whole bottom area while keeping its
 * space.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.XCupClubListBean;
import com.velsanix.ecup.util.DensityUtil;
import com.velsanix.ecup.view.RoundImageView;

import java.util.List;
import java.util.Map;

public class XCupClubListAdapter extends BaseAdapter {
    private Context mContext;
    private List<XCupClubListBean> xClubBeanList;
    private LayoutInflater inflator;

    public XCupClubListAdapter(Context context, List<XCupClubListBean> DataArr) {
        this.mContext = context;
        this.xClubBeanList = DataArr;
        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return xClubBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return xClubBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final XCupClubListBean xClubBean = xClubBeanList.get(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.item_data_xcup_club_listview, parent, false);

            viewHolder.xcupNameTv = (TextView) convertView.findViewById(R.id.xcup_club_name_tv);
            viewHolder.xcupMoreIv = (ImageView) convertView.findViewById(R.id.bottom_right_arrow_iv);
            viewHolder.xcupBackgroundIv = (ImageView) convertView.findViewById(R.id.xcup_club_background_iv);
            viewHolder.xcupAddressTv = (TextView) convertView.findViewById(R.id.xcup_club_address_tv);
            viewHolder.xcupActivatedNumTv = (TextView) convertView.findViewById(R.id.xcup_club_activated_number_tv);
            viewHolder.xcupActivatedContainer = (LinearLayout) convertView.findViewById(R.id.layout_xcup_club_user_activated_container);
            viewHolder.xcupBottomContainer = (RelativeLayout) convertView.findViewById(R.id.layout_xcup_club_bottom_container);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // No options object is passed, so ImageLoader's default display options apply to the
        // background.
        ImageLoader.getInstance().displayImage(xClubBean.getXcupBackgroundUri(), viewHolder.xcupBackgroundIv);

        viewHolder.xcupNameTv.setText(xClubBean.getXcupNameStr());

        viewHolder.xcupAddressTv.setText(xClubBean.getXcupAddressStr());

        final List<Map<String, String>> activatedList=xClubBean.getCupActivatedList();
        // A null list matches neither branch and leaves the bottom container untouched. INVISIBLE
        // rather than GONE keeps the row height the same for clubs with no activations.
        if (activatedList!=null&&activatedList.size()==0){
            viewHolder.xcupBottomContainer.setVisibility(View.INVISIBLE);
        }else if (activatedList!=null&&activatedList.size()!=0){
            viewHolder.xcupBottomContainer.setVisibility(View.VISIBLE);

            // The count is the number of entries and is not capped at five; eight entries give "8"
            // followed by the fixed suffix while only five avatars are drawn.
            viewHolder.xcupActivatedNumTv.setText(activatedList.size()+"人已激活酒杯");

            viewHolder.xcupActivatedContainer.setVisibility(View.VISIBLE);
            viewHolder.xcupMoreIv.setVisibility(View.VISIBLE);
            if (activatedList.size()>5){
                viewHolder.xcupMoreIv.setVisibility(View.VISIBLE);

                // Clearing first matters because convertView may be a recycled row that still
                // holds another club's avatars; without it the icons would pile up on each bind.
                viewHolder.xcupActivatedContainer.removeAllViews();

                // Exactly five icons are drawn: for a list of eight, indices 0 to 4 are shown and
                // the arrow stays visible to hint at more.
                for (int i=0;i<5;i++){
                    // Inflating with a null parent gives the item root no layout params from XML;
                    // addView then gives it the container's default params.
                    View activatedView=inflator.inflate(R.layout.item_user_round_icon,null);
                    if (i==0){
                        RoundImageView activatedIv=(RoundImageView)activatedView.findViewById(R.id.activated_icon_iv);
                        ImageLoader.getInstance().displayImage(activatedList.get(i).get("userPortiart"),activatedIv);
                        viewHolder.xcupActivatedContainer.addView(activatedView);
                    }else {
                        // Icons after the first get a 30dp square converted to pixels by
                        // DensityUtil and an 8 pixel left margin, since setMargins takes raw
                        // pixels; the first icon keeps the sizes from its layout so the strip
                        // starts flush.
                        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 30), DensityUtil.dip2px(mContext, 30));
                        lp.setMargins(8, 0, 0, 0);
                        RoundImageView activatedIv=(RoundImageView)activatedView.findViewById(R.id.activated_icon_iv);
                        ImageLoader.getInstance().displayImage(activatedList.get(i).get("userPortiart"),activatedIv);
                        activatedIv.setLayoutParams(lp);
                        viewHolder.xcupActivatedContainer.addView(activatedView);
                    }
                }
            }else{
                // Five or fewer entries fit in the strip, so the arrow is hidden; with three
                // entries, indices 0 to 2 are drawn the same way as above.
                viewHolder.xcupMoreIv.setVisibility(View.INVISIBLE);

                viewHolder.xcupActivatedContainer.removeAllViews();

                for (int i=0;i<activatedList.size();i++){
                    View activatedView=inflator.inflate(R.layout.item_user_round_icon,null);
                    if (i==0){
                        RoundImageView activatedIv=(RoundImageView)activatedView.findViewById(R.id.activated_icon_iv);
                        ImageLoader.getInstance().displayImage(activatedList.get(i).get("userPortiart"),activatedIv);
                        viewHolder.xcupActivatedContainer.addView(activatedView);
                    }else {
                        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 30), DensityUtil.dip2px(mContext, 30));
                        lp.setMargins(8, 0, 0, 0);
                        RoundImageView activatedIv=(RoundImageView)activatedView.findViewById(R.id.activated_icon_iv);
                        ImageLoader.getInstance().displayImage(activatedList.get(i).get("userPortiart"),activatedIv);
                        activatedIv.setLayoutParams(lp);
                        viewHolder.xcupActivatedContainer.addView(activatedView);
                    }
                }
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView xcupNameTv;
        TextView xcupAddressTv;
        TextView xcupActivatedNumTv;
        ImageView xcupBackgroundIv;
        ImageView xcupMoreIv;
        LinearLayout xcupActivatedContainer;
        RelativeLayout xcupBottomContainer;
    }
}
