/*
 * Shows a third-level region list taken from the launching intent, with a "全部" row put in front,
 * and sends the chosen region back to an earlier screen. The adapter reports a tapped row through
 * checkedTo. That call records isSelected, flag, selectedArea and thridRegionCode. The top-right
 * "选择" button reads those fields. It builds an intent for FilterActivity when the "flag" extra
 * equals "fliter", and for FillInPersonInfoActivity otherwise. The intent carries the names and
 * one region code, and this screen then finishes. onCreate must load every extra before the title
 * and adapter are set, because both read those fields.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.velsanix.ecup.adapter.ThridRegionItemAdapter;
import com.velsanix.ecup.bean.SecondRegionItem;
import com.velsanix.ecup.bean.ThridRegionVo;
import com.velsanix.ecup.common.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能 三级地区列表
 */
public class ThridRegionListActivity extends BaseActivity
		implements ThridRegionItemAdapter.ChooseListener {
	/**
	 * Reused by each branch of the click handler to build the outgoing navigation intent.
	 */
	private Intent intent;
	// 一级地区标题
	private String firstRegionName;
	// 一级、二级地区编码
	private String firstRegionCode, secondRegionCode;
	// flag 区别点击的是一级地区还是二级地区
	private String flag_value, filterFlag;
	// 二级地区标题
	private String thridTitle;
	// 三级地区编码
	private String thridRegionCode;
	private ThridRegionItemAdapter thridRegionAdapter;
	/**
	 * The same list object the adapter displays; setAdapter inserts the "全部" row at index 0, so
	 * adapter positions and list indices match in checkedTo.
	 */
	private List<ThridRegionVo> thridItemList;
	private ListView thridRegionListView;
	// 附属地区列表
	private ArrayList<SecondRegionItem> secondRegionList;

	// 是否选中item
	private boolean isSelected;
	// 选中的三级地区名称，选"全部"时为空
	private String selectedArea;

	// 选中的地区级别：3 三级地区，2 二级地区，1 一级地区
	private int flag;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thrid_region_filter);
		filterFlag = getIntent().getStringExtra("flag");
		thridRegionListView = (ListView) findViewById(
				R.id.thrid_region_listview);
		firstRegionName =
				getIntent().getStringExtra("first_Region_name");
		// 点击的一级地区、二级地区编码
		firstRegionCode =
				getIntent().getStringExtra("first_region_code");
		flag_value = getIntent().getStringExtra("flag_value");
		thridTitle =
				getIntent().getStringExtra("thrid_region_name");
		// secondRegionCode is assigned only when the extra is present, so it stays null for a
		// region opened from the first level.
		if (getIntent().getStringExtra("second_region_code_value") != null) {
			secondRegionCode = getIntent()
					.getStringExtra("second_region_code_value");
		}
		thridItemList = getIntent()
				.getParcelableArrayListExtra("thrid_region_list");
		// Whether secondRegionList is null is what checkedTo uses to tell a second-level parent
		// (flag 2) from a first-level parent (flag 1).
		if (getIntent()
				.getParcelableArrayListExtra("attached_Region_list") != null) {
			secondRegionList = getIntent()
					.getParcelableArrayListExtra("attached_Region_list");
		} else {
			secondRegionList = null;
		}
		initTopViews();
		// The title is the second-level name when one was passed, otherwise the first-level name.
		if (thridTitle.equals("")) {
			setTopViews(firstRegionName);
		} else {
			setTopViews(thridTitle);
		}
		setAdapter(thridItemList);
	}

	/************************************************ 初始化组件 **********************************************/
	private void setAdapter(List<ThridRegionVo> thridItemList) {
		ThridRegionVo thridRegionVo = new ThridRegionVo();
		thridRegionVo.setName("全部");
		// Inserting at index 0 shifts every passed item down by one, so the item that arrived at
		// index 0 is shown and looked up at position 1.
		thridItemList.add(0, thridRegionVo);
		thridRegionAdapter = new ThridRegionItemAdapter(this,
				thridItemList, this);
		thridRegionListView.setAdapter(thridRegionAdapter);
	}

	/**
	 * Shows both top buttons and routes their clicks to the shared clickListener, which tells them
	 * apart by view id.
	 */
	private void setTopViews(String str) {
		hideLeftBtn(false);
		hideRightBtn(false);
		setTopTitle(str);
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		showView(top_right_btn_text);
		showView(top_right_btn);
		top_right_btn_text.setText("选择");
		top_right_btn_text.setTextColor(
				Color.parseColor("#51C4D4"));
		top_left_btn.setOnClickListener(clickListener);
		top_right_btn.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager()
						.finishActivity(ThridRegionListActivity.this);
				break;
			case R.id.top_right_btn:
				// 点击的是过滤按钮，此时要把二级地区返回去，还有二级地区编码
				if (!TextUtils.isEmpty(filterFlag)
						&& filterFlag.equals("fliter")) {
					// isSelected is true only after checkedTo has run, which always sets flag to
					// 1, 2 or 3; the flag picks the code: 3 sends thridRegionCode, 2
					// secondRegionCode, 1 firstRegionCode.
					if (isSelected) {
						intent = new Intent(
								ThridRegionListActivity.this,
								FilterActivity.class);
						// CLEAR_TOP with SINGLE_TOP hands the result to the existing FilterActivity's onNewIntent
						// and removes the activities above it. The region list screens then do not stay on the
						// back stack.
						intent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("first_area_name",
								firstRegionName);
						intent.putExtra("second_area_name",
								thridTitle);
						intent.putExtra("areaValue", selectedArea);
						if (flag == 3) {
							intent.putExtra("areaCode",
									thridRegionCode);
						} else if (flag == 2) {
							intent.putExtra("areaCode",
									secondRegionCode);
						} else if (flag == 1) {
							intent.putExtra("areaCode",
									firstRegionCode);
						}
						startActivity(intent);
						finish();
					} else {
						// With no row chosen, the code comes from the flag_value extra: "0" sends
						// firstRegionCode, "1" secondRegionCode, and any other value puts no
						// areaCode; selectedArea is still null here.
						intent = new Intent(
								ThridRegionListActivity.this,
								FilterActivity.class);
						if ("0".equals(flag_value)) {
							intent.putExtra("areaCode",
									firstRegionCode);
						} else if ("1".equals(flag_value)) {
							intent.putExtra("areaCode",
									secondRegionCode);
						}
						intent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("first_area_name",
								firstRegionName);
						intent.putExtra("second_area_name",
								thridTitle);
						intent.putExtra("areaValue", selectedArea);
						startActivity(intent);
						finish();
					}
				} else {
					// Same extras and code rules as the filter branch, but the result goes to
					// FillInPersonInfoActivity.
					if (isSelected) {
						intent = new Intent(
								ThridRegionListActivity.this,
								FillInPersonInfoActivity.class);
						intent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("first_area_name",
								firstRegionName);
						intent.putExtra("second_area_name",
								thridTitle);
						intent.putExtra("areaValue", selectedArea);
						if (flag == 3) {
							intent.putExtra("areaCode",
									thridRegionCode);
						} else if (flag == 2) {
							intent.putExtra("areaCode",
									secondRegionCode);
						} else if (flag == 1) {
							intent.putExtra("areaCode",
									firstRegionCode);
						}
						startActivity(intent);
						finish();
					} else {
						intent = new Intent(
								ThridRegionListActivity.this,
								FillInPersonInfoActivity.class);
						if ("0".equals(flag_value)) {
							intent.putExtra("areaCode",
									firstRegionCode);
						} else if ("1".equals(flag_value)) {
							intent.putExtra("areaCode",
									secondRegionCode);
						}
						intent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("first_area_name",
								firstRegionName);
						intent.putExtra("second_area_name",
								thridTitle);
						intent.putExtra("areaValue", selectedArea);
						startActivity(intent);
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adapter callback for a tapped row; each call overwrites the previous choice, so only the
	 * last tap is sent.
	 */
	@Override public void checkedTo(int position) {
		isSelected = true;
		// Position 0 is the "全部" row. Choosing it selects the parent region with no third-level
		// name: the second-level region this screen was opened for when there is one (flag 2),
		// otherwise the first-level region (flag 1).
		if (position != 0) {
			selectedArea =
					thridItemList.get(position).getName();
			thridRegionCode =
					thridItemList.get(position).getCode();
			flag = 3;
		} else {
			if (secondRegionList != null) {
				selectedArea = "";
				flag = 2;
			} else {
				// Clearing thridTitle makes the outgoing second_area_name empty when "全部" is
				// picked under a first-level region.
				thridTitle = "";
				selectedArea = "";
				flag = 1;
			}
		}

	}

}
