/*
 * Shows two paged lists of visit records, people who visited the user and people the user visited,
 * each in a pull-to-refresh XListView with its own list, adapter, paging cursor and mode string.
 * Each tab posts the stored token and its cursor to its own endpoint, parses the JSON reply with
 * Gson into RecentVisitVo, and appends or replaces rows depending on the mode ("normal", "load",
 * "refresh") and whether the returned cursor is "-1". The radio buttons and the ViewPager keep
 * each other in step: checking a button moves the pager and reloads that tab as a refresh, and
 * swiping checks the matching button. After a refresh reply, the pull indicator is stopped 1.5
 * seconds later through a Handler message. A reply code of "4000001" opens a dialog whose button
 * finishes every activity and starts WXEntryActivity.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velsanix.ecup.adapter.RecentVisitAdapter;
import com.velsanix.ecup.bean.RecentVisitVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.XListView;
import com.velsanix.ecup.view.dialog.CommDialog;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 最近来访
 */
public class RecentVisitorsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioButton.OnCheckedChangeListener {
	private LinearLayout statusBarLayout;
	private LinearLayout topLeftLinearLayout;
	private ViewPager visitViewPager;

	private View view1;
	private View view2;
	private RadioButton rb1;
	private RadioButton rb2;
	private List<View> viewList;
	private LayoutInflater inflator;
	/**
	 * Cursor of the recent-visit tab. It starts at "0", and refresh and tab switching set it back
	 * to "0" before they send.
	 */
	private String start = "0";
	/**
	 * Mode of the recent-visit tab: "normal" for the first load, "load" for the next page,
	 * "refresh" for a reload. The callbacks read the value when the reply arrives, not the value
	 * it had when the request was sent.
	 */
	private String type = "normal";
	// 我访问的 keeps its own cursor and mode, so a late reply of one tab leaves the other's alone.
	private String myVisitStart = "0";
	private String myVisitType = "normal";

	// 最近来访
	private XListView recentVisitListView;
	private List<RecentVisitVo.DataVo.VisitorVo> recentVisitList;
	private RecentVisitAdapter recentVisitAdapter;
	private RecentVisitVo recentVisitVo;

	// 我访问的
	private XListView myVisitListView;
	private FrameLayout emptyViewContainer1;
	private FrameLayout emptyViewContainer2;

	private List<RecentVisitVo.DataVo.VisitorVo> myVisitList;
	private RecentVisitAdapter myVisitAdapter;
	private RecentVisitVo myVisitVo;

	private VisitPagerAdapter myVisitPagerAdapter;

	private TipsDialog loginToastDialog;
	private TextView loginConfirmBtn;

	/**
	 * While true, the next request on that tab shows a progress dialog in onStart and clears the
	 * flag, so the dialog appears only once after each tab selection.
	 */
	private boolean isFirstFlag1 = true;
	private boolean isFirstFlag2 = true;

