/*
 * Shows a grid of users who are online at the bar whose id is stored under "barId", fetched from
 * /bar/online/ with the stored token. onCreate builds the header and views, then initDataList
 * sends the first request with every filter at "0". A pull-down refresh or a result from the
 * filter screen sends the same request again with the current filters. The type field ("normal" or
 * "refresh") is shared by these paths and tells the response handler whether to show the loading
 * dialog or end the pull-down refresh. Each successful response also merges the returned users
 * into the session's old-friend list, and tapping a cell opens that user's detail screen.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.adapter.TClubAdapter;
import com.velsanix.ecup.bean.CupUserVo;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.SXCupBean;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.FindValueById;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.interfaces.PullDownElasticImp;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.NoScrollGridView;
import com.velsanix.ecup.view.ProgressWheel;
import com.velsanix.ecup.view.PullDownScrollView;
import com.velsanix.ecup.view.XCupScrollView;
import com.velsanix.ecup.view.dialog.CommDialog;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @describe ecup app Ecup本周，同俱乐部列表显示，用户筛选API
 */
public class XCupClubActivity extends BaseActivity implements PullDownScrollView.RefreshListener,
		AdapterView.OnItemClickListener {
	// filter requestCode
	private static final int REQUEST_CUP_FILTER_CODE = 2;
	/**
	 * Either "normal" or "refresh"; it is set before each request and read inside the response
	 * handler, where "normal" shows the loading dialog and "refresh" ends the pull-down indicator
	 * with a timestamp.
	 */
	private String type;
	private CupUserVo mCupUserVo;
	private SimpleDateFormat sdf;
	private List<SXCupBean> xcupBeanList;
	/**
	 * Backing list handed to mClubAdapter in findViews; the response handler clears and refills it
	 * in place and then calls notifyDataSetChanged.
	 */
	private List<CupUserVo.UserVo> mCupUserList;
	/**
	 * Filter values sent to the server; "0" means no filter and leaves the matching request field
	 * out.
	 */
	private String genderParam;
	private String ageParam;
	private String moodParam;
	private TClubAdapter mClubAdapter;
	private NoScrollGridView mClubGridView;
	private TextView loginConfirmBtn;
	/**
	 * Held only while a loading dialog is shown; showLoadingDialog treats null as the sign to
	 * build a new one.
	 */
	private CommDialog mLoadDialog;
	private TipsDialog loginToastDialog;
	private RelativeLayout bottomLoadingContainer;
	private ProgressWheel bottomLoadWheel;
	private PullDownScrollView mPullDownScrollView;
	private XCupScrollView mXcupScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xcup_club);
		initTopViews();
		setTopViews();
		// findViews must run before initDataList, because the request's onStart touches
		// mCupUserList and mClubAdapter, which are created there.
		findViews();
		initDataList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name so the analytics agent can
		// time this screen.
		MobclickAgent.onPageEnd("PageSame98");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PageSame98");
		MobclickAgent.onResume(this);
	}

	private void initDataList() {
		System.out.println("bid=" + SPUtil.getDataFromLoacl(XCupClubActivity.this, "barId"));
		// init params
		genderParam = "0";
		ageParam = "0";
		moodParam = "0";
		// Without a network no request is sent and only a toast appears, so the grid stays empty
		// until a refresh or a filter change.
		if (NetworkState.getNetworkState(XCupClubActivity.this)) {
			System.out.println("酒吧的id=" + SPUtil.getDataFromLoacl(XCupClubActivity.this, "barId"));
			sendBarOnlineRequest(SPUtil.getDataFromLoacl(XCupClubActivity.this, "token"), SPUtil.getDataFromLoacl(
					XCupClubActivity.this, "barId"), genderParam, ageParam, moodParam);
		} else {
			TipsUtil.toast(XCupClubActivity.this, "网络连接不可用,请稍后再试!");
		}
	};

	private void sendBarOnlineRequest(String tokenParam, String barIdParam, String genderParam, String ageParam,
			String moodParam) {
		// Builds the form with token and bid always present, and sex, age or mood only when not
		// "0". For example, gender "m", age "0" and mood "happy" send token, bid, sex=m and
		// mood=happy.
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("bid", barIdParam);
		if (!"0".equals(genderParam)) {
			params.put("sex", genderParam);
		}
		if (!"0".equals(ageParam)) {
			params.put("age", ageParam);
		}
		if (!"0".equals(moodParam)) {
			params.put("mood", moodParam);
		}
		HttpClientUtil.post("/bar/online/", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The list is emptied before the response arrives, so any failed request leaves
				// the grid empty.
				mCupUserList.clear();
				mClubAdapter.notifyDataSetChanged();
				// Only a "normal" load shows the modal dialog; a refresh already has the pull-down
				// indicator on screen.
				if ("normal".equals(type)) {
					showLoadingDialog();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("同一酒吧:" + response.toString());
				// Code "0" marks success, and only then is the body parsed with Gson into
				// CupUserVo.
				if ("0".equals(response.optString("code"))) {
					Gson gson = new Gson();
					mCupUserVo = gson.fromJson(response.toString(), CupUserVo.class);
					// A null or empty user list skips the friend merge but still reaches the title
					// and list handling below.
					ArrayList<CupUserVo.UserVo> user = (ArrayList<CupUserVo.UserVo>) mCupUserVo.getData().getUser();
					if (!(user == null || user.size() == 0)) {
						// Each user returned is appended to the session's old-friend list unless a
						// person with that phone is already in it.
						ArrayList<FriendListItemVo> friendList = SessionVo.getDefault().getOldFriend();  
						// An empty or missing session list is replaced with a new list, which
						// setOldFriend stores after the loop.
						if (StringUtil.isEmpty(friendList)) {
							friendList = new ArrayList<FriendListItemVo>();
						}
						LogTrace.i("XCupClubActivity", "friendList", "friendList = " + friendList.size());
						for (int i = 0; i < user.size(); i++) {
							if (!"".equals(FindValueById.FriendId(user.get(i).getPhone()))) {
								continue;
							}
							FriendListItemVo item = new FriendListItemVo();
							item.setAvatar(user.get(i).getAvatar());
							item.setAvatar_name(user.get(i).getAvatar_name());
							item.setId(user.get(i).getId());
							item.setNick(user.get(i).getNick());
							item.setPhone(user.get(i).getPhone());
							friendList.add(item);
						}
						SessionVo.getDefault().setOldFriend(friendList);
						LogTrace.i("XCupClubActivity", "friendList", "friendList = " + friendList.size());
					}

					// The header title is taken from the response's bar name on every successful
					// load.
					top_title.setText(mCupUserVo.getData().getBar_name());
					// judge user count is null or not ?
					if ("0".equals(mCupUserVo.getData().getTotal())) {
						// List is null
						mClubAdapter.notifyDataSetChanged();
					} else {
						// List not null
						mCupUserList.clear();
						// This path runs when total is not "0". For total "0" the list was already
						// emptied in onStart, so notifying the adapter there just redraws an empty
						// grid.
						mCupUserList.addAll(mCupUserVo.getData().getUser());
						mClubAdapter.notifyDataSetChanged();
					}
					// Called on every outcome, including refreshes where no dialog was opened; it
					// does nothing while mLoadDialog is null.
					hideLoadingDialog();
					if ("refresh".equals(type)) {
						// Runs only for a pull-down refresh and labels the indicator with the
						// current time in yyyy-MM-dd HH:mm:ss form.
						mPullDownScrollView.finishRefresh("上次刷新时间为: " + sdf.format(new Date()));
					}
				} else if ("4000001".equals(response.optString("code"))) {
					hideLoadingDialog();
					if ("refresh".equals(type)) {
						mPullDownScrollView.finishRefresh("上次刷新时间为: " + sdf.format(new Date()));
					}
					showTipsDialog();
				} else {
					hideLoadingDialog();
					if ("refresh".equals(type)) {
						mPullDownScrollView.finishRefresh("上次刷新时间为: " + sdf.format(new Date()));
					}
					// Any other code shows the server's msg followed by the code in brackets; msg
					// "x" with code "5" gives "x[5]".
					TipsUtil.toast(XCupClubActivity.this,
							response.optString("msg") + "[" + response.optString("code") + "]");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A transport failure leaves the grid empty, because onStart already cleared it.
				hideLoadingDialog();
				if ("refresh".equals(type)) {
					mPullDownScrollView.finishRefresh("上次刷新时间为: " + sdf.format(new Date()));
				}
				System.out.println("failed reason:" + responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Forwards to the string variant so both failure paths share one cleanup. A null
				// errorResponse is passed as the text "null".
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}
		});
	}

	/**
	 * init Top Views
	 */
	private void setTopViews() {
		// The header shows the back image on the left and a filter text button on the right, and
		// both buttons route to clickListener.
		hideLeftBtn(false);
		hideRightBtn(false);
		top_left_btn_image.setBackgroundResource(R.drawable.left_back);
		showView(top_left_btn_image);
		showView(top_right_btn_text);
		setTopRightBtnText(R.string.str_title_filter);
		top_right_btn_text.setTextSize(18);
		top_right_btn_text.setTextColor(Color.parseColor("#51C4D4"));
		top_left_btn.setOnClickListener(clickListener);
		top_right_btn.setOnClickListener(clickListener);
	}

	private void findViews() {
		// type starts as "normal" so the first load from initDataList shows the loading dialog.
		type = "normal";
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mCupUserList = new ArrayList<CupUserVo.UserVo>();

		bottomLoadWheel = (ProgressWheel) findViewById(R.id.progressBarFour);
		mXcupScrollView = (XCupScrollView) findViewById(R.id.my_scrollview);
		bottomLoadingContainer = (RelativeLayout) findViewById(R.id.myRelativeLayout);
		// The bottom loading area stays hidden, although the wheel inside it is set spinning at
		// the end of this method.
		bottomLoadingContainer.setVisibility(View.GONE);
		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this, true));
		mClubGridView = (NoScrollGridView) findViewById(R.id.myGridView);
		mClubGridView.setFocusable(false);
		mClubGridView.setOnItemClickListener(this);
		// The adapter is given mCupUserList, and the response handler edits that same list before
		// calling notifyDataSetChanged.
		mClubAdapter = new TClubAdapter(this, mCupUserList);
		mClubGridView.setAdapter(mClubAdapter);
		bottomLoadWheel.spin();
	}

	/** Listener */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(XCupClubActivity.this);
				break;
			case R.id.top_right_btn:
				// Started for a result under REQUEST_CUP_FILTER_CODE; the chosen values come back
				// through onActivityResult.
				Intent subIntent = new Intent(XCupClubActivity.this, XCupClubFilterActivity.class);
				startActivityForResult(subIntent, REQUEST_CUP_FILTER_CODE);
				break;
			// This button exists only in the login error dialog, which showTipsDialog wires to
			// this listener.
			case R.id.login_toast_btn:
				hideTipsDialog();
				// disconnect service
				XCupApplication.localBinder.getService().disconnect();
				AppManager.getAppManager().finishAllActivity();
				startActivity(new Intent(XCupClubActivity.this, WXEntryActivity.class));
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onRefresh(PullDownScrollView view) {
		// The request is sent after a 2000 ms delay on a Handler. type becomes "refresh" only at
		// that point, so the response ends the pull-down indicator and shows no dialog.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				type = "refresh";
				if (NetworkState.getNetworkState(XCupClubActivity.this)) {
					sendBarOnlineRequest(SPUtil.getDataFromLoacl(XCupClubActivity.this, "token"), SPUtil
							.getDataFromLoacl(XCupClubActivity.this, "barId"), genderParam, ageParam, moodParam);
				} else {
					TipsUtil.toast(XCupClubActivity.this, "网络连接不可用,请稍后再试!");
				}
			}
		}, 2000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK, such as leaving the filter screen with its back button,
		// keeps the current filters and list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CUP_FILTER_CODE:
				if (intent != null) {
					// Resetting type to "normal" makes the filtered reload show the loading dialog
					// even after an earlier refresh.
					type = "normal";
					// These extra names match the ones XCupClubFilterActivity puts on submit.
					genderParam = intent.getStringExtra("genderParam");
					ageParam = intent.getStringExtra("ageParam");
					moodParam = intent.getStringExtra("moodParam");
					System.out.println("筛选的请求参数分别是=" + genderParam + "--" + ageParam + "--" + moodParam);
					if (NetworkState.getNetworkState(XCupClubActivity.this)) {
						sendBarOnlineRequest(SPUtil.getDataFromLoacl(XCupClubActivity.this, "token"),
								SPUtil.getDataFromLoacl(XCupClubActivity.this, "barId"), genderParam, ageParam,
								moodParam);
					} else {
						TipsUtil.toast(XCupClubActivity.this, "网络连接不可用,请稍后再试!");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/** grid item listener --enter user detail info */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position is used as an index into mCupUserList, the list the adapter was built on.
		Intent subIntent = new Intent(this, XCupUserDetailActivity.class);
		subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(XCupClubActivity.this, "token"));
		subIntent.putExtra("uidParam", mCupUserList.get(position).getId());
		System.out.println("同一酒吧uidParam=" + mCupUserList.get(position).getId());
		startActivity(subIntent);
	}

	/**
	 * 
	 * @describe show login error dialog
	 */
	private void showTipsDialog() {
		// A new dialog is built on each call, and its button is wired to clickListener, whose
		// login_toast_btn case handles the tap.
		loginToastDialog = new TipsDialog(XCupClubActivity.this, false, null, R.layout.layout_dialog_login_error_toast);
		loginToastDialog.show();
		loginConfirmBtn = (TextView) loginToastDialog.findViewById(R.id.login_toast_btn);
		loginConfirmBtn.setOnClickListener(clickListener);
	}

	private void hideTipsDialog() {
		// Does nothing when no dialog was created or it is already closed.
		if (loginToastDialog != null) {
			if (loginToastDialog.isShowing()) {
				loginToastDialog.dismiss();
			}
		}
	}

	/**
	 * 
	 * @describe connect http data, show loading dialog
	 */
	private void showLoadingDialog() {
		// dialog show
		if (mLoadDialog == null) {
			// A dialog is built only when none is held, so repeated loads do not stack dialogs.
			mLoadDialog = new CommDialog(this, "正在加载...");
			mLoadDialog.setCanceledOnTouchOutside(false);// 点击别处不消失
			mLoadDialog.show();
		}
	}

	/**
	 * 
	 * @describe hide loading connect http dialog
	 */
	private void hideLoadingDialog() {
		// dialog hide
		if (mLoadDialog != null) {
			if (mLoadDialog.isShowing()) {
				mLoadDialog.dismiss();
				// Clearing the field lets the next showLoadingDialog create a fresh dialog; a
				// dialog that exists but is not showing stays in the field.
				mLoadDialog = null;
			}
		}
	}
}
