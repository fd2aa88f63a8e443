/*
 * Shows explorer entries grouped by sort letter, each row with an optional letter header, a round
 * avatar, a user name, a date and a location. It implements SectionIndexer by using the char code
 * of an item's first sort letter as its section. getView shows the header only when the row is the
 * first index holding that section. Rows are recycled through a ViewHolder in the view tag, so
 * views are looked up once per inflated row.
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
import com.velsanix.ecup.bean.ExplorerMineBean;
import com.velsanix.ecup.view.RoundImageView;

import java.util.List;

public class SortExplorerMineAdapter extends BaseAdapter implements
		SectionIndexer {

	private Context mContext;
	private List<ExplorerMineBean> explorerMineList = null;
	private LayoutInflater inflator;

	public SortExplorerMineAdapter(Context mContext,
			List<ExplorerMineBean> explorerMineList) {
		this.mContext = mContext;
		this.explorerMineList = explorerMineList;
		inflator = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return this.explorerMineList.size();
	}

	@Override
	public Object getItem(int position) {
		return explorerMineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		ExplorerMineBean explorerMineBean = explorerMineList.get(position);

		if (view == null) {
			viewHolder = new ViewHolder();

			view = inflator.inflate(R.layout.item_explorer_mine_layout, parent,
					false);

			viewHolder.alphabetIndexLayout = (RelativeLayout) view
					.findViewById(R.id.layout_explorer_mine_alphbet_item_container);
			viewHolder.tvLetter = (TextView) view
					.findViewById(R.id.explorer_mine_alphbet_tv);

			viewHolder.userRoundIcon = (RoundImageView) view
					.findViewById(R.id.left_explorer_mine_portiart_iv);
			viewHolder.userNameTv = (TextView) view
					.findViewById(R.id.center_explorer_mine_user_name_tv);
			viewHolder.explorerMineDateTv = (TextView) view
					.findViewById(R.id.center_explorer_mine_time_tv);
			viewHolder.explorerMineLocateTv = (TextView) view
					.findViewById(R.id.center_explorer_mine_location_tv);

			viewHolder.explorerMineRefuseTv = (TextView) view
					.findViewById(R.id.right_explorer_mine_refuse_btn);
			viewHolder.explorerMineAcceptTv = (TextView) view
					.findViewById(R.id.right_explorer_mine_accept_btn);
			viewHolder.explorerMineStatusTv = (TextView) view
					.findViewById(R.id.right_explorer_mine_status_tv);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Show the letter header only on the first item of its section
		int section = getSectionForPosition(position);
		// Example: with sort letters C, D, D, position 2 has section 68 and the first index
		// holding D is 1, so its header is hidden.
		if (position == getPositionForSection(section)) {
			viewHolder.alphabetIndexLayout.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(explorerMineBean.getSortLetters());
		} else {
			viewHolder.alphabetIndexLayout.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(
				explorerMineBean.getUserPortiartIcon(),
				viewHolder.userRoundIcon);
		viewHolder.userNameTv.setText(explorerMineBean.getUsernameTv());
		viewHolder.explorerMineDateTv.setText(explorerMineBean
				.getExplorerMineDateStr());
		viewHolder.explorerMineLocateTv.setText(explorerMineBean
				.getExplorerMineLocateStr());

		return view;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first matching index, or -1 if none matches. It is called
		// for every bound row, so binding cost grows with list length.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = explorerMineList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Raw char code of the first sort letter with no case change; for example, 'D' is 68.
		// Empty sort letters throw here.
		return explorerMineList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Takes the first character after trimming and uppercases it, returning it if it is a letter A
	 * to Z and # otherwise. Example: " bob" gives B and "3x" gives #. An empty or all-space string
	 * throws in substring.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	class ViewHolder {
		RelativeLayout alphabetIndexLayout;
		TextView tvLetter;

		RoundImageView userRoundIcon;
		TextView userNameTv;
		TextView explorerMineDateTv;
		TextView explorerMineLocateTv;

		/**
		 * Looked up at inflation so the row layout's action and status views can be reached
		 * through the holder.
		 */
		TextView explorerMineRefuseTv;
		TextView explorerMineAcceptTv;
		TextView explorerMineStatusTv;
	}
}
