/*
 * Feeds a sectioned contacts list. Each FriendSortGoupVo is one section, with a name header and a
 * list of FriendListItemVo rows, and every callback receives a section index plus an index within
 * that section. In multi-choice mode each row also shows a selection icon that reflects the item's
 * isSelect flag. Toggling that flag or the mode is left to the caller, which must then refresh the
 * list.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.FriendSortGoupVo;
import com.velsanix.ecup.util.StringUtil;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * 通讯录列表适配器
 * 
 */
public class FriendListAdapter extends SectionedBaseAdapter {
	private static final String TAG = "PersonListAdapter";
	private Context context;
	private ArrayList<FriendSortGoupVo> contentList;
	private DisplayImageOptions options;
	/**
	 * Off by default, so rows hide the selection icon until setMultiChoice(true) is called and the
	 * list is refreshed.
	 */
	private boolean isMultiChoice = false;

	public FriendListAdapter(Context context) {
		this.context = context;
		// Built once and reused for every avatar. Images cache in memory and on disk, and the
		// default portrait shows while loading, on failure and for an empty uri. Decoding as
		// RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.main_default_user_portiart)
				.showImageOnFail(R.drawable.main_default_user_portiart).showImageOnLoading(R.drawable.main_default_user_portiart)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
	}
	
	public boolean isMultiChoice() {
		return isMultiChoice;
	}

	public void setMultiChoice(boolean isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}

	public ArrayList<FriendSortGoupVo> getContentList() {
		return contentList;
	}

	public void setContentList(ArrayList<FriendSortGoupVo> contentList) {
		this.contentList = contentList;
	}

	@Override
	public FriendListItemVo getItem(int section, int position) {
		// The section indexes contentList and the position indexes that group's item list; for
		// example, (1, 2) is the third friend in the second group.
		return !StringUtil.isEmpty(contentList) ? contentList.get(section).getItem().get(position) : null;
	}

	@Override
	public long getItemId(int section, int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return !StringUtil.isEmpty(contentList) ? contentList.size() : 0;
	}

	@Override
	public int getCountForSection(int section) {
		// Once contentList is non-empty, each group's item list must be non-null, because size is
		// called on it.
		return !StringUtil.isEmpty(contentList) ? contentList.get(section).getItem().size() : 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_friendlist_child, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.id_friend_tv_name);
			holder.img = (ImageView) convertView.findViewById(R.id.id_friend_img_head);
			holder.imgSelect = (ImageView) convertView.findViewById(R.id.id_img_select_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the icon state explicitly because rows are recycled; a reused row
		// would otherwise keep the icon from its previous mode.
		if(isMultiChoice) {
			holder.imgSelect.setVisibility(View.VISIBLE);
			// Selection is read from the item itself, so the icon follows isSelect on every
			// rebind.
			if(getItem(section, position).isSelect()) {
				holder.imgSelect.setImageResource(R.drawable.pictures_selected);
			} else {
				holder.imgSelect.setImageResource(R.drawable.picture_unselected);
			}
		} else {
			holder.imgSelect.setVisibility(View.GONE);
		}
		holder.tvName.setText(getItem(section, position).getNick());
		ImageLoader.getInstance().displayImage(getItem(section, position).getAvatar_thumb(), holder.img, options);
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		SectionViewHolder holder;
		if (convertView == null) {
			holder = new SectionViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_friendlist_group, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.id_tv_item_name);
			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}

		// Reads contentList without the empty check used elsewhere, so it relies on section being
		// below getSectionCount.
		holder.tvName.setText(contentList.get(section).getName());
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		ImageView img;
		ImageView imgSelect;
	}

	/**
	 * Holds the header's single text view for reuse.
	 */
	class SectionViewHolder {
		TextView tvName;
	}
}
