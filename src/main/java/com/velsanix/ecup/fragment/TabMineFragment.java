/*
 * Shows the signed-in user's own tab: nickname, avatar, VIP badge, charm-level icon, bean count
 * and invite code, plus rows that open other screens. The data comes from two POSTs. /user/info/
 * returns the profile and is sent at most once per view lifetime, guarded by isLoaded.
 * /user/owner/ returns charm, beans and invite code and is sent each time the tab becomes visible
 * while online. onResume sends extra requests when the static flags callBack or isSecondSave, or
 * the application's isPaiedSucceed, are set, and clears each flag once read. It reuses the token
 * and uid cached by setViewsData. A login-expired reply to /user/info/ shows a dialog whose button
 * closes every activity and opens WXEntryActivity.
 */
package com.velsanix.ecup.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.AllClinkRecordActivity;
import com.velsanix.ecup.ExploreRecordActivity;
import com.velsanix.ecup.FillInPersonInfoActivity;
import com.velsanix.ecup.FriendsGroupActivity;
import com.velsanix.ecup.MyAccountActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.RecentVisitorsActivity;
import com.velsanix.ecup.SettingActivity;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.XCupAttractInstructActivity;
import com.velsanix.ecup.XCupInviteInstructActivity;
import com.velsanix.ecup.bean.UserCharmVo;
import com.velsanix.ecup.bean.UserInfoVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.RoundImageView;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class TabMineFragment extends BaseFragment{
	private RoundImageView mineRoundIv;
	private TextView charmLevelTv, beanCountTv, recommandCodeTv,myNameTv;
	private ImageView myVipIv;
	private RelativeLayout lyRecord,lyFriends,lyExplore,lyVisitors,lyAccount,lyBenefit;
	private RelativeLayout lySetting;
	/**
	 * Copies of the locally stored "token" and "id", refreshed on every call to setViewsData;
	 * onResume's refresh requests send these cached values.
	 */
	private String uid,token;
	private Intent subIntent;
	private UserInfoVo userInfoVo;
	private UserCharmVo userCharmVo;
	private static final String TAB_TAG = "TabMineFragment";
	/**
	 * Static so other screens can set it; onResume reads it, clears it and then re-requests
	 * /user/owner/.
	 */
	public static boolean callBack = false;
	/**
	 * Limits /user/info/ to one request per view lifetime; onDestroyView resets it, so a recreated
	 * view fetches the profile again.
	 */
	private boolean isLoaded;
	/**
	 * Last avatar URL and bean count taken from the replies and passed on to MyAccountActivity;
	 * each stays null until its reply has succeeded.
	 */
	private String portiartUrl,beanCountStr;
	private TipsDialog loginToastDialog;
	private TextView loginConfirmTv;
	/**
	 * Static so other screens can set it; onResume reads it, clears it and then re-fetches
	 * /user/info/, for example to pick up an edited nickname.
	 */
	public static boolean isSecondSave = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		LogTrace.i(TAB_TAG, "onCreateView", "-------------");
		// The top bar is configured before findViews wires the listeners; the click handlers and
		// response callbacks depend on the view fields assigned in findViews.
		layout_view = inflater.inflate(R.layout.layout_activity_mineinfo, container, false);
		initTopViews(layout_view);
		setTopViews();
		findViews(layout_view);
		return layout_view;
	}

	private void findViews(View v) {
		mineRoundIv= (RoundImageView)v.findViewById(R.id.mine_roundIv);
		charmLevelTv= (TextView)v.findViewById(R.id.mine_attracted_level_tv);
		beanCountTv = (TextView)v.findViewById(R.id.beans_count_tv);
		recommandCodeTv = (TextView)v.findViewById(R.id.recommand_code_tv);

		lyRecord = (RelativeLayout)v.findViewById(R.id.layout_cup_binded_container);
		lyFriends = (RelativeLayout)v.findViewById(R.id.layout_friend_list_container);
		lyExplore = (RelativeLayout)v.findViewById(R.id.layout_explorer_record_container);
		lyVisitors = (RelativeLayout)v.findViewById(R.id.layout_recent_visitor_container);
		lyAccount = (RelativeLayout)v.findViewById(R.id.layout_my_account_container);
		lySetting = (RelativeLayout)v.findViewById(R.id.layout_setting_container);
		lyBenefit=(RelativeLayout)v.findViewById(R.id.layout_benefit_ways_container);
		myNameTv= (TextView)v.findViewById(R.id.mine_name_tv);
		myVipIv = (ImageView)v.findViewById(R.id.mine_vip_iv);

		// The login_toast_btn case in clickListener is not wired here; that button is hooked up
		// only when the login-error dialog is built in sendMineInfoRequest.
		mineRoundIv.setOnClickListener(clickListener);
		charmLevelTv.setOnClickListener(clickListener);
		lyRecord.setOnClickListener(clickListener);
		lyFriends.setOnClickListener(clickListener);
		lyExplore.setOnClickListener(clickListener);
		lyVisitors.setOnClickListener(clickListener);
		lyBenefit.setOnClickListener(clickListener);
		lyAccount.setOnClickListener(clickListener);
		lySetting.setOnClickListener(clickListener);
	}

	private void setTopViews() {
		setTopTitle(R.string.str_tab_mine);
		hideLeftBtn(true);
		hideRightBtn(true);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on view id, so any newly clickable view needs both a setOnClickListener
			// call and a case here.
			switch(v.getId()){
				case R.id.mine_roundIv:
					subIntent = new Intent(getActivity(),FillInPersonInfoActivity.class);
					subIntent.putExtra("goal", "getinfo");
					// Opens the profile read-only (isAccessModify false), with credentials read
					// fresh from local storage rather than from the cached token and uid fields.
					subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(getActivity(), "token"));
					subIntent.putExtra("uidParam",SPUtil.getDataFromLoacl(getActivity(), "id"));
					subIntent.putExtra("isAccessModify",false);
					startActivity(subIntent);
					break;
				case R.id.mine_attracted_level_tv:
					startActivity(new Intent(getActivity(),XCupAttractInstructActivity.class));
					break;
				case R.id.layout_cup_binded_container:
					subIntent = new Intent(getActivity(),AllClinkRecordActivity.class);
					subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(getActivity(), "token"));
					subIntent.putExtra("flag", 0);
					startActivity(subIntent);
					break;
				case R.id.layout_friend_list_container:
					startActivity(FriendsGroupActivity.class);
					break;
				case R.id.layout_explorer_record_container:
					startActivity(ExploreRecordActivity.class);
					break;
				case R.id.layout_recent_visitor_container:
					startActivity(RecentVisitorsActivity.class);
					break;
				case R.id.layout_my_account_container:
					subIntent=new Intent(getActivity(),MyAccountActivity.class);
					// The name comes from the TextView's current text; portiartUrl and
					// beanCountStr may still be null if their requests have not succeeded yet.
					subIntent.putExtra("portiart_url",portiartUrl);
					subIntent.putExtra("beancount_str", beanCountStr);
					subIntent.putExtra("username_str", myNameTv.getText().toString().trim());
					subIntent.putExtra("isVip",SPUtil.getBooleanDataFromLoacl(getActivity(),"isVip"));
					startActivity(subIntent);
					break;
				case R.id.layout_benefit_ways_container:
					subIntent=new Intent(getActivity(),XCupInviteInstructActivity.class);
					// The code is read from the displayed text; this row is visible only when
					// /user/owner/ returned a non-empty invite code.
					subIntent.putExtra("invite_code",recommandCodeTv.getText().toString().trim());
					startActivity(subIntent);
					break;
				case R.id.layout_setting_container:
					startActivity(SettingActivity.class);
					break;
				case R.id.login_toast_btn:
					if(loginToastDialog!=null && loginToastDialog.isShowing()){
						loginToastDialog.dismiss();
					}
					// Every open activity is finished before the login screen starts, so the user
					// cannot go back into screens that need the expired session.
					AppManager.getAppManager().finishAllActivity();
					startActivity(new Intent(getActivity(), WXEntryActivity.class));
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PageUser");
		// The flag is cleared even when offline, so one payment triggers at most one refresh
		// attempt.
		if(XCupApplication.appContext.isPaiedSucceed){
			if(NetworkState.getNetworkState(getActivity())){
				sendMineCharmRequest(token);
			}else{
				TipsUtil.toast(getActivity(),"网络连接不可用,请稍后再试!");
			}
			XCupApplication.appContext.isPaiedSucceed = false;
		}
		// This only shows the badge. It is hidden only when /user/info/ reports level "normal".
		if(SPUtil.getBooleanDataFromLoacl(getActivity(),"isVip")){
			myVipIv.setVisibility(View.VISIBLE);
		}
		if(callBack) {
			// Cleared before the network check, so resuming while offline shows a toast and drops
			// this refresh for good.
			callBack = false;
			if(NetworkState.getNetworkState(getActivity())){
				sendMineCharmRequest(token);
			}else{
				TipsUtil.toast(getActivity(),"网络连接不可用,请稍后再试!");
			}
		}
		if(isSecondSave){
			// Same pattern as callBack: the flag is cleared first, and an offline resume loses the
			// profile refresh.
			isSecondSave  = false;
			if(NetworkState.getNetworkState(getActivity())){
				sendMineInfoRequest(token,uid);
			}else{
				TipsUtil.toast(getActivity(),"网络连接不可用,请稍后再试!");
			}

		}
	}
	@Override
	public void onDestroyView() {
		// Reset so that the next view created for this fragment loads the profile again on its
		// first visible call.
		isLoaded = false;
		super.onDestroyView();
		LogTrace.i(TAB_TAG, "onDestroyView", "-------------");
	}
	@Override
	public void onDestroy() {

		super.onDestroy();
		LogTrace.i(TAB_TAG, "onDestroy", "-------------");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogTrace.i(TAB_TAG, "onPause", "-------------");
		MobclickAgent.onPageEnd("PageUser");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTrace.i(TAB_TAG, "onStart", "-------------");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogTrace.i(TAB_TAG, "onStop", "-------------");
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogTrace.i(TAB_TAG, "setUserVisibleHint", "isVisibleToUser-------------" + isVisibleToUser);
		// Each switch to this tab reloads while online; offline shows a toast and sends no
		// request.
		if(isVisibleToUser) {//定义当前切换的置为可见，即获取焦点的Fragment
			if(NetworkState.getNetworkState(getActivity())){
				setViewsData();
			}else{
				TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
			}
		}
	}
	private void setViewsData() {
		// Cached here for onResume; this is the only place the token and uid fields are assigned.
		token = SPUtil.getDataFromLoacl(getActivity(), "token");
		uid = SPUtil.getDataFromLoacl(getActivity(), "id");
		// The profile is fetched only on the first visible call per view, while the charm data
		// below is fetched on every call.
		if(!isLoaded){
			sendMineInfoRequest(SPUtil.getDataFromLoacl(getActivity(), "token"),SPUtil.getDataFromLoacl(getActivity(), "id"));
			isLoaded = true;
		}
		sendMineCharmRequest(token);

	}

	private void sendMineInfoRequest(String token,String uid) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("uid", uid);
		HttpClientUtil.post("/user/info/", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("个人信息成功的结果="+response.toString());
				// A reply that comes in after the tab has left its screen has nothing to show on.
				if(getActivity()==null){
					return;
				}
				// "0" fills the profile, "4000001" opens the login dialog, and any other code
				// shows the server message with its code appended, for example "msg[123]".
				if("0".equals(response.optString("code"))){
					Gson gson = new Gson();
					userInfoVo = gson.fromJson(response.toString(), UserInfoVo.class);
					myNameTv.setText(userInfoVo.getData().getInfo().getNick());
					ImageLoader.getInstance().displayImage(
							userInfoVo.getData().getInfo().getAvatar_thumb(),
							new ImageViewAware(mineRoundIv),
							ConfigUtil.getUserMainImgOptions());
					// A level other than "vip" or "normal" leaves both the badge and the stored
					// isVip flag unchanged.
					if("vip".equals(userInfoVo.getData().getInfo().getLevel())){
						myVipIv.setVisibility(View.VISIBLE);
						SPUtil.insertBooleanDataToLoacl(getActivity(),"isVip",true);
					}else if("normal".equals(userInfoVo.getData().getInfo().getLevel())){
						myVipIv.setVisibility(View.INVISIBLE);
						SPUtil.insertBooleanDataToLoacl(getActivity(),"isVip",false);
					}
					portiartUrl=userInfoVo.getData().getInfo().getAvatar_thumb();
				}else if("4000001".equals(response.optString("code"))){
					// The dialog's button is looked up only after show(), then routed to the
					// login_toast_btn case of clickListener.
					loginToastDialog = new TipsDialog(getActivity(),false,null,R.layout.layout_dialog_login_error_toast);
					loginToastDialog.show();
					loginConfirmTv = (TextView)loginToastDialog.findViewById(R.id.login_toast_btn);
					loginConfirmTv.setOnClickListener(clickListener);
				}else{
					TipsUtil.toast(getActivity(),response.optString("msg")+"["+response.optString("code")+"]");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("失败的结果="+responseString);
			}
		});
	}

	private void sendMineCharmRequest(String token) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		HttpClientUtil.post("/user/owner/", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("成功的结果="+response.toString());
				if(getActivity()==null){
					return;
				}
				// Only "0", "4000001" and "4000504" are handled; any other code is ignored without
				// feedback, and the views keep their old values.
				if("0".equals(response.optString("code"))){
					Gson gson = new Gson();
					userCharmVo = gson.fromJson(response.toString(), UserCharmVo.class);
					String levelStr = userCharmVo.getData().getCharm();
					// The invite row is hidden whenever the code is null or empty, so the invite
					// screen is reached only with a non-empty code.
					if(!TextUtils.isEmpty(userCharmVo.getData().getInvite())){
						recommandCodeTv.setText(userCharmVo.getData().getInvite());
						lyBenefit.setVisibility(View.VISIBLE);
					}else{
						lyBenefit.setVisibility(View.GONE);
					}
					//beancount
					if(TextUtils.isEmpty(userCharmVo.getData().getBean())){
						beanCountTv.setText(":0");
						beanCountStr="0";
					}else{
						beanCountTv.setText(":"+userCharmVo.getData().getBean());
						beanCountStr=userCharmVo.getData().getBean();
					}
					// levelStr may be null here; fillInUserAttractLevel returns early in that
					// case.
					fillInUserAttractLevel(levelStr);
				}else if("4000001".equals(response.optString("code"))){
					TipsUtil.toast(getActivity(), "请先登录");
				}else if("4000504".equals(response.optString("code"))){
					TipsUtil.toast(getActivity(), "系统忙,请稍后再试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("失败的结果="+responseString);
			}
		});
	}

	/**
	 * Maps the server's charm code to a drawable. The numbering runs in reverse: "f1" uses
	 * female_attract_no_5 and "f5" uses female_attract_no_1, with the same pattern for "m". A
	 * missing or unknown code leaves the current drawable in place.
	 */
	private void fillInUserAttractLevel(String levelStr) {
		// A null code returns early because a switch on a null String throws a
		// NullPointerException. Callers reach this only after checking that getActivity() is
		// non-null, which getResources() below relies on.
		if(levelStr==null){
			return;
		}
		switch (levelStr) {
			case "f1":
				charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.female_attract_no_5), null);
				break;
			case "f2":charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.female_attract_no_4), null);
				break;
			case "f3":charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.female_attract_no_3), null);
				break;
			case "f4":charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.female_attract_no_2), null);
				break;
			case "f5":charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.female_attract_no_1), null);
				break;
			case "m1":charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.male_attract_no_5), null);
				break;
			case "m2":charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.male_attract_no_4), null);
				break;
			case "m3":charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.male_attract_no_3), null);
				break;
			case "m4":charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.male_attract_no_2), null);
				break;
			case "m5":charmLevelTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getActivity().getResources().getDrawable(R.drawable.male_attract_no_1), null);
				break;

			default:
				break;
		}
	}

}
