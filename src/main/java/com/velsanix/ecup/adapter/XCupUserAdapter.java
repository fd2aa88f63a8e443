/*
 * Fills a user grid cell with an avatar, a mood cup icon and one caption line. The caption prefers
 * the bar name; if that is empty it shows the distance formatted by convertMileToKiloMile, and
 * otherwise it clears the text so a recycled cell does not keep an old caption. An empty mood
 * clears the cup background, while an unknown non-empty mood leaves the background unchanged.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.XCupUserVo;
import com.velsanix.ecup.common.ConfigUtil;

import java.util.List;

public class XCupUserAdapter extends BaseAdapter{

	private Context mContext;
	private List<XCupUserVo.StarVo> userList;
	private LayoutInflater inflator;

	public XCupUserAdapter(Context context, List<XCupUserVo.StarVo> userList) {
		this.mContext = context;
		this.userList = userList;
		inflator = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int i) {
		return userList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		XCupUserVo.StarVo starBean=userList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflator.inflate(R.layout.layout_item_main_gridview, parent, false);

			viewHolder.itemPhotoViewIv = (ImageView) convertView.findViewById(R.id.item_main_photo_iv);
			viewHolder.itemTopRightIv = (ImageView) convertView.findViewById(R.id.right_top_vip_icon_iv);
			viewHolder.itemRightIv = (ImageView) convertView.findViewById(R.id.right_bottom_iv);
			viewHolder.itemLeftTv = (TextView) convertView.findViewById(R.id.left_bottom_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(starBean.getAvatar_thumb(),
				viewHolder.itemPhotoViewIv, ConfigUtil.getUserMainImgOptions());
		if ("happy".equals(starBean.getMood())) {
			viewHolder.itemRightIv.setBackgroundResource(R.drawable.red_cup_selected);
		} else if ("calm".equals(starBean.getMood())) {
			viewHolder.itemRightIv.setBackgroundResource(R.drawable.green_cup_selected);
		} else if ("bad".equals(starBean.getMood())) {
			viewHolder.itemRightIv.setBackgroundResource(R.drawable.blue_cup_selected);
		}else if (TextUtils.isEmpty(starBean.getMood())){

			// setBackgroundDrawable(null) removes any cup icon that a recycled cell may still
			// carry.
			viewHolder.itemRightIv.setBackgroundDrawable(null);
		}

		if (!TextUtils.isEmpty(starBean.getBar_name())) {
			viewHolder.itemLeftTv.setText(starBean.getBar_name());
		}else if (!TextUtils.isEmpty(starBean.getDistance())){
			viewHolder.itemLeftTv.setText(convertMileToKiloMile(starBean.getDistance()));
		}else{
			viewHolder.itemLeftTv.setText("");
		}

		return convertView;
	}


	/**
	 * Treats the input as whole meters. Strings of four or more characters are parsed and divided
	 * by 1000: "1500" gives 1.5f and so "1.5km", and "12000" gives "12.0km". Shorter strings are
	 * used as they are with "m" appended, so "850" gives "850m". Empty or null input returns null.
	 * Long.parseLong throws NumberFormatException on non-digit text of four or more characters.
	 */
	private String convertMileToKiloMile(String distanceStr) {
		String str=null;
		if (!TextUtils.isEmpty(distanceStr)){
			if (distanceStr.length()>=4){
				long disMile=Long.parseLong(distanceStr);
				float disKiloMile=disMile/1000.0f;
				str=String.valueOf(disKiloMile)+"km";
			}else {
				str=distanceStr+"m";
			}
		}

		return str;
	}

	class ViewHolder {
		ImageView itemPhotoViewIv;
		ImageView itemTopRightIv;
		ImageView itemRightIv;
		TextView itemLeftTv;
	}

}
