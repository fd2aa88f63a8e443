/*
 * Base for wheel adapters that show plain text: a subclass supplies the item count and
 * getItemText, and this class wraps each text in a centred TextView. Empty items are the same kind
 * of view with no text, so blank rows get the same padding and font as text rows.
 */
package com.velsanix.ecup.datepickers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsanix.ecup.datepicker.widget.adapters.WheelViewAdapter;

/**
 * 滚轮文字适配器的基类: 每个条目是一个居中的TextView, 文字由子类的 getItemText 给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	private int textSize = 24;
	private int textColor = 0xFF101010;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** @param textSize 字号(sp) */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Reuses convertView when it is a TextView; WheelView always passes null, so each call
		// builds a new view.
		TextView view = convertView instanceof TextView ? (TextView) convertView : newItemView();
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : newItemView();
		view.setText("");
		return view;
	}

	private TextView newItemView() {
		TextView view = new TextView(context);
		// 8dp of vertical padding, converted to pixels for the current screen.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		// Size and colour are read only when a view is created, so setTextSize and setTextColor
		// affect only views made later, which WheelView builds on its next rebuild.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setTextColor(textColor);
		return view;
	}

	/** 条目固定不变, 不需要通知观察者 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
