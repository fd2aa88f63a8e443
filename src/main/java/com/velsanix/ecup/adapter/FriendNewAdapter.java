/*
 * Lists pending friend requests, each with a nickname, an avatar and an accept button. The list is
 * set through setContentList and read on every bind. Tapping accept takes the row item's id and
 * posts it, with the stored token, to the accept endpoint. Both the reply and any failure are only
 * logged, and the list is not changed here.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 新好友申请列表适配器
 * 
 */
public class FriendNewAdapter extends BaseAdapter {
	private static final String TAG = "FriendNewAdapter";
	private Context context;
	/**
	 * Held by reference as given; null or empty gives zero rows.
	 */
	private ArrayList<FriendListItemVo> contentList;
	private DisplayImageOptions options;

	public FriendNewAdapter(Context context) {
		this.context = context;
		// The same avatar options as the contacts list: memory and disk cache, the default
		// portrait for loading, failure and empty uri, and RGB_565 decoding.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.main_default_user_portiart)
				.showImageOnFail(R.drawable.main_default_user_portiart).showImageOnLoading(R.drawable.main_default_user_portiart)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
	}

	public ArrayList<FriendListItemVo> getContentList() {
		return contentList;
	}

	public void setContentList(ArrayList<FriendListItemVo> contentList) {
		this.contentList = contentList;
	}

	@Override
	public FriendListItemVo getItem(int position) {
		return !StringUtil.isEmpty(contentList) ? contentList.get(position) : null;
	}

	@Override
	public int getCount() {
		return !StringUtil.isEmpty(contentList) ? contentList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_friendlist_new, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.id_friend_tv_name);
			holder.tvApply = (TextView) convertView.findViewById(R.id.id_friend_tv_apply);
			holder.img = (ImageView) convertView.findViewById(R.id.id_friend_img_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebound on each call so a recycled row's button uses the position it now shows; the id
		// is looked up only when the button is clicked.
		holder.tvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fid = getItem(position).getId();
				acceptApply(fid);
			}
		});
		holder.tvName.setText(getItem(position).getNick());
		ImageLoader.getInstance().displayImage(getItem(position).getAvatar_thumb(), holder.img, options);
		return convertView;
	}

	/**
	 * Runs asynchronously through HttpClientUtil with this adapter's context, and returns nothing
	 * to the caller.
	 */
	protected void acceptApply(String fid) {
		RequestParams params = new RequestParams();
		// The token is read from local storage on each call, so it is the latest saved value.
		params.put("token", SPUtil.getDataFromLoacl(context, "token"));
		params.put("fid", fid);
		HttpClientUtil.post(context, "/friend/accept/", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, String content) {// 成功
				// The reply content is only logged; the row stays until the caller replaces the
				// list.
				LogTrace.i(TAG, "accept firend", "onSuccess------" + "content = " + content);
				Gson gson = new Gson();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {// 失败
				// Failures are logged at info level only, with no message shown to the user.
				LogTrace.i(TAG, "accept firend", "onFailure------" + "error = " + error);

			}
		});
	}

	/**
	 * Caches the row's three views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tvName;
		TextView tvApply;
		ImageView img;
	}
}
