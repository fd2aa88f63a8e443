/*
 * Shows one avatar image per entry in a list of image address strings. Each image is loaded
 * through the shared ImageLoader with ConfigUtil's user image options.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.common.ConfigUtil;

import java.util.List;

/**
 * 酒杯详情页的用户头像列表
 */
public class XCupeUserListAdapter extends BaseAdapter {
	private List<String> avatarList;
	private LayoutInflater inflator;

	public XCupeUserListAdapter(Context context, List<String> avatarList) {
		// Kept by reference, so the caller's later edits appear after notifyDataSetChanged.
		this.avatarList = avatarList;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return avatarList.size();
	}

	@Override
	public Object getItem(int position) {
		return avatarList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled cell is passed in.
			convertView = inflator.inflate(R.layout.item_layout_xcupe_user_list, parent, false);
		}
		ImageView avatarIv = (ImageView) convertView.findViewById(R.id.xcupe_user_avatar_iv);
		// Every bind requests the image for the current position, so a reused cell is pointed at
		// its new address.
		ImageLoader.getInstance().displayImage(avatarList.get(position), avatarIv,
				ConfigUtil.getUserMainImgOptions());
		return convertView;
	}
}
