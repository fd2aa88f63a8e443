/*
 * Shows chat room records, each built from a RedItemVo with a nickname, creation time, amount and
 * avatar. The list is set through setContentList and read on each bind, and a null or empty list
 * yields no rows.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.RedItemVo;
import com.velsanix.ecup.util.StringUtil;

import java.util.ArrayList;

/**
 * 聊天室豆豆记录adapter
 * 
 */
public class ConversationDoubaoAdapter extends BaseAdapter {
	private static final String TAG = "ConversationDoubaoAdapter";
	private Context context;
	/**
	 * Held by reference as given; getCount and getItem treat null and empty the same way.
	 */
	private ArrayList<RedItemVo> contentList;

	public ConversationDoubaoAdapter(Context context) {
		this.context = context;
	}
	
	public ArrayList<RedItemVo> getContentList() {
		return contentList;
	}

	public void setContentList(ArrayList<RedItemVo> contentList) {
		this.contentList = contentList;
	}

	@Override
	public RedItemVo getItem(int position) {
		return !StringUtil.isEmpty(contentList) ? contentList.get(position) : null;
	}

	@Override
	public int getCount() {
		return !StringUtil.isEmpty(contentList) ? contentList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root layout params of the item layout are not
			// applied against the list.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_conversation_doubao, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.id_tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.id_tv_time);
			holder.tvCount = (TextView) convertView.findViewById(R.id.id_tv_count);
			holder.img = (ImageView) convertView.findViewById(R.id.id_img_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(getItem(position).getNick());
		// Time and amount are shown exactly as RedItemVo returns them, without formatting.
		holder.tvTime.setText(getItem(position).getCreated());
		holder.tvCount.setText(getItem(position).getBean());
		// No DisplayImageOptions are passed here, unlike the other adapters, so the ImageLoader's
		// configured defaults apply.
		ImageLoader.getInstance().displayImage(getItem(position).getAvatar(), holder.img);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvCount;
		ImageView img;
	}
}
