/*
 * Shows another user's profile page. It reads a token and either a uid or a phone number from the
 * launching Intent, posts a user-info request, fills the profile views from the reply, and then
 * posts a second request for the user's public and private photos. A region tree is loaded in
 * onCreate from a JSON file on external storage, and it turns the profile's area code into a place
 * name. One shared click listener routes the page's own buttons and the buttons inside its
 * dialogs, choosing the branch by view id. The flag secretAuthority decides whether tapping a
 * private photo opens the image viewer or the purchase dialog.
 */
package com.velsanix.ecup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.umeng.analytics.MobclickAgent;
import com.xcup.app.imageviewer.activity.ImageViewerActivity;
import com.velsanix.ecup.adapter.UserPhotoAdapter;
import com.velsanix.ecup.bean.AccessSecretVo;
import com.velsanix.ecup.bean.BlackListBanVo;
import com.velsanix.ecup.bean.FirstRegionItem;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.RegionVo;
import com.velsanix.ecup.bean.SecondRegionItem;
import com.velsanix.ecup.bean.ThridRegionVo;
import com.velsanix.ecup.bean.UserInfoVo;
import com.velsanix.ecup.bean.UserSpaceVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.common.FindValueById;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.NoScrollGridView;
import com.velsanix.ecup.view.UserDetailScrollView;
import com.velsanix.ecup.view.dialog.CommDialog;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.view.dialog.UserDetailOperateDialog;

import io.rong.imkit.RongIM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as the scroll listener that fades in the title bar, and as the item click listener for
 * both photo grids, which are told apart by comparing the adapterView reference.
 */
