/*
 * Lists the second-level regions of one first-level region and opens ThridRegionListActivity when
 * a region with sub-regions is tapped. The list, the first-level name and code, and a filter flag
 * all arrive in the starting intent. The extras sent onward depend on the tapped region's name.
 * For two specific names the first-level code goes with flag_value "0" and an empty name.
 * Otherwise the item's own name and code and the whole second-level list go with flag_value "1".
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velsanix.ecup.adapter.SecondRegionItemAdapter;
import com.velsanix.ecup.bean.SecondRegionItem;
import com.velsanix.ecup.bean.ThridRegionVo;
import com.velsanix.ecup.common.AppManager;

import java.util.ArrayList;

public class SecondRegionListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ArrayList<SecondRegionItem> secondItemList;
	private ArrayList<ThridRegionVo> thridItemList;
	private ListView secondRegionListView;
	private SecondRegionItemAdapter secondAdapter;
	private String filterFlag;
	private String firstRegionName;
	private String firstRegionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_region_filter);
		// All four extras come from the caller. secondItemList is both given to the adapter and
		// read by onItemClick.
		filterFlag = getIntent().getStringExtra("flag");
		firstRegionName = getIntent().getStringExtra("second_region_value");
		firstRegionCode = getIntent().getStringExtra("second_region_code");
		secondItemList = getIntent().getParcelableArrayListExtra(
				"second_region_list_value");
		secondRegionListView = (ListView) findViewById(R.id.second_region_listview);
		initTopViews();
		setTopViews(firstRegionName);
		setAdapter(secondItemList);

	}

	/**
	 * method for set adapter
	 *
	 * @param secondItemList
	 */
	private void setAdapter(ArrayList<SecondRegionItem> secondItemList) {
		secondAdapter = new SecondRegionItemAdapter(this, secondItemList);
		secondRegionListView.setAdapter(secondAdapter);
		secondRegionListView.setOnItemClickListener(this);

	}

	/**
	 * method for setting views for customer topbar
	 */
	private void setTopViews(String firstRegionName) {
		hideLeftBtn(false);
		hideRightBtn(true);
		setTopTitle(firstRegionName);
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		top_left_btn.setOnClickListener(clickListener);
	}

	/**
	 * method for initialize listener object variables
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(SecondRegionListActivity.this);
				break;

			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// position indexes secondItemList directly, which matches the rows because the adapter was
		// built from this same list.
		SecondRegionItem secondRegionItem = secondItemList.get(position);
		thridItemList = (ArrayList<ThridRegionVo>) secondRegionItem.getSub();
		// Items with a null or empty sub-list are ignored, so tapping them opens nothing.
		if (thridItemList == null || thridItemList.size() == 0) {
			/* do nothing*/
		} else if (secondRegionItem.getName().equals("市辖区")
				|| secondRegionItem.getName().equals("县")) {
			// For the two names checked above, the next screen gets an empty region name and the
			// first-level code, and no attached list.
			Intent intent = new Intent(SecondRegionListActivity.this,
					ThridRegionListActivity.class);
			intent.putExtra("first_Region_name", firstRegionName);
			intent.putExtra("thrid_region_name", "");
			intent.putExtra("first_region_code", firstRegionCode);
			intent.putExtra("flag_value", "0");
			intent.putExtra("flag", filterFlag);
			intent.putParcelableArrayListExtra("thrid_region_list",
					thridItemList);
			startActivity(intent);
		} else {
			// Here the next screen gets the tapped item's name and code plus the full second-level
			// list; the filter flag passes through in both branches.
			Intent intent = new Intent(SecondRegionListActivity.this,
					ThridRegionListActivity.class);
			intent.putExtra("first_Region_name", firstRegionName);
			intent.putExtra("thrid_region_name", secondRegionItem.getName());
			intent.putExtra("second_region_code_value",
					secondRegionItem.getCode());
			intent.putExtra("flag", filterFlag);
			intent.putParcelableArrayListExtra("attached_Region_list",
					secondItemList);
			intent.putParcelableArrayListExtra("thrid_region_list",
					thridItemList);
			intent.putExtra("flag_value", "1");
			startActivity(intent);
		}

	}

}
