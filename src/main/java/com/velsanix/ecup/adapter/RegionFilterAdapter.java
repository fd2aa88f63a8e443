/*
 * Shows a list of region names as plain text rows, recycling each row's single TextView through a
 * ViewHolder.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsanix.ecup.R;

import java.util.List;

public class RegionFilterAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> regionFilterList;
	private LayoutInflater inflator;

	/**
	 * Leaves the list and inflater null, so getCount and getView need the two-argument
	 * constructor.
	 */
	public RegionFilterAdapter() {
	}

	public RegionFilterAdapter(Context mContext, List<String> regionFilterList) {
		this.mContext = mContext;
		this.regionFilterList = regionFilterList;
		inflator = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return regionFilterList.size();
	}

	@Override
	public Object getItem(int position) {
		return regionFilterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		String areaNameStr = regionFilterList.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflator.inflate(R.layout.item_region_city, parent,
					false);

			viewHolder.areaNameTv = (TextView) convertView
					.findViewById(R.id.region_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The row text is the list string exactly as stored, with no formatting.
		viewHolder.areaNameTv.setText(areaNameStr);
		return convertView;
	}

	class ViewHolder {
		TextView areaNameTv;
	}

}