public class XCupUserDetailActivity extends BaseActivity implements UserDetailScrollView.UserDetailScrollListener,
		AdapterView.OnItemClickListener {

	// partView
	private LinearLayout titleBarLayout, leftBackLayout;
	private ImageView mUserPortiartImgIv, charmIv, vipIconIv;
	private TextView userNameTv, phoneNumberTv, userSignTv, userGenderTv, addBtn, userAgeTv, careerTv, userAreaTv,
			distanceNameTv, chatBtn, userHobbyTv, clubNameTv, userRevenueTv;
	private RelativeLayout userDetailBottomCotainer, photoPubViewContainer, photoSecViewContainer,
			userCupClinkLayout;
	private NoScrollGridView userPublicGridView, userPrivateGridView;
	private UserDetailScrollView userDetailScrollView;
	// dialog part
	private ImageView moodIv;
	/**
	 * commDialog is the progress dialog for a purchase and commDialog2 the one for blocking; each
	 * is replaced by a new instance every time it is shown.
	 */
	private CommDialog commDialog, commDialog2;
	// more operation dialog
	private LinearLayout userDetailMoreLayout, banContainer, reportContainer, cancelContainer;
	/**
	 * banDialog and reportDialog use the same layout, so their confirm and cancel views share ids;
	 * banOkBtn and banCancelBtn are reassigned to whichever of them was opened last.
	 */
	private TipsDialog banDialog, secretDialog, secretDoneDialog, reportDialog;
	private TextView banOkBtn, banCancelBtn, secretBuyBtn, secretCancelBtn, secretDoneBtn;
	/**
	 * Rebuilt on each tap of the top-right button; hideMoreDialog only dismisses the most recent
	 * instance.
	 */
	private UserDetailOperateDialog dialog;
	// user info
	private UserInfoVo userInfo;
	// parameters
	private String tokenParam, uidParam;
	/**
	 * Filled only as a side effect of extractAreaDataToStr, which overwrites it on every call.
	 */
	private List<FirstRegionItem> firstRegionList;
	/**
	 * Stays null when the region file is absent, and executeDetailWidget then leaves the area text
	 * empty.
	 */
	private RegionVo regionVo;
	private File locateFile;
	/**
	 * secretAuthority is false until the photo reply reports access or a purchase succeeds.
	 * fromChat hides the bottom bar and makes the chat button close this page instead of opening a
	 * chat.
	 */
	private boolean secretAuthority, fromChat = false;
	/**
	 * Reused buffers of URL strings for the image viewer; extractParcelableToString clears them
	 * before each fill.
	 */
	private ArrayList<String> photoPubList, photoSecList;
	private AccessSecretVo accessSecretVo;
	/**
	 * Passed to the photo adapters and grown with addAll when a space reply arrives.
	 */
	private List<UserSpaceVo.DataVo.PhotoItem> photoPubItemList, photoSecItemList;
	private UserSpaceVo photoVo;
	private UserPhotoAdapter photoPubAdapter, photoSecAdapter;
	private BlackListBanVo blackListBanVo;
	/**
	 * The last scroll position reported by userDetailScrollView; only the vertical value feeds the
	 * title bar alpha.
	 */
	private int scrollX, scrollY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews, or every findViewById lookup returns null.
		setContentView(R.layout.layout_xcup_user_detail);
		photoPubList = new ArrayList<String>();
		photoSecList = new ArrayList<String>();
		// Reads the region file before any request is sent, so regionVo is already set, or null,
		// when a profile reply is rendered.
		verifyIsFileExists();
		findViews();
		// Runs after findViews because it may hide userDetailBottomCotainer and then starts the
		// profile request.
		getIntentData();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page named "PagePersonInfo" and is paired with the start in onResume.
		MobclickAgent.onPageEnd("PagePersonInfo");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PagePersonInfo");
		MobclickAgent.onResume(this);
	}

	private void findViews() {
		titleBarLayout = (LinearLayout) findViewById(R.id.layout_user_detail_titlebar_container);
		leftBackLayout = (LinearLayout) findViewById(R.id.layout_user_detail_titlebar_top_left_btn);
		mUserPortiartImgIv = (ImageView) findViewById(R.id.xcup_user_photo_iv);
		userNameTv = (TextView) findViewById(R.id.user_detail_name_tv);
		userCupClinkLayout = (RelativeLayout) findViewById(R.id.layout_user_detail_click_records_container);
		vipIconIv = (ImageView) findViewById(R.id.user_detail_vip_icon_iv);
		phoneNumberTv = (TextView) findViewById(R.id.user_contacts_value_tv);
		userSignTv = (TextView) findViewById(R.id.user_signature_value_tv);
		userGenderTv = (TextView) findViewById(R.id.user_gender_value_tv);
		userAgeTv = (TextView) findViewById(R.id.user_age_value_tv);
		careerTv = (TextView) findViewById(R.id.user_job_value_tv);
		userAreaTv = (TextView) findViewById(R.id.user_region_value_tv);
		distanceNameTv = (TextView) findViewById(R.id.bottom_user_photo_location_where_tv);
		userDetailBottomCotainer = (RelativeLayout) findViewById(R.id.layout_user_detail_tab_bottom_container);
		chatBtn = (TextView) findViewById(R.id.chat_rb);
		moodIv = (ImageView) findViewById(R.id.bottom_user_mood_iv);
		addBtn = (TextView) findViewById(R.id.add_to_friend_rb);
		userHobbyTv = (TextView) findViewById(R.id.user_hobby_value_tv);
		clubNameTv = (TextView) findViewById(R.id.user_club_name_value_tv);
		userDetailMoreLayout = (LinearLayout) findViewById(R.id.top_right_btn);
		photoPubViewContainer = (RelativeLayout) findViewById(R.id.layout_user_detail_public_show_container);
		photoSecViewContainer = (RelativeLayout) findViewById(R.id.layout_user_detail_private_show_container);
		userPublicGridView = (NoScrollGridView) findViewById(R.id.user_detail_public_show_gridview);
		userPrivateGridView = (NoScrollGridView) findViewById(R.id.user_detail_private_show_gridview);
		userDetailScrollView = (UserDetailScrollView) findViewById(R.id.layout_user_detail_container);
		userRevenueTv = (TextView) findViewById(R.id.user_income_value_tv);

		// The title bar background starts fully transparent, and onScrollChanged raises its alpha
		// as the page scrolls.
		titleBarLayout.getBackground().setAlpha(0);
		// setListeners
		userDetailScrollView.setScrollListener(this);
		userDetailMoreLayout.setOnClickListener(clickListener);
		leftBackLayout.setOnClickListener(clickListener);

		charmIv = (ImageView) findViewById(R.id.user_detail_charm_icon_iv);
		photoPubItemList = new ArrayList<UserSpaceVo.DataVo.PhotoItem>();
		photoSecItemList = new ArrayList<UserSpaceVo.DataVo.PhotoItem>();
		chatBtn.setOnClickListener(clickListener);
		addBtn.setOnClickListener(clickListener);
		userCupClinkLayout.setOnClickListener(clickListener);
		userPublicGridView.setOnItemClickListener(this);
		userPrivateGridView.setOnItemClickListener(this);
	}

	/**
	 * Picks the lookup key from the Intent. A non-empty uid wins over a phone number, and with an
	 * empty token nothing is requested and the page stays unfilled.
	 */
	private void getIntentData() {
		fromChat = getIntent().getBooleanExtra("fromChat", false);
		tokenParam = getIntent().getStringExtra("tokenParam");
		uidParam = getIntent().getStringExtra("uidParam");
		// Stores the uid in the shared session before any lookup, even when the Intent carried
		// none.
		SessionVo.getDefault().setmUid(uidParam);
		String phoneParam = getIntent().getStringExtra("phone");
		if (fromChat) {
			// INVISIBLE keeps the bar's space in the layout while hiding the chat and add-friend
			// buttons.
			userDetailBottomCotainer.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(tokenParam)) {
			if (!TextUtils.isEmpty(uidParam)) {
				if (NetworkState.getNetworkState(getApplicationContext())) {
					// look up by uid
					sendUserinfoRequest(tokenParam, uidParam, false);
				} else {
					TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
				}
			} else if (!TextUtils.isEmpty(phoneParam)) {
				if (NetworkState.getNetworkState(getApplicationContext())) {
					// look up by phone number
					sendUserinfoRequest(tokenParam, phoneParam, true);
				} else {
					TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
				}
			}
		}
	}

	/**
	 * Posts to /user/info/ with the token and a "phone" or "uid" key, depending on isPhone. A
	 * reply with code "0" is parsed by Gson into UserInfoVo and rendered. Any other code shows the
	 * reply's msg as a toast, and a failure is only logged.
	 */
	private void sendUserinfoRequest(String tokenParam, String param, boolean isPhone) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		if (isPhone) {
			params.put("phone", param);
		} else {
			params.put("uid", param);
		}
		HttpClientUtil.post("/user/info/", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("用户的信息 :" + response.toString());

				// optString returns the code as text, so the comparison matches both a numeric 0
				// and the string "0".
				if ("0".equals(response.optString("code"))) {
					Gson gson = new Gson();
					userInfo = gson.fromJson(response.toString(), UserInfoVo.class);
					if (userInfo != null) {
						executeDetailWidget(userInfo);
					} else {
						TipsUtil.toast(XCupUserDetailActivity.this, "user data missing");
					}

				} else {
					TipsUtil.toast(XCupUserDetailActivity.this, response.optString("msg"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason:" + responseString);
			}
		});

	}

	/**
	 * Looks for the region JSON at <external storage>/Xcup/locationData/locateData.txt. When the
	 * file is absent it shows a toast, and regionVo keeps its default null.
	 */
	private void verifyIsFileExists() {
		locateFile = new File(Environment.getExternalStorageDirectory() + "/" + "Xcup" + "/" + "locationData"
				+ "/locateData.txt");
		if (locateFile.exists()) {
			Gson gson = new Gson();
			regionVo = gson.fromJson(readFromFile(locateFile), RegionVo.class);
		} else {
			TipsUtil.toast(this, "file missing!");
		}
	}

	/**
	 * Searches the region tree depth-first, across provinces, then their subregions, then the
	 * third level, and returns the first code match as names joined by "/". A first-level match
	 * gives "A" and a second-level match gives "A/B". A null or unknown code matches nothing, so
	 * the result is null.
	 */
	private String extractAreaDataToStr(RegionVo regionVo, String areaCode) {
		String returnData = null;
		firstRegionList = regionVo.getData().getList();
		for (int i = 0; i < firstRegionList.size(); i++) {
			FirstRegionItem firstItem = firstRegionList.get(i);
			if (firstItem.getCode().equals(areaCode)) {
				returnData = firstItem.getName();
				return returnData;
			} else {
				List<SecondRegionItem> secondRegionList = firstItem.getSub();
				for (int j = 0; j < secondRegionList.size(); j++) {
					SecondRegionItem secondItem = secondRegionList.get(j);
					if (secondItem.getCode().equals(areaCode)) {
						returnData = firstItem.getName() + "/" + secondItem.getName();
						return returnData;
					} else {
						List<ThridRegionVo> thridRegionList = secondItem.getSub();
						for (int k = 0; k < thridRegionList.size(); k++) {
							ThridRegionVo thridItem = thridRegionList.get(k);
							if (thridItem.getCode().equals(areaCode)) {
								// Under a second-level entry named "市辖区" or "县", the middle name
								// is dropped. For example, first "A", second "县", third "C" gives
								// "A/C", while second "B" gives "A/B/C".
								if (!secondItem.getName().equals("市辖区") && !secondItem.getName().equals("县")) {
									returnData = firstItem.getName() + "/" + secondItem.getName() + "/"
											+ thridItem.getName();
								} else {
									returnData = firstItem.getName() + "/" + thridItem.getName();
								}
								return returnData;
							}
						}
					}
				}
			}
		}
		return returnData;
	}

	/**
	 * Reads the whole file as text with the platform default charset. It returns null if opening
	 * or reading throws, and the finally block closes the reader on both paths.
	 */
	private String readFromFile(File locateFile) {
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(locateFile)));
			String strLine = null;
			while (null != (strLine = reader.readLine())) {
				// readLine strips line breaks, so the lines are joined with no separator; JSON
				// parses the same either way.
				sb.append(strLine);
			}
			return sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return null;
	}

	/**
	 * Posts to /user/blacklist/ban/ with the token read from local storage rather than the
	 * tokenParam argument, and with the target uid as "bid".
	 */
	private void sendBlackListBanRequest(String tokenParam, String uidParam) {
		RequestParams params = new RequestParams();
		params.put("token", SPUtil.getDataFromLoacl(this, "token"));
		params.put("bid", uidParam);
		HttpClientUtil.post("/user/blacklist/ban/", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Closes the confirmation dialog before the progress dialog takes its place.
				if (banDialog != null && banDialog.isShowing()) {
					banDialog.dismiss();
				}
				commDialog2 = new CommDialog(XCupUserDetailActivity.this, "正在拉黑...");
				commDialog2.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("拉黑:" + response.toString());
				if ("0".equals(response.optString("code"))) {
					Gson gson = new Gson();
					blackListBanVo = gson.fromJson(response.toString(), BlackListBanVo.class);
					// BlockListActivity opens only if the progress dialog is still showing when
					// the success reply arrives.
					if (commDialog2 != null && commDialog2.isShowing()) {
						commDialog2.dismiss();
						startActivity(BlockListActivity.class);
					}
				} else if ("4001004".equals(response.optString("code"))) {
					TipsUtil.toast(XCupUserDetailActivity.this, "该用户已拉黑!");
					if (commDialog2 != null && commDialog2.isShowing()) {
						commDialog2.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * Posts a friend request to /friend/apply/ with the local token and the target as "fid". On
	 * code "0" it shows a tip dialog, which closes when its image is tapped; other codes show the
	 * reply's msg.
	 */
	private void sendFriendApplyRequest(String uidParam) {
		RequestParams params = new RequestParams();
		params.put("token", SPUtil.getDataFromLoacl(this, "token"));
		params.put("fid", uidParam);
		HttpClientUtil.post("/friend/apply/", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("加好友:" + response.toString());
				if ("0".equals(response.optString("code"))) {
					final TipsDialog mTipsDialog = new TipsDialog(XCupUserDetailActivity.this, R.style.style_custom_dialog,
							R.layout.dialog_friendly_add_tip);
					mTipsDialog.show();
					ImageView mIknowTv = (ImageView) mTipsDialog.findViewById(R.id.dialog_friendly_tip);
					mIknowTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mTipsDialog != null && mTipsDialog.isShowing()) {
								mTipsDialog.dismiss();
							}
						}
					});
				} else {
					TipsUtil.toast(XCupUserDetailActivity.this, response.optString("msg"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason:" + responseString);
			}
		});
	}

	/**
	 * Posts to /user/space/ for the user's photos. On code "0" it takes secretAuthority from the
	 * reply's secret_auth before building the grids, because the private adapter is created with
	 * that flag.
	 */
	private void sendUserSpaceRequest(String tokenParam, String uidParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("uid", uidParam);
		HttpClientUtil.post("/user/space/", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("我的space=" + response.toString());
				if ("0".equals(response.optString("code"))) {
					Gson gson = new Gson();
					photoVo = gson.fromJson(response.toString(), UserSpaceVo.class);
					secretAuthority = photoVo.getData().isSecret_auth();
					executePhotoDetailWidget(photoVo);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason:" + responseString);
			}
		});
	}

	/**
	 * Buys access to the private photos through /bean/secret/. The progress dialog shown in
	 * onStart is hidden on both success and failure.
	 */
	private void sendAccessSecretRequest(String tokenParam, String uidParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("uid", uidParam);
		HttpClientUtil.post("/bean/secret/", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("购买私密照 :" + response.toString());
				hideProgessDialog();
				if ("0".equals(response.optString("code"))) {
					Gson gson = new Gson();
					accessSecretVo = gson.fromJson(response.toString(), AccessSecretVo.class);
					// Grants access locally and swaps in a new private adapter over the same item
					// list, so the grid redraws with access set.
					secretAuthority = true;
					photoSecAdapter = new UserPhotoAdapter(XCupUserDetailActivity.this, photoSecItemList, userInfo,
							secretAuthority);
					userPrivateGridView.setAdapter(photoSecAdapter);
					secretDoneDialog = new TipsDialog(XCupUserDetailActivity.this, true, null,
							R.layout.activity_secret_done_tip);
					secretDoneDialog.show();
					// The done dialog's button is handled by clickListener in its secret_done_btn
					// branch.
					secretDoneBtn = (TextView) secretDoneDialog.findViewById(R.id.secret_done_btn);
					secretDoneBtn.setOnClickListener(clickListener);
				} else {
					TipsUtil.toast(XCupUserDetailActivity.this, response.optString("msg"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("failed reason:" + responseString);
				hideProgessDialog();
			}
		});
	}

	/**
	 * Dismisses only the latest purchase progress dialog, and does nothing when none is showing.
	 */
	private void hideProgessDialog() {
		if (commDialog != null && commDialog.isShowing()) {
			commDialog.dismiss();
		}
	}

	private void showProgressDialog() {
		commDialog = new CommDialog(XCupUserDetailActivity.this, "购买中...");
		commDialog.show();
	}

	/**
	 * Builds a new options dialog each time and routes its block, report and cancel rows through
	 * clickListener.
	 */
	private void showMoreDialog() {
		dialog = new UserDetailOperateDialog(this, R.style.style_custom_dialog);
		dialog.show();
		banContainer = (LinearLayout) dialog.findViewById(R.id.layout_black_list_container);
		reportContainer = (LinearLayout) dialog.findViewById(R.id.layout_report_container);
		cancelContainer = (LinearLayout) dialog.findViewById(R.id.layout_cancel_container);
		banContainer.setOnClickListener(clickListener);
		reportContainer.setOnClickListener(clickListener);
		cancelContainer.setOnClickListener(clickListener);
	}

	private void hideMoreDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Fills every profile field from the response and then starts the photo space request, which
	 * runs separately and fills the photo grids when it returns. The uid comes from the profile, as
	 * a page opened by phone number has none before it.
	 */
	@SuppressLint("NewApi")
	private void executeDetailWidget(UserInfoVo userInfo) {
		if (userInfo != null) {
			// Later actions such as add friend, block and click records use this profile id.
			uidParam = userInfo.getData().getInfo().getId();
			if (NetworkState.getNetworkState(getApplicationContext())) {
				sendUserSpaceRequest(tokenParam, uidParam);
			} else {
				TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
			}

			ImageLoader.getInstance().displayImage(userInfo.getData().getInfo().getBackdrop(),
					new ImageViewAware(mUserPortiartImgIv), ConfigUtil.getPhotoImgOptions());
			userNameTv.setText(userInfo.getData().getInfo().getNick());
			extractCharmIv(charmIv, userInfo);
			// A bar name takes precedence over distance; when both are empty, the view is hidden.
			if (!TextUtils.isEmpty(userInfo.getData().getInfo().getBar_name())) {
				distanceNameTv.setVisibility(View.VISIBLE);
				distanceNameTv.setText(userInfo.getData().getInfo().getBar_name());
			} else {
				if (!TextUtils.isEmpty(userInfo.getData().getInfo().getDistance())) {
					distanceNameTv.setVisibility(View.VISIBLE);
					// Distance is formatted by convertMileToKiloMile, for example "2500" becomes
					// "2.5km".
					distanceNameTv.setText(convertMileToKiloMile(userInfo.getData().getInfo().getDistance()));
				} else {
					distanceNameTv.setVisibility(View.INVISIBLE);
				}
			}

			// mood cup icon
			if (!TextUtils.isEmpty(userInfo.getData().getInfo().getMood())) {
				moodIv.setVisibility(View.VISIBLE);
				// A mood other than bad, happy or calm leaves the icon visible with its background
				// unchanged.
				if ("bad".equals(userInfo.getData().getInfo().getMood())) {
					moodIv.setBackgroundResource(R.drawable.blue_cup_selected);
				} else if ("happy".equals(userInfo.getData().getInfo().getMood())) {
					moodIv.setBackgroundResource(R.drawable.red_cup_selected);
				} else if ("calm".equals(userInfo.getData().getInfo().getMood())) {
					moodIv.setBackgroundResource(R.drawable.green_cup_selected);
				}
			} else {
				moodIv.setVisibility(View.INVISIBLE);
			}

			userSignTv.setText(userInfo.getData().getInfo().getSign());
			phoneNumberTv.setText(createPhoneNumber(userInfo.getData().getInfo().getPhone()));
			if (regionVo == null) {
				userAreaTv.setText("");
			} else {
				userAreaTv.setText(extractAreaDataToStr(regionVo, userInfo.getData().getInfo().getArea()));
			}

			// A sex value other than "m" or "f" leaves the gender text unchanged.
			if ("m".equals(userInfo.getData().getInfo().getSex())) {
				userGenderTv.setText("男");
			} else if ("f".equals(userInfo.getData().getInfo().getSex())) {
				userGenderTv.setText("女");
			}
			userAgeTv.setText(userInfo.getData().getInfo().getAge());

			// A level other than "normal" or "vip" leaves the VIP icon's visibility unchanged.
			if ("normal".equals(userInfo.getData().getInfo().getLevel())) {
				vipIconIv.setVisibility(View.GONE);
			} else if ("vip".equals(userInfo.getData().getInfo().getLevel())) {
				vipIconIv.setVisibility(View.VISIBLE);
			}
			careerTv.setText(userInfo.getData().getInfo().getCareer());
			userHobbyTv.setText(userInfo.getData().getInfo().getHobby());
			userRevenueTv.setText(userInfo.getData().getInfo().getRevenue());
			clubNameTv.setText(userInfo.getData().getInfo().getBar());

			// add to data to local
			updateRongUserInfo(userInfo);

		}

	}

	/**
	 * Treats the value as whole metres. Four or more digits are divided by 1000 and given "km", so
	 * "2500" gives "2.5km" and "1000" gives "1.0km". Fewer digits get "m", so "850" gives "850m".
	 * Empty input returns null, and non-numeric input of four or more characters makes
	 * Long.parseLong throw.
	 */
	private String convertMileToKiloMile(String distanceStr) {
		String dis = null;
		float disKiloMile;
		long disMile;
		if (!TextUtils.isEmpty(distanceStr)) {
			if (distanceStr.length() >= 4) {
				disMile = Long.parseLong(distanceStr);
				disKiloMile = disMile / 1000f;
				dis = disKiloMile + "km";
			} else {
				dis = distanceStr + "m";
			}
		}
		return dis;
	}

	/**
	 * Adds the viewed user to the saved chat list, both in the session and as JSON under
	 * "Chat_List_Data", unless a person with that phone is already there.
	 */
	private void updateRongUserInfo(UserInfoVo mUserInfoVo) {
		if (mUserInfoVo != null) {
			// 将该用户添加到本地聊天列表
			Gson mGson = new Gson();
			ArrayList<FriendListItemVo> friendList = SessionVo.getDefault().getOldFriend();
			if (StringUtil.isEmpty(friendList)) {
				friendList = new ArrayList<FriendListItemVo>();
			}
			FriendListItemVo mFriendListItemVo = new FriendListItemVo();
			mFriendListItemVo.setAvatar(mUserInfoVo.getData().getInfo().getAvatar());
			mFriendListItemVo.setAvatar_name(mUserInfoVo.getData().getInfo().getAvatar_name());
			mFriendListItemVo.setId(mUserInfoVo.getData().getInfo().getId());
			mFriendListItemVo.setNick(mUserInfoVo.getData().getInfo().getNick());
			mFriendListItemVo.setPhone(mUserInfoVo.getData().getInfo().getPhone());
			// The entry is added only when the lookup by phone returns an empty string, which
			// keeps one entry per phone.
			if ("".equals(FindValueById.FriendId(mFriendListItemVo.getPhone()))) {
				friendList.add(mFriendListItemVo);
			}
			// Writes the list back to the session and to local storage even when nothing was
			// added.
			SessionVo.getDefault().setOldFriend(friendList);
			String chatListStr = mGson.toJson(friendList);
			SPUtil.insertDataToLoacl(XCupUserDetailActivity.this, "Chat_List_Data", chatListStr);
		}
	}

	/**
	 * Masks characters 3 to 7 with five asterisks, for example "abcdefghijk" becomes
	 * "abc*****ijk". String.replace swaps every occurrence of that five-character run, input needs
	 * at least eight characters for substring, and empty input returns null.
	 */
	private String createPhoneNumber(String phoneNumber) {
		String returnStr = null;
		if (!TextUtils.isEmpty(phoneNumber)) {
			returnStr = phoneNumber.replace(phoneNumber.substring(3, 8), "*****");
		}
		return returnStr;
	}

	/**
	 * Maps charm codes m1 to m5 onto male drawables numbered 5 down to 1, and f1 to f5 onto female
	 * drawables in the same reversed order. Any other code leaves the background unchanged.
	 */
	@SuppressLint("NewApi")
	private void extractCharmIv(ImageView iv, UserInfoVo userinfo) {
		String charmValue = userinfo.getData().getInfo().getCharm();
		switch (charmValue) {
		case "m1":
			iv.setBackgroundResource(R.drawable.male_attract_no_5);
			break;
		case "m2":
			iv.setBackgroundResource(R.drawable.male_attract_no_4);
			break;
		case "m3":
			iv.setBackgroundResource(R.drawable.male_attract_no_3);
			break;
		case "m4":
			iv.setBackgroundResource(R.drawable.male_attract_no_2);
			break;
		case "m5":
			iv.setBackgroundResource(R.drawable.male_attract_no_1);
			break;
		case "f1":
			iv.setBackgroundResource(R.drawable.female_attract_no_5);
			break;
		case "f2":
			iv.setBackgroundResource(R.drawable.female_attract_no_4);
			break;
		case "f3":
			iv.setBackgroundResource(R.drawable.female_attract_no_3);
			break;
		case "f4":
			iv.setBackgroundResource(R.drawable.female_attract_no_2);
			break;
		case "f5":
			iv.setBackgroundResource(R.drawable.female_attract_no_1);
			break;
		}
	}

	/**
	 * Hides a section whose list is empty; otherwise it appends the items and sets a new adapter.
	 * Public photos are always shown with access true, while private photos use the current
	 * secretAuthority.
	 */
	private void executePhotoDetailWidget(UserSpaceVo photoVo) {
		if (photoVo.getData().getPub().size() == 0) {
			photoPubViewContainer.setVisibility(View.GONE);
		} else {
			photoPubItemList.addAll(photoVo.getData().getPub());
			photoPubAdapter = new UserPhotoAdapter(XCupUserDetailActivity.this, photoPubItemList, userInfo, true);
			userPublicGridView.setAdapter(photoPubAdapter);
		}

		if (photoVo.getData().getSec().size() == 0) {
			photoSecViewContainer.setVisibility(View.GONE);
		} else {
			photoSecItemList.addAll(photoVo.getData().getSec());
			photoSecAdapter = new UserPhotoAdapter(XCupUserDetailActivity.this, photoSecItemList, userInfo,
					secretAuthority);
			userPrivateGridView.setAdapter(photoSecAdapter);
		}
	}

	/**
	 * One listener for page buttons and dialog buttons, dispatched by view id. Ids from different
	 * layouts must not collide, or taps reach the wrong branch.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Finishes through AppManager instead of calling finish directly.
			case R.id.layout_user_detail_titlebar_top_left_btn:
				AppManager.getAppManager().finishActivity(XCupUserDetailActivity.this);
				break;
			case R.id.top_right_btn:
				showMoreDialog();
				break;
			case R.id.layout_cancel_container:
				hideMoreDialog();
				break;
			case R.id.layout_report_container:
				hideMoreDialog();
				// The report confirmation only shows a toast and closes the dialog; no request is
				// sent.
				reportDialog = new TipsDialog(XCupUserDetailActivity.this, true, null, R.layout.layout_dialog_ban_tip);
				reportDialog.show();
				TextView tipsTv = (TextView) reportDialog.findViewById(R.id.tip_dialog_content);
				tipsTv.setText("确定要举报吗?");
				banOkBtn = (TextView) reportDialog.findViewById(R.id.confirm_btn);
				banCancelBtn = (TextView) reportDialog.findViewById(R.id.cancel_btn);
				banOkBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TipsUtil.toast(XCupUserDetailActivity.this, "已举报");
						reportDialog.dismiss();

					}
				});
				banCancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reportDialog.dismiss();

					}
				});
				break;
			case R.id.chat_rb:
				// When the page was opened from a chat, finishing it returns the user to that
				// chat.
				if (fromChat) {
					finish();
					break;
				} else if (userInfo == null) {
					// the profile has not come in (or failed): nobody to chat with yet
					break;
				} else {
					System.out.println("phoneNumber=" + userInfo.getData().getInfo().getPhone());
					// Opens the chat using the phone number as the target id and the nick as its
					// title.
					RongIM.getInstance().startPrivateChat(XCupUserDetailActivity.this, userInfo.getData().getInfo().getPhone(),
							userInfo.getData().getInfo().getNick());
					break;
				}

			case R.id.add_to_friend_rb:
				// Uses uidParam as taken from the Intent, or as replaced by the profile id once
				// the profile has loaded.
				sendFriendApplyRequest(uidParam);
				break;
			case R.id.layout_user_detail_click_records_container:
				// Opens AllClinkRecordActivity with the local token, flag 1 and the viewed user's
				// uid.
				Intent subIntent = new Intent(getApplicationContext(), AllClinkRecordActivity.class);
				subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(getApplicationContext(), "token"));
				subIntent.putExtra("flag", 1);
				subIntent.putExtra("uidParam", uidParam);
				startActivity(subIntent);
				break;
			case R.id.layout_black_list_container:
				hideMoreDialog();
				banDialog = new TipsDialog(XCupUserDetailActivity.this, true, null, R.layout.layout_dialog_ban_tip);
				banDialog.show();
				TextView tipsTv2 = (TextView) banDialog.findViewById(R.id.tip_dialog_content);
				tipsTv2.setText("确定要拉黑吗?");
				banOkBtn = (TextView) banDialog.findViewById(R.id.confirm_btn);
				banCancelBtn = (TextView) banDialog.findViewById(R.id.cancel_btn);
				// The block dialog's confirm and cancel buttons come back through this listener as
				// confirm_btn and cancel_btn.
				banOkBtn.setOnClickListener(clickListener);
				banCancelBtn.setOnClickListener(clickListener);
				break;
			case R.id.cancel_btn:
				// Acts only on banDialog; the report dialog shares these ids but uses its own
				// listeners.
				if (banDialog != null && banDialog.isShowing()) {
					banDialog.dismiss();
				}
				break;
			case R.id.confirm_btn:
				// The confirmation dialog stays open here because the ban request's onStart
				// dismisses it.
				if (NetworkState.getNetworkState(getApplicationContext())) {
					sendBlackListBanRequest(tokenParam, uidParam);
				} else {
					if (banDialog != null && banDialog.isShowing()) {
						banDialog.dismiss();
					}
					TipsUtil.toast(XCupUserDetailActivity.this, "网络连接不可用,请稍后再试!");
				}

				break;
			case R.id.secret_buy_btn:
				if (secretDialog != null && secretDialog.isShowing()) {
					secretDialog.dismiss();
				}
				if (NetworkState.getNetworkState(getApplicationContext())) {
					sendAccessSecretRequest(tokenParam, uidParam);
				} else {
					TipsUtil.toast(XCupUserDetailActivity.this, "网络连接不可用,请稍后再试!");
				}
				break;
			case R.id.secret_cancel_btn:
				if (secretDialog != null && secretDialog.isShowing()) {
					secretDialog.dismiss();
				}
				break;
			case R.id.secret_done_btn:
				if (secretDoneDialog != null && secretDoneDialog.isShowing()) {
					secretDoneDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Sets the title bar alpha to scrollY divided by 3, capped at 255. For example, scrollY 300
	 * gives alpha 100, and 765 or more gives 255.
	 */
	@Override
	public void onScrollChanged(ScrollView mScrollView, int positionX, int positionY, int prePositionX, int prePositionY) {
		if (mScrollView != null) {
			if (mScrollView == userDetailScrollView) {
				scrollX = positionX;
				scrollY = positionY;
				// fade the title bar in as the page scrolls down
				int alpha = (int) (scrollY / 3.0f);
				if (alpha >= 255) {
					alpha = 255;
				}
				titleBarLayout.getBackground().setAlpha(alpha);
			}
		}

	}

	/**
	 * Clears the target list, then copies each photo's URL into it in the same order.
	 */
	private void extractParcelableToString(ArrayList<UserSpaceVo.DataVo.PhotoItem> itemList,
			ArrayList<String> photoItemList) {
		photoItemList.clear();
		for (int i = 0; i < itemList.size(); i++) {
			photoItemList.add(itemList.get(i).getUrl());
		}
	}

	/**
	 * Reads the photo list and the tapped index from the tags on the tapped cell, then opens
	 * ImageViewerActivity at that index.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (adapterView != null) {

			if (adapterView == userPublicGridView) {
				@SuppressWarnings("unchecked")
				ArrayList<UserSpaceVo.DataVo.PhotoItem> photos = (ArrayList<UserSpaceVo.DataVo.PhotoItem>) view
						.getTag(R.id.tag_photo_list);
				int index = (int) view.getTag(R.id.tag_photo_index);
				Intent intent = new Intent(this, ImageViewerActivity.class);
				// The URLs go into the reused photoPubList, so each tap replaces the previous
				// contents.
				extractParcelableToString(photos, photoPubList);
				intent.putExtra("image_index", index);
				intent.putParcelableArrayListExtra("image_urls", photos);
				intent.putStringArrayListExtra("image_urls", photoPubList);
				startActivity(intent);
			} else if (adapterView == userPrivateGridView) {
				// Without access, tapping a private photo opens the purchase dialog, whose buttons
				// are handled by clickListener.
				if (secretAuthority) {
					@SuppressWarnings("unchecked")
					ArrayList<UserSpaceVo.DataVo.PhotoItem> photos = (ArrayList<UserSpaceVo.DataVo.PhotoItem>) view
							.getTag(R.id.tag_photo_list);
					int index = (int) view.getTag(R.id.tag_photo_index);
					Intent intent = new Intent(this, ImageViewerActivity.class);
					extractParcelableToString(photos, photoSecList);
					intent.putExtra("image_index", index);
					intent.putStringArrayListExtra("image_urls", photoSecList);
					startActivity(intent);
				} else {
					secretDialog = new TipsDialog(XCupUserDetailActivity.this, true, null,
							R.layout.activity_secret_auth_tip);
					secretDialog.show();
					secretBuyBtn = (TextView) secretDialog.findViewById(R.id.secret_buy_btn);
					secretCancelBtn = (TextView) secretDialog.findViewById(R.id.secret_cancel_btn);
					secretCancelBtn.setOnClickListener(clickListener);
					secretBuyBtn.setOnClickListener(clickListener);
				}
			}
		}

	}

}
