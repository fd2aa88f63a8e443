/*
 * Binds players to rows that show a round avatar and a nickname, both read from each player's
 * nested data and info objects. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.UserInfoVo;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.view.RoundImageView;

import java.util.List;

public class RedEnvelopMyAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflator;
	private List<UserInfoVo> mPlayerList;

	public RedEnvelopMyAdapter(Context mContext, List<UserInfoVo> mPlayerList) {
		this.mContext = mContext;
		this.mPlayerList = mPlayerList;
		inflator = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mPlayerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlayerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ViewHolder mViewHolder;
		UserInfoVo mGamePlayerVo = mPlayerList.get(position);

		if (mView == null) {
			mViewHolder = new ViewHolder();
			// Inflated with parent for its layout params but not attached; the AdapterView adds
			// the row itself.
			mView = inflator.inflate(R.layout.item_game_red_package, parent,
					false);
			mViewHolder.mPlayerIv = (RoundImageView) mView
					.findViewById(R.id.item_player_face_iv);
			mViewHolder.mPlayerNameTv = (TextView) mView
					.findViewById(R.id.item_player_name_tv);

			mView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) mView.getTag();
		}

		// Every step of getData().getInfo() must be non-null for each player, or binding the row
		// throws. The avatar goes through an ImageViewAware with the display options from
		// ConfigUtil.
		ImageLoader.getInstance().displayImage(mGamePlayerVo.getData().getInfo().getAvatar(),
				new ImageViewAware(mViewHolder.mPlayerIv),
				ConfigUtil.getUserMainImgOptions());

		mViewHolder.mPlayerNameTv.setText(mGamePlayerVo.getData().getInfo().getNick());
		return mView;
	}

	private class ViewHolder {
		RoundImageView mPlayerIv;
		TextView mPlayerNameTv;
	}
}