	private CommDialog tipDialog1;
	private CommDialog tipDialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_visitors);
		getIntentData();
		findViews();
	}

	private void initStatusBar() {
		statusBarLayout = (LinearLayout) findViewById(R.id.status_bar);
		// iskitkat is inherited; the status_bar spacer is visible only when it is set.
		if (iskitkat) {
			statusBarLayout.setVisibility(View.VISIBLE);
		} else {
			statusBarLayout.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		// 发送最近来访的接口
		if (NetworkState.getNetworkState(this)) {
			sendRecentVisitRequest(SPUtil.getDataFromLoacl(this, "token"), start);
		} else {
			TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
		}

		inflator = LayoutInflater.from(this);
		initStatusBar();
		topLeftLinearLayout = (LinearLayout) findViewById(R.id.top_left_btn);
		visitViewPager = (ViewPager) findViewById(R.id.my_visit_content_viewpager);
		viewList = new ArrayList<View>();
		// Both pages are inflated once and kept in viewList. The pager adapter adds and removes
		// these same instances, so list contents survive paging.
		view1 = inflator.inflate(R.layout.layout_listview_recent_visit, null);
		view2 = inflator.inflate(R.layout.layout_listview_my_visit, null);

		// 暂无最近来访视图容器
		emptyViewContainer1 = (FrameLayout) view1.findViewById(R.id.recent_visit_emptyview_container);
		// 暂无我访问的视图容器
		emptyViewContainer2 = (FrameLayout) view2.findViewById(R.id.my_visit_emptyview_container);

		rb1 = (RadioButton) findViewById(R.id.recent_visit_rb);
		rb2 = (RadioButton) findViewById(R.id.my_visit_rb);
		rb1.setOnCheckedChangeListener(this);
		rb2.setOnCheckedChangeListener(this);

		// 最近来访
		recentVisitListView = (XListView) view1.findViewById(R.id.recent_visit_listview);
		// The footer stays hidden until the first reply shows whether more pages exist.
		recentVisitListView.mFooterView.hide();
		recentVisitListView.setXListViewListener(recentVisitListener);
		// 我访问的
		myVisitListView = (XListView) view2.findViewById(R.id.my_visit_listview);
		myVisitListView.setXListViewListener(myVisitListener);

		recentVisitList = new ArrayList<RecentVisitVo.DataVo.VisitorVo>();
		myVisitList = new ArrayList<RecentVisitVo.DataVo.VisitorVo>();

		// The adapters hold the lists themselves, so the callbacks change the list and then call
		// notifyDataSetChanged.
		recentVisitAdapter = new RecentVisitAdapter(this, recentVisitList);
		myVisitAdapter = new RecentVisitAdapter(this, myVisitList);

		recentVisitListView.setAdapter(recentVisitAdapter);
		myVisitListView.setAdapter(myVisitAdapter);

		// One listener serves both lists and chooses the data list by the id of the list view that
		// was clicked.
		recentVisitListView.setOnItemClickListener(visitItemClick);
		myVisitListView.setOnItemClickListener(visitItemClick);

		viewList.add(view1);
		viewList.add(view2);

		myVisitPagerAdapter = new VisitPagerAdapter();
		visitViewPager.setAdapter(myVisitPagerAdapter);
		visitViewPager.setOnPageChangeListener(this);

		topLeftLinearLayout.setOnClickListener(clickListener);

	}

	/**
	 * listview条目点击
	 */
	AdapterView.OnItemClickListener visitItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
				case R.id.recent_visit_listview:
					// 页面跳转
					RecentVisitVo.DataVo.VisitorVo bundleVo1 = recentVisitList.get(position - 1);
					Intent bundleIntent1 = new Intent(RecentVisitorsActivity.this, XCupUserDetailActivity.class);
					bundleIntent1.putExtra("tokenParam", SPUtil.getDataFromLoacl(RecentVisitorsActivity.this, "token"));
					bundleIntent1.putExtra("uidParam", bundleVo1.getId());
					startActivity(bundleIntent1);
					break;
				case R.id.my_visit_listview:
					RecentVisitVo.DataVo.VisitorVo bundleVo2 = myVisitList.get(position - 1);
					Intent bundleIntent2 = new Intent(RecentVisitorsActivity.this, XCupUserDetailActivity.class);
					bundleIntent2.putExtra("tokenParam", SPUtil.getDataFromLoacl(RecentVisitorsActivity.this, "token"));
					bundleIntent2.putExtra("uidParam", bundleVo2.getId());
					startActivity(bundleIntent2);
					break;
			}
		}
	};

	/**
	 * 最近来访的请求
	 */
	private void sendRecentVisitRequest(String tokenParam, String startParam) {
		// Posts the token and cursor to "/user/visitor/". The reply handlers below write into the
		// recent-visit fields.
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("start", startParam);
		HttpClientUtil.post("/user/visitor/", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// On refresh the list is emptied before the reply arrives, so the first page
				// replaces the old rows instead of adding to them, and load-more is turned back
				// on.
				if ("refresh".equals(type)) {
					recentVisitList.clear();
					recentVisitAdapter.notifyDataSetChanged();
					recentVisitListView.setPullLoadEnable(true);
				}
				if (isFirstFlag1) {
					tipDialog1 = new CommDialog(RecentVisitorsActivity.this, "正在获取最近来访列表...");
					tipDialog1.show();
					isFirstFlag1 = false;
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("最近来访:" + response.toString());
				// Code "0" is success and "4000001" opens the re-login dialog. Any other code
				// shows the server msg followed by the code in brackets.
				if ("0".equals(response.optString("code"))) {
					Gson gson = new Gson();
					recentVisitVo = gson.fromJson(response.toString(), RecentVisitVo.class);
					// start holds the paging cursor the server returns. "-1" means no further page,
					// and any other value is sent back unchanged by onLoadMore.
					start = recentVisitVo.getData().getStart();
					// An empty page sets the empty view and ends a pull-to-refresh; the footer is
					// left as it was.
					if (recentVisitVo.getData().getInfo().size() == 0) {
						recentVisitListView.setEmptyView(emptyViewContainer1);
						recentVisitListView.stopRefresh();
					} else {
						// For the three known modes exactly one branch below runs, chosen by mode
						// and cursor. For example, mode "load" with a returned start of "40"
						// appends the rows and keeps the footer and load-more enabled. The same
						// mode with "-1" appends the rows, then hides the footer and disables
						// load-more.
						if ("normal".equals(type) && "-1".equals(start)) {
							// 第一次获取就没有更多数据(start==-1),不显示加载栏
							recentVisitList.addAll(recentVisitVo.getData().getInfo());
							recentVisitAdapter.notifyDataSetChanged();
							recentVisitListView.mFooterView.hide();
							recentVisitListView.setPullLoadEnable(false);
						}
						if ("normal".equals(type) && !"-1".equals(start)) {
							// 第一次获取后还有更多数据,需要显示加载栏
							recentVisitList.addAll(recentVisitVo.getData().getInfo());
							recentVisitAdapter.notifyDataSetChanged();
							recentVisitListView.mFooterView.show();
							recentVisitListView.setPullLoadEnable(true);
						}
						if ("-1".equals(start) && "load".equals(type)) {
							// 加载更多时,返回的start=-1,不显示加载栏并且禁用加载更多
							recentVisitList.addAll(recentVisitVo.getData().getInfo());
							recentVisitAdapter.notifyDataSetChanged();
							recentVisitListView.mFooterView.hide();
							recentVisitListView.setPullLoadEnable(false);
						} else if (!"-1".equals(start) && "load".equals(type)) {
							// 加载更多时,还有更多数据,继续显示加载栏
							recentVisitList.addAll(recentVisitVo.getData().getInfo());
							recentVisitAdapter.notifyDataSetChanged();
							recentVisitListView.mFooterView.show();
							recentVisitListView.setPullLoadEnable(true);
						}
						// 下拉刷新数据
						if ("refresh".equals(type) && !"-1".equals(start)) {
							recentVisitList.addAll(recentVisitVo.getData().getInfo());
							recentVisitAdapter.notifyDataSetChanged();
							recentVisitListView.mFooterView.show();
							// A refresh is not stopped here. myHandler stops it 1.5 s later on
							// message 4130, after the list has been redrawn.
							myHandler.sendEmptyMessageDelayed(4130, 1500);
						}
						if ("refresh".equals(type) && "-1".equals(start)) {
							recentVisitList.addAll(recentVisitVo.getData().getInfo());
							recentVisitAdapter.notifyDataSetChanged();
							recentVisitListView.mFooterView.hide();
							recentVisitListView.setPullLoadEnable(false);
							myHandler.sendEmptyMessageDelayed(4130, 1500);
						}

					}
				} else if ("4000001".equals(response.optString("code"))) {
					loginToastDialog = new TipsDialog(RecentVisitorsActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
					loginToastDialog.show();
					loginConfirmBtn = (TextView) loginToastDialog.findViewById(R.id.login_toast_btn);
					loginConfirmBtn.setOnClickListener(clickListener);
				} else {
					TipsUtil.toast(RecentVisitorsActivity.this, response.optString("msg") + "[" + response.optString("code") + "]");
				}
				// The progress dialog is closed after every reply code, success or not.
				if (tipDialog1 != null && tipDialog1.isShowing()) {
					tipDialog1.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason :" + responseString);
				if (tipDialog1 != null && tipDialog1.isShowing()) {
					tipDialog1.dismiss();
				}
				// Both indicators are stopped so the list can be pulled again. The list and the
				// cursor stay as they were, so a later load-more retries the same page.
				recentVisitListView.stopRefresh();
				recentVisitListView.stopLoadMore();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The JSON-body failure passes the error text, or "null" when there is no body, to
				// the string variant, so both failures share one cleanup.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

		});
	}

	/**
	 * Same flow as sendRecentVisitRequest, but against "/user/visited/", using myVisitStart,
	 * myVisitType, tipDialog2, emptyViewContainer2 and message 4131.
	 */
	private void sendMyVisitRequest(String tokenParam, String startParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("start", startParam);
		HttpClientUtil.post("/user/visited/", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if ("refresh".equals(myVisitType)) {
					myVisitList.clear();
					myVisitAdapter.notifyDataSetChanged();
					myVisitListView.setPullLoadEnable(true);
				}
				if (isFirstFlag2) {
					tipDialog2 = new CommDialog(RecentVisitorsActivity.this, "正在获取我访问的列表...");
					tipDialog2.show();
					isFirstFlag2 = false;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if ("0".equals(response.optString("code"))) {
					System.out.println("我访问的:" + response.toString());
					Gson gson = new Gson();
					myVisitVo = gson.fromJson(response.toString(), RecentVisitVo.class);
					myVisitStart = myVisitVo.getData().getStart();
					if (myVisitVo.getData().getInfo().size() == 0) {
						myVisitListView.setEmptyView(emptyViewContainer2);
						myVisitListView.stopRefresh();
					} else {
						if ("normal".equals(myVisitType) && "-1".equals(myVisitStart)) {
							myVisitList.addAll(myVisitVo.getData().getInfo());
							myVisitAdapter.notifyDataSetChanged();
							myVisitListView.mFooterView.hide();
							myVisitListView.setPullLoadEnable(false);
						}
						// In "normal" mode with more pages, this branch only shows the footer.
						// Unlike the recent-visit tab, it leaves the pull-load setting as it is.
						if ("normal".equals(myVisitType) && !"-1".equals(myVisitStart)) {
							myVisitList.addAll(myVisitVo.getData().getInfo());
							myVisitAdapter.notifyDataSetChanged();
							myVisitListView.mFooterView.show();
						}
						if ("-1".equals(myVisitStart) && "load".equals(myVisitType)) {
							myVisitList.addAll(myVisitVo.getData().getInfo());
							myVisitAdapter.notifyDataSetChanged();
							myVisitListView.mFooterView.hide();
							myVisitListView.setPullLoadEnable(false);
						} else if (!"-1".equals(myVisitStart) && "load".equals(myVisitType)) {
							myVisitList.addAll(myVisitVo.getData().getInfo());
							myVisitAdapter.notifyDataSetChanged();
							myVisitListView.mFooterView.show();
							myVisitListView.setPullLoadEnable(true);
						}
						// 下拉刷新数据
						if ("refresh".equals(myVisitType) && !"-1".equals(myVisitStart)) {
							myVisitList.addAll(myVisitVo.getData().getInfo());
							myVisitAdapter.notifyDataSetChanged();
							myVisitListView.mFooterView.show();
							myHandler.sendEmptyMessageDelayed(4131, 1500);
						}
						if ("refresh".equals(myVisitType) && "-1".equals(myVisitStart)) {
							myVisitList.addAll(myVisitVo.getData().getInfo());
							myVisitAdapter.notifyDataSetChanged();
							myVisitListView.mFooterView.hide();
							myVisitListView.setPullLoadEnable(false);
							myHandler.sendEmptyMessageDelayed(4131, 1500);
						}
					}
				} else if ("4000001".equals(response.optString("code"))) {
					loginToastDialog = new TipsDialog(RecentVisitorsActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
					loginToastDialog.show();
					loginConfirmBtn = (TextView) loginToastDialog.findViewById(R.id.login_toast_btn);
					loginConfirmBtn.setOnClickListener(clickListener);
				} else {
					TipsUtil.toast(RecentVisitorsActivity.this, response.optString("msg") + "[" + response.optString("code") + "]");
				}
				if (tipDialog2 != null && tipDialog2.isShowing()) {
					tipDialog2.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason :" + responseString);
				if (tipDialog2 != null && tipDialog2.isShowing()) {
					tipDialog2.dismiss();
				}
				myVisitListView.stopRefresh();
				myVisitListView.stopLoadMore();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}
		});
	}

	private void getIntentData() {
	}

	/**
	 * The refresh branches send delayed messages here: 4130 ends the recent-visit refresh and 4131
	 * the my-visit one. The Handler is created during construction, so it runs on that thread's
	 * looper.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4130:
					recentVisitAdapter.notifyDataSetChanged();
					recentVisitListView.stopRefresh();
					break;
				case 4131:
					myVisitAdapter.notifyDataSetChanged();
					myVisitListView.stopRefresh();
					break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.top_left_btn:
					// Only this activity is finished, through AppManager.
					AppManager.getAppManager().finishActivity(RecentVisitorsActivity.this);
					break;
				case R.id.login_toast_btn:
					// The re-login button closes its dialog, finishes every activity AppManager
					// tracks, and opens WXEntryActivity.
					if (loginToastDialog != null && loginToastDialog.isShowing()) {
						loginToastDialog.dismiss();
					}
					AppManager.getAppManager().finishAllActivity();
					startActivity(new Intent(RecentVisitorsActivity.this, WXEntryActivity.class));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 最近来访下拉刷新Listener
	 */
	private XListView.IXListViewListener recentVisitListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Mode and cursor are set before sending, because onStart checks the mode to clear the
			// list.
			type = "refresh";
			start = "0";
			if (NetworkState.getNetworkState(getApplicationContext())) {
				sendRecentVisitRequest(SPUtil.getDataFromLoacl(RecentVisitorsActivity.this, "token"), start);
			} else {
				TipsUtil.toast(RecentVisitorsActivity.this, "网络连接不可用,请稍后再试!");
			}
		}

		@Override
		public void onLoadMore() {
			// Load-more reuses the current start value, which is the cursor from the last
			// recent-visit response.
			type = "load";
			if (NetworkState.getNetworkState(getApplicationContext())) {
				sendRecentVisitRequest(SPUtil.getDataFromLoacl(RecentVisitorsActivity.this, "token"), start);
			} else {
				TipsUtil.toast(RecentVisitorsActivity.this, "网络连接不可用,请稍后再试!");
			}
		}
	};

	/**
	 * 我访问的下拉刷新Listener
	 */
	private XListView.IXListViewListener myVisitListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			myVisitType = "refresh";
			// Resets the my-visit cursor only; the recent-visit cursor and mode are left alone.
			myVisitStart = "0";
			if (NetworkState.getNetworkState(getApplicationContext())) {
				sendMyVisitRequest(SPUtil.getDataFromLoacl(RecentVisitorsActivity.this, "token"), myVisitStart);
			} else {
				TipsUtil.toast(RecentVisitorsActivity.this, "网络连接不可用,请稍后再试!");
			}
		}

		@Override
		public void onLoadMore() {
			// Load-more sends the my-visit cursor stored from the last my-visit reply.
			myVisitType = "load";
			if (NetworkState.getNetworkState(getApplicationContext())) {
				sendMyVisitRequest(SPUtil.getDataFromLoacl(RecentVisitorsActivity.this, "token"), myVisitStart);
			} else {
				TipsUtil.toast(RecentVisitorsActivity.this, "网络连接不可用,请稍后再试!");
			}
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Swiping checks the matching button. If the button was not already checked,
		// onCheckedChanged fires and reloads that tab. Page 0 also turns its dialog flag back on
		// here.
		switch (position) {
			case 0:
				isFirstFlag1 = true;
				rb1.setChecked(true);
				break;
			case 1:
				rb2.setChecked(true);
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * ViewPager的adapter
	 *
	 */
	private class VisitPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Always two, because viewList gets exactly two pages in findViews.
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page View itself as the key, so an identity check
			// matches a page to its key.
			return view == obj;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager myViewPager = (ViewPager) container;
			// The page is removed from the pager but stays in viewList, so instantiateItem adds
			// the same instance again later.
			myViewPager.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager viewPager = (ViewPager) container;
			viewPager.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returns null, so the pager saves no adapter state.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * rb点击事件监听
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the event for the button being unchecked is ignored.
		// setCurrentItem triggers onPageSelected, whose setChecked on an already checked button
		// sends no new event, so the two listeners do not loop.
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.recent_visit_rb:
					isFirstFlag1 = true;
					visitViewPager.setCurrentItem(0);
					// Switching tabs always reloads from the first page as a refresh, which clears
					// that tab's list and resets its cursor.
					start = "0";
					type = "refresh";
					if (NetworkState.getNetworkState(getApplicationContext())) {
						sendRecentVisitRequest(SPUtil.getDataFromLoacl(RecentVisitorsActivity.this, "token"), start);
					} else {
						TipsUtil.toast(RecentVisitorsActivity.this, "网络连接不可用,请稍后再试!");
					}
					break;
				case R.id.my_visit_rb:
					// Same reload for the my-visit tab: page 1, cursor "0", refresh mode, with the
					// progress dialog turned on again.
					isFirstFlag2 = true;
					visitViewPager.setCurrentItem(1);
					myVisitStart = "0";
					myVisitType = "refresh";
					if (NetworkState.getNetworkState(getApplicationContext())) {
						sendMyVisitRequest(SPUtil.getDataFromLoacl(RecentVisitorsActivity.this, "token"), myVisitStart);
					} else {
						TipsUtil.toast(RecentVisitorsActivity.this, "网络连接不可用,请稍后再试!");
					}
					break;
			}
		}
	}
}
