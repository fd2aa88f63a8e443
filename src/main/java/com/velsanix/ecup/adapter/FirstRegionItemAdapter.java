/*
 * Binds a province list to item_region_city rows, showing each name. The list is kept by
 * reference, so a caller that changes it must call notifyDataSetChanged for the rows to follow.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.FirstRegionItem;

import java.util.List;

/**
 * 一级地区(省)名称列表
 */
public class FirstRegionItemAdapter extends BaseAdapter {
	private List<FirstRegionItem> regionList;
	private LayoutInflater inflator;

	public FirstRegionItemAdapter(Context context, List<FirstRegionItem> regionList) {
		this.regionList = regionList;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return regionList.size();
	}

	@Override
	public Object getItem(int position) {
		return regionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given. The name is rewritten on every call, so no old
		// text stays.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.item_region_city, parent, false);
		}
		((TextView) convertView.findViewById(R.id.region_tv)).setText(regionList.get(position).getName());
		return convertView;
	}
}
